/*
 * Carries one type string, set in the constructor and never changed.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class OpenVipEvent {
    private String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
