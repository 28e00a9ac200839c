/*
 * Response bean extending BaseSocketBean whose data is one entry with id, name and price, all
 * Strings; getData() returns null until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class SinglePackageBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String id;
        private String name;
        /**
         * price stays a String, so any arithmetic or display formatting requires parsing by the
         * caller.
         */
        private String price;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
