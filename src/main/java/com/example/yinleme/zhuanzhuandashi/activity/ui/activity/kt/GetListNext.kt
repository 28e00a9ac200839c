/*
 * Handles the order-history response for OrderRecordActivity. getListErrorReturn turns any request
 * failure into a bean carrying a message, so failures reach GetListNext as an ordinary result.
 * GetListNext closes the loading dialog. On code 1 it refills the activity's orderList in place
 * and sets a new adapter over it; otherwise it shows msg.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_order_record.*
import java.text.SimpleDateFormat

/**订单列表请求失败时返回空bean，由GetListNext提示*/
val getListErrorReturn = Function<Throwable, OrderListBean> { OrderListBean().apply { msg = "服务异常!" } }

/**订单列表返回后关闭加载框，成功时显示订单列表，否则提示msg*/
class GetListNext(val activity: OrderRecordActivity) : Consumer<OrderListBean> {
    override fun accept(result: OrderListBean) {
        activity.dismissDialog()
        if (result.code == 1) {
            // orderList is cleared and refilled rather than replaced, so the adapter shares the
            // activity's own list. Null data yields an empty list.
            activity.orderList.clear()
            activity.orderList.addAll(result.data?.data ?: mutableListOf())
            activity.activity_order_record_rv.adapter = object : BaseQuickAdapter<OrderListBean.Data.mData, BaseViewHolder>(R.layout.item_order_record, activity.orderList) {
                override fun convert(helper: BaseViewHolder?, item: OrderListBean.Data.mData?) {
                    helper!!.setText(R.id.item_order_record_name, item!!.name)
                    // createtime is in seconds and is multiplied by 1000 to get milliseconds, so
                    // 60 becomes 60000.
                    helper.setText(R.id.item_order_record_time, TimeUtils.millis2String(item.createtime * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm")))
                    helper.setText(R.id.item_order_record_money, "￥" + item.money)
                }
            }
        } else {
            MyToastUtils.showToast(result.msg)
        }
    }
}
