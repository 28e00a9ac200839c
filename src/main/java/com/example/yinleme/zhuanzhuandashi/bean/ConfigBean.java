/*
 * Response carrying upload limits for three kinds of user (vip, free and guest), each wrapped in a
 * Limit that holds one int, with code and msg inherited.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ConfigBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Each of the three limits stays null until set, so a missing one must be checked before
     * getValue is called.
     */
    public static class Data {
        private Limit upload_limit_vip;
        private Limit upload_limit_free;
        private Limit upload_limit_guest;

        public Limit getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public void setUpload_limit_vip(Limit upload_limit_vip) {
            this.upload_limit_vip = upload_limit_vip;
        }

        public Limit getUpload_limit_free() {
            return upload_limit_free;
        }

        public void setUpload_limit_free(Limit upload_limit_free) {
            this.upload_limit_free = upload_limit_free;
        }

        public Limit getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public void setUpload_limit_guest(Limit upload_limit_guest) {
            this.upload_limit_guest = upload_limit_guest;
        }
    }

    /**
     * Shared by all three limits; value is a primitive int, so a value that was never set reads as
     * 0.
     */
    public static class Limit {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
