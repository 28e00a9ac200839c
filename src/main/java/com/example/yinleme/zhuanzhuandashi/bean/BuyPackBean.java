/*
 * Response whose data is a plain Object, so no shape is fixed for it.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class BuyPackBean extends BaseSocketBean {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
