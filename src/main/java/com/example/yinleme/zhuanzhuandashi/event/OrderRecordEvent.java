/*
 * Wraps a single type string that is set once and read via getType.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class OrderRecordEvent {
    private String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
