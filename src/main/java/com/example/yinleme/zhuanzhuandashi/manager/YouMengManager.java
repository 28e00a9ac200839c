/*
 * Reports named analytics events through MobclickAgent, and every public method fixes its own
 * event id. The send helper wraps the feature type in a one-entry "type" attribute map for the
 * conversion and membership events. The two upload-failure events go out with no attributes.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能概要：
 * 友盟统计事件发送，type 为功能类型(如 pdfsplit)
 */
public class YouMengManager {
    private static volatile YouMengManager mInstance;

    private YouMengManager() {
    }

    public static YouMengManager getInstance() {
        if (mInstance == null) {
            synchronized (YouMengManager.class) {
                if (mInstance == null) {
                    mInstance = new YouMengManager();
                }
            }
        }
        return mInstance;
    }

    private void send(Context context, String event, String type) {
        Map<String, String> map = new HashMap<>();
        // Appending "" turns a null type into the text "null", so the map never holds a null
        // value.
        map.put("type", type + "");
        MobclickAgent.onEvent(context, event, map);
    }

    //进入文件详情(转换前)页
    public void sendFileDetails(Context context, String type) {
        send(context, "page_file_details", type);
    }

    //弹出开通会员提示
    public void sendVipHint(Context context, String type) {
        send(context, "vip_hint", type);
    }

    //会员提示里点击开通会员
    public void sendVipHintToVip(Context context, String type) {
        send(context, "vip_hint_to_vip", type);
    }

    //开始转换
    public void sendConvert(Context context, String type) {
        send(context, "convert", type);
    }

    //转换失败
    public void sendConvertFailure(Context context, String type) {
        send(context, "convert_failure", type);
    }

    //转换超时
    public void sendConvertFailureTimeout(Context context, String type) {
        send(context, "convert_failure_timeout", type);
    }

    //转换成功
    public void sendConvertSuccess(Context context, String type) {
        send(context, "convert_success", type);
    }

    //上传文件失败
    public void sendUpFileFail(Context context) {
        // Sent without an attribute map, so these events carry no feature type.
        MobclickAgent.onEvent(context, "upfile_fail");
    }

    //获取上传服务器失败
    public void sendUpFileServiceFail(Context context) {
        MobclickAgent.onEvent(context, "upfile_service_fail");
    }
}
