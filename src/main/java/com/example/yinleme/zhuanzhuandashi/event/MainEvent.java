/*
 * Carries six values fixed at construction, with money kept as a String; getters exist for type,
 * money, payType and goodsName only.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class MainEvent {
    private String type;
    private String money;
    private String payType;
    private String goodsId;
    private String goodsName;
    /**
     * goodsNumber is the only int and, like goodsId, has no getter in this class.
     */
    private int goodsNumber;

    public MainEvent(String type, String money, String payType, String goodsId, String goodsName, int goodsNumber) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
