package com.example.yinleme.zhuanzhuandashi.base;

/**
 * 页面的Presenter基类
 */
public class BasePresent {

    //页面销毁时调用，目前没有需要取消的订阅
    public void unSubscribe() {
    }
}
