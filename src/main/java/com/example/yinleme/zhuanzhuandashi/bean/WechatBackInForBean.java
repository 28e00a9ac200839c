/*
 * Holds seven payment values as Strings with getters only; with no setters, the fields are filled
 * only by reflection such as Gson's, or stay null.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

public class WechatBackInForBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * package is a Java keyword, so the field is named mPackage and this annotation maps it to the
     * package key.
     */
    @SerializedName("package")
    private String mPackage;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getmPackage() {
        return mPackage;
    }
}
