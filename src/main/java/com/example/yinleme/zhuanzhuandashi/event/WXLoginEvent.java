/*
 * Carries one code string, set in the constructor with no setter to change it.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class WXLoginEvent {
    private String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
