package com.example.yinleme.zhuanzhuandashi.event;

public class ImageToPadEvent {
    private String type;
    private int pos;

    public ImageToPadEvent(String type, int pos) {
        this.type = type;
        this.pos = pos;
    }

    public String getType() {
        return type;
    }
}
