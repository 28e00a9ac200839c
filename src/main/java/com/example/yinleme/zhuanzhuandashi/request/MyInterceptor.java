/*
 * Copies every outgoing request and adds the token and imei headers from App when they are
 * non-empty. Request.Builder.header replaces any header of the same name. With no App, the request
 * goes out unchanged.
 */
package com.example.yinleme.zhuanzhuandashi.request;

import android.text.TextUtils;

import com.example.yinleme.zhuanzhuandashi.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上 token（已登录）和设备 imei（游客）请求头。
 */
public class MyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        App app = App.getApp();
        if (app != null) {
            if (!TextUtils.isEmpty(app.getToken())) builder.header("token", app.getToken());
            if (!TextUtils.isEmpty(app.getImei())) builder.header("imei", app.getImei());
        }
        return chain.proceed(builder.build());
    }
}
