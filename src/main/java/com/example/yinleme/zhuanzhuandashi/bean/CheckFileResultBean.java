/*
 * Response that does not extend BaseSocketBean. It reports a success flag instead of code and msg,
 * plus a list of entries that each hold a state string.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class CheckFileResultBean {
    private boolean success;
    private List<Data> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
