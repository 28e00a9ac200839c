/*
 * Response bean extending BaseSocketBean whose data holds one url String; getData() is null until
 * set, so read the url only after checking it.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpFileBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
