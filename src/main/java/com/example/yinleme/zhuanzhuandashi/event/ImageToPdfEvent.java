/*
 * type and pos are set once by the constructor; only type has a getter.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class ImageToPdfEvent {
    private String type;
    private int pos;

    public ImageToPdfEvent(String type, int pos) {
        this.type = type;
        this.pos = pos;
    }

    public String getType() {
        return type;
    }
}
