/*
 * Response holding a list of name/status string pairs, with code and msg inherited from
 * BaseSocketBean.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class AdOpenBean extends BaseSocketBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One entry; status is kept as a string, not a number or boolean.
     */
    public static class Data {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
