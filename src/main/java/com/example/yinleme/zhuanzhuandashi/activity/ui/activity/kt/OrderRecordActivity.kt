/*
 * Shows the user's membership summary and a list of their orders. onCreate first fills the header
 * from the name, avatar, membership flag and HTML membership text passed as Intent extras, and
 * fills the size-limit labels from App globals. It then shows a loading dialog and calls getList,
 * which fetches orders in the background and delivers the result on the main thread. Both
 * membership buttons open OpenVipActivity, and an OrderRecordEvent of type "pay" closes the
 * screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_record.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderRecordActivity : BaseActivity<BasePresent>() {
    /**
     * These defaults hold only until onCreate replaces each one with the Intent extra of the same
     * key.
     */
    var vipTime = ""
    var name = ""
    var isVip = "0"
    var vipTimeText = "您尚不是会员"
    var head = ""
    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view reference below is read, or those
        // references resolve to nothing.
        setContentView(R.layout.activity_order_record)
        val params = (layout_status_height.layoutParams)
        // Sizes the top spacer view to the device status bar height so the header is drawn below
        // the status bar.
        params.height = MyUtils.getStatusBarHeight(this)
        name = intent.getStringExtra("name")
        isVip = intent.getStringExtra("isVip")
        vipTimeText = intent.getStringExtra("vipTimeText")
        vipTime = intent.getStringExtra("vipTime")
        head = intent.getStringExtra("head")

        activity_order_record_id.setText(name)
        // vipTimeText carries HTML markup, so Html.fromHtml renders its styling rather than
        // showing the tags as text.
        activity_order_record_vip.setText(Html.fromHtml(vipTimeText))
        // Only the exact string "1" selects the renewal wording; "0" or any other value gets the
        // open-membership wording.
        if (isVip.equals("1")) {
            activity_order_record_openvip.setText("续费会员")
            activity_order_record_open_txt.setText("立即续费")
        } else {
            activity_order_record_openvip.setText("开通会员")
            activity_order_record_open_txt.setText("立即开通")
        }
        ImageLoadUtils.loadCircleCropImage(head, activity_order_record_head, R.drawable.head_icon)

        // Each label is built as "≤" plus the App value plus "M"; for example, a Viplimit of 100
        // shows "≤100M".
        vip_content.findViewById<TextView>(R.id.vip_content_week_size).setText("≤" + App.WeekSize + "M")
        vip_content.findViewById<TextView>(R.id.vip_content_year_size).setText("≤" + App.Viplimit + "M")
        vip_content.findViewById<TextView>(R.id.vip_content_sup_size).setText("≤" + App.Viplimit + "M")
        vip_content.findViewById<TextView>(R.id.vip_content_week_number).setText(App.WeekNumber)

        activity_order_record_back.setOnClickListener { finish() }
        //列表自身不纵向滚动
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        activity_order_record_rv.setLayoutManager(layoutManager)
        activity_order_record_rv?.apply {
            val dividerHeight = ConvertUtils.dp2px(1.0f)
            val color = ContextCompat.getColor(applicationContext, R.color.theme_bg)
            addItemDecoration(MyRecyclerViewDivider(this@OrderRecordActivity, LinearLayoutManager.HORIZONTAL, dividerHeight, color))
        }
        activity_order_record_openvip.setOnClickListener {
            val intent = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        activity_order_record_open.setOnClickListener {
            val intent = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        // The loading dialog is shown before the request starts, and the error branch in getList
        // dismisses it.
        showDialog()
        getList()
    }

    var orderList: MutableList<OrderListBean.Data.mData> = mutableListOf<OrderListBean.Data.mData>()
    fun getList() {
        // The request runs on the IO scheduler and is observed on the main thread, so the next and
        // error handlers can update views and the dialog. The arguments are the fixed strings "1"
        // and "50".
        ApiManage.getApi().getOrderList("1", "50")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(getListErrorReturn)
                .doOnNext(GetListNext(this))
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OrderRecordEvent) {
        // Any other event type is ignored and leaves the screen open.
        if (mainEvent.type == "pay") {
            finish()
        }
    }
}
