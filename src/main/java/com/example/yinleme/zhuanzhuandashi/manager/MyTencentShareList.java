/*
 * Turns each of the three share outcomes into a short toast. MyToastUtils posts to the main thread
 * when needed, so these callbacks work whichever thread calls them.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 功能概要：
 * QQ 分享结果回调
 */
public class MyTencentShareList implements IUiListener {
    @Override
    public void onComplete(Object o) {
        MyToastUtils.showToast("分享成功!");
    }

    @Override
    public void onError(UiError uiError) {
        MyToastUtils.showToast("分享失败!");
    }

    @Override
    public void onCancel() {
        MyToastUtils.showToast("取消分享");
    }
}
