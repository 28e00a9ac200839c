/*
 * Response bean extending BaseSocketBean that carries a list of order records two levels down:
 * getData() yields a Data whose own getData() yields the list of mData. Either level returns null
 * when never set, so both need checking before iterating.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class OrderListBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The list is returned as stored, not copied, so callers share it with this Data.
         */
        private List<mData> data;

        public List<mData> getData() {
            return data;
        }

        public void setData(List<mData> data) {
            this.data = data;
        }

        public static class mData {
            private String id;
            private String name;
            /**
             * money, paytype and status are Strings, so amounts are not numeric here and status
             * checks are string comparisons.
             */
            private String money;
            private String paytype;
            private String status;
            /**
             * createtime is the only numeric field, a long; no unit or formatting is applied in
             * this class.
             */
            private long createtime;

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

            public String getPaytype() {
                return paytype;
            }

            public void setPaytype(String paytype) {
                this.paytype = paytype;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }
        }
    }
}
