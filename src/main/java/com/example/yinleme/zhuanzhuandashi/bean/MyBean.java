/*
 * Response bean extending BaseSocketBean that holds one user's profile and membership state in a
 * chain of three nested types: Data, then Vip, then PackageAuth. Reaching a limit takes
 * getData().getVip().getPackage_auth() followed by the getter, and any step returns null if that
 * part was never set. Vip and PackageAuth are static classes of MyBean, not of Data, so they are
 * named MyBean.Vip and MyBean.PackageAuth.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class MyBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Every scalar in Data, Vip and PackageAuth is a String, including the flags and counts,
         * so any test on them is a string comparison or needs parsing that copes with null and
         * non-numeric text.
         */
        private String isvip;
        private String vip_type;
        private String vip_times;
        private String free_times;
        private String nickname;
        private String avatar;
        private String mobile;
        private String user_id;
        /**
         * The profile fields and the nested Vip object are independent: nothing here keeps isvip
         * consistent with whether vip is set.
         */
        private Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }

        public String getVip_times() {
            return vip_times;
        }

        public void setVip_times(String vip_times) {
            this.vip_times = vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public void setFree_times(String free_times) {
            this.free_times = free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Vip getVip() {
            return vip;
        }

        public void setVip(Vip vip) {
            this.vip = vip;
        }
    }

    public static class Vip {
        /**
         * exptime is kept as a String with no parsing or time zone applied here.
         */
        private String exptime;
        private String package_id;
        private PackageAuth package_auth;

        public String getExptime() {
            return exptime;
        }

        public void setExptime(String exptime) {
            this.exptime = exptime;
        }

        public String getPackage_id() {
            return package_id;
        }

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public PackageAuth getPackage_auth() {
            return package_auth;
        }

        public void setPackage_auth(PackageAuth package_auth) {
            this.package_auth = package_auth;
        }
    }

    /**
     * Each value, including file_maxsize and file_limit_num, stays a String; a caller comparing
     * sizes must parse both sides, since string order puts "10" before "9". The same two names
     * appear on PackageListBean.Data, also as Strings.
     */
    public static class PackageAuth {
        private String file_maxsize;
        private String file_limit_num;
        private String have_watermark;
        private String table_merge;
        private String batch_process;

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public void setFile_maxsize(String file_maxsize) {
            this.file_maxsize = file_maxsize;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public void setFile_limit_num(String file_limit_num) {
            this.file_limit_num = file_limit_num;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public void setHave_watermark(String have_watermark) {
            this.have_watermark = have_watermark;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public void setTable_merge(String table_merge) {
            this.table_merge = table_merge;
        }

        public String getBatch_process() {
            return batch_process;
        }

        public void setBatch_process(String batch_process) {
            this.batch_process = batch_process;
        }
    }
}
