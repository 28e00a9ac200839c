/*
 * Receives the WeChat SDK's callbacks through the intent that starts or restarts this activity.
 * handle passes the intent to the API held by App and finishes at once when that API is null or
 * rejects the intent. Otherwise the SDK calls back onReq or onResp, and both of them finish the
 * activity. onResp acts only on authorization responses whose state is ufile_wx_login: success
 * posts the returned code on the default EventBus, and every other code shows a toast.
 */
package com.example.yinleme.zhuanzhuandashi.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

/**微信登录、分享的回调：登录成功把code交给BaseActivity.wxLogin(WXLoginEvent)；WXPayEntryActivity只换onResp*/
open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() matching the newest callback, not the one the activity was
        // first created with.
        setIntent(intent)
        handle(intent)
    }

    fun handle(intent: Intent) {
        // With a null msgApi the ?. call yields null, which is not true, so the activity finishes
        // without any callback.
        if (App.getApp().msgApi?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.state == "ufile_wx_login") {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> EventBus.getDefault().post(WXLoginEvent(resp.code))
                BaseResp.ErrCode.ERR_USER_CANCEL -> MyToastUtils.showToast("取消登录")
                BaseResp.ErrCode.ERR_AUTH_DENIED -> MyToastUtils.showToast("拒绝授权")
                else -> MyToastUtils.showToast("登录失败")
            }
        }
        finish()
    }
}
