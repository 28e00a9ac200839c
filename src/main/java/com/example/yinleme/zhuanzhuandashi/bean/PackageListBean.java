/*
 * Response bean extending BaseSocketBean whose data is a list of Data entries directly, one level
 * shallower than FilesListBean or OrderListBean, so getData() alone gives the list and may be
 * null. Each entry holds name, money, recommend and limit fields as Strings plus a selection flag.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class PackageListBean extends BaseSocketBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String id;
        private String name;
        /**
         * money, recommend, expdate and the two limit fields are Strings, so sorting or comparing
         * them numerically needs parsing that tolerates null.
         */
        private String money;
        private String recommend;
        private String expdate;
        private String exptime_text;
        private String file_limit_num;
        private String file_maxsize;
        /**
         * include is typed List<Object>, so each element's real type is only known at run time and
         * readers must cast or check it.
         */
        private List<Object> include;
        /**
         * ischeck is the only boolean and starts false; it is read through isIscheck and shared by
         * anyone holding this entry.
         */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getExpdate() {
            return expdate;
        }

        public void setExpdate(String expdate) {
            this.expdate = expdate;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public void setExptime_text(String exptime_text) {
            this.exptime_text = exptime_text;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public void setFile_limit_num(String file_limit_num) {
            this.file_limit_num = file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public void setFile_maxsize(String file_maxsize) {
            this.file_maxsize = file_maxsize;
        }

        public List<Object> getInclude() {
            return include;
        }

        public void setInclude(List<Object> include) {
            this.include = include;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
