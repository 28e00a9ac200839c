/*
 * Carries one type string fixed at construction and read through getType.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class MyEvent {
    private String type;

    public MyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
