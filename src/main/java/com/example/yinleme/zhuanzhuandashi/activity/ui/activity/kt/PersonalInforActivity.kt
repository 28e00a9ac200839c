/*
 * Shows and edits the signed-in user's profile: name, user id, avatar, membership text, phone and
 * WeChat binding state. The values come from Intent extras, just as in the order-record screen. A
 * phone bind is started with request code 10002, and onActivityResult writes the returned number
 * into the same label. Logout clears the stored token and resets every App membership global to
 * its default before posting MyEvent("exit"). Any PersonalInForEvent closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.PersonalInForEvent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import kotlinx.android.synthetic.main.activity_personal_infor.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInforActivity : BaseActivity<BasePresent>() {
    var vipTime = ""
    var name = ""
    var isVip = "0"
    var vipTimeText = "您尚不是会员"
    var head = ""
    var phone = ""
    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        // Sets the spacer view's height to the status bar height so the content starts below the
        // status bar.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        name = intent.getStringExtra("name")
        isVip = intent.getStringExtra("isVip")
        vipTimeText = intent.getStringExtra("vipTimeText")
        vipTime = intent.getStringExtra("vipTime")
        head = intent.getStringExtra("head")
        phone = intent.getStringExtra("phone")

        activity_personal_infor_id.setText(name)
        activity_personal_infor_uid_text.setText(mApp.getUserId_2())
        activity_personal_infor_vip.setText(Html.fromHtml(vipTimeText))
        if (isVip.equals("1")) {
            activity_personal_infor_openvip.setText("续费会员")
        } else {
            activity_personal_infor_openvip.setText("开通会员")
        }
        ImageLoadUtils.loadCircleCropImage(head, activity_personal_infor_head, R.drawable.head_icon)
        activity_personal_infor_back.setOnClickListener { finish() }
        // An empty phone extra shows a red "绑定手机" prompt in place of a number.
        if (phone.length > 0) {
            activity_personal_infor_phone_text.setText(phone)
        } else {
            activity_personal_infor_phone_text.setText(Html.fromHtml("<font color=\"#FF5563\">绑定手机</font>"))
        }
        // The WeChat row always shows the bind prompt, and no click handler is attached to it
        // here.
        activity_personal_infor_weixin_text.setText(Html.fromHtml("<font color=\"#FF5563\">绑定微信</font>"))

        activity_personal_infor_phone.setOnClickListener {
            val phoneText = activity_personal_infor_phone_text.text.toString()
            // Html.fromHtml drops the font tag, so the label text equals the plain prompt only
            // while no phone is shown. Once a number is displayed, clicks do nothing.
            if (phoneText == "绑定手机") {
                val intent = Intent(this@PersonalInforActivity, BindPhoneActivity::class.java)
                startActivityForResult(intent, 10002)
            }
        }
        activity_personal_infor_openvip.setOnClickListener {
            val intent = Intent(this@PersonalInforActivity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        activity_personal_infor_exit.setOnClickListener {
            // Clears the in-memory token and user id, then blanks the saved token, user id and VIP
            // flag.
            mApp.token = ""
            mApp.setUserId("0")
            spUtils.put("token", "")
            spUtils.put("userid", "")
            spUtils.put("isVip", "")
            // Resets the globals to the same defaults a non-member starts with, for example
            // Viplimit back to 100 and the not-a-member text.
            App.isVip = "0"
            App.vip_type = "0"
            App.vip_times = "0"
            App.free_times = "0"
            App.name = ""
            App.head = ""
            App.vipTime = ""
            App.vipTimeText = "您尚不是会员"
            App.mobile = ""
            App.bitmaps = mutableListOf()
            App.Viplimit = 100
            App.VipDayCiShu = 0
            App.VipShuiYin = 0
            App.VipHeBing = 0
            App.VipPiLiang = 0
            // The event is posted before finish so that subscribers elsewhere can react to the
            // logout.
            EventBus.getDefault().post(MyEvent("exit"))
            finish()
        }

        activity_personal_infor_zhuxiao.setOnClickListener {
            val intent = Intent(this@PersonalInforActivity, LogOutActivity::class.java)
            startActivity(intent)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10002 matches the request code used by the phone click handler. A cancelled result or
        // any other code leaves the label unchanged.
        when (requestCode) {
            10002 -> {
                if (resultCode == RESULT_OK) {
                    val phone = data?.getStringExtra("phone")
                    activity_personal_infor_phone_text.setText(phone)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: PersonalInForEvent) {
        finish()
    }
}
