/*
 * Response bean extending BaseSocketBean whose data holds four Strings: server, referer, appSecret
 * and serverid. Values are kept exactly as set; nothing here validates, trims or combines them.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ServiceAddressBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * getData() is null until set, so callers reading any of the four values must check it first.
     */
    public static class Data {
        private String server;
        private String referer;
        private String appSecret;
        private String serverid;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getReferer() {
            return referer;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }
    }
}
