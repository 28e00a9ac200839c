/*
 * Holds one url string with a plain getter and setter.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ImageToPdfBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
