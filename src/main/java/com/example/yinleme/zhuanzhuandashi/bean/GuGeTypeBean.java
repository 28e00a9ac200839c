/*
 * Holds a name, a code and a check flag that starts false.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class GuGeTypeBean {
    private String name;
    private String code;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * isCheck and getCheck read the same field, so both names stay in step and setCheck is the
     * only writer.
     */
    public boolean isCheck() {
        return check;
    }

    //Kotlin 里既用 isCheck 也用 check
    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
