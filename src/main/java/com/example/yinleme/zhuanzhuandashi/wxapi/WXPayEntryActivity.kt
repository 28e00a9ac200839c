/*
 * Replaces only onResp; the intent handling comes unchanged from WXEntryActivity. Responses other
 * than payment ones are ignored, and the activity finishes in every case. A successful payment
 * sets App.isVip to "1" and posts four events in a fixed order. The MainEvent in that series is
 * built from the amount and goods fields kept on App, so those must be set before the payment
 * starts.
 */
package com.example.yinleme.zhuanzhuandashi.wxapi

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.EventBus

/**微信支付的回调：成功时和支付宝成功一样更新会员并通知各页面，再关闭开通会员页*/
class WXPayEntryActivity : WXEntryActivity() {
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                MyToastUtils.showToast("支付成功")
                App.isVip = "1"
                EventBus.getDefault().post(MainEvent("updata", App.payMoney.toString(), "wechat", App.goodsId, App.goodsName, App.goodsNumber))
                EventBus.getDefault().post(OrderRecordEvent("pay"))
                EventBus.getDefault().post(MyEvent("pay"))
                EventBus.getDefault().post(OpenVipEvent("exit"))
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MyToastUtils.showToast("支付已取消")
            } else {
                // Appends the raw error code to the text: errCode -1 shows 支付失败-1.
                MyToastUtils.showToast("支付失败" + resp.errCode)
            }
        }
        finish()
    }
}
