/*
 * Response bean that extends BaseSocketBean and adds one integer data value.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FileCountBean extends BaseSocketBean {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
