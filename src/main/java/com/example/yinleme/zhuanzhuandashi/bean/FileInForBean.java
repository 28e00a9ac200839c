/*
 * Holds one file's path, name, size, time and origin, plus the check and ispwd flags, as a plain
 * mutable bean with one getter and setter per field; nothing here validates or derives any value.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FileInForBean {
    private String path;
    private String name;
    private long size;
    private long time;
    private String origin;
    private boolean check;
    private boolean ispwd;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * isIspwd and getIspwd both return the same field, and setIspwd is its only writer, so either
     * read name sees every change.
     */
    public boolean isIspwd() {
        return ispwd;
    }

    //Kotlin 写 fileInforBean.ispwd 时需要 get 形式的读方法
    public boolean getIspwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }
}
