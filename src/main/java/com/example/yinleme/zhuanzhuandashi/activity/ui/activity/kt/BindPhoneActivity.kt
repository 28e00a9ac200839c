/*
 * Binds a phone number to the account in two steps: a code request sent with the purpose "bind",
 * then bindPhone with the number and code. The code button is guarded by a 61-tick countdown whose
 * Disposable doubles as a lock; while it is live, further taps are ignored. On success the number
 * is written to App.mobile and returned to the caller. onDestroy disposes the countdown.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**绑定手机号：获取验证码(bind)后绑定，成功后带"phone"返回RESULT_OK*/
class BindPhoneActivity : BaseActivity<BasePresent>() {
    /**
     * Countdown subscription only; null or disposed means a new code may be requested.
     */
    var subscribe: Disposable? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_bind_phone_back).setOnClickListener { finish() }
        val phone = findViewById<EditText>(R.id.activity_bind_phone_phone)
        val code = findViewById<EditText>(R.id.activity_bind_phone_code)
        val getCode = findViewById<TextView>(R.id.activity_bind_phone_getcode)
        getCode.setOnClickListener {
            // Requires the whole input to be 11 digits starting with 1; a 12-digit number or one
            // starting with 2 is rejected.
            if (!phone.text.toString().matches(Regex("^(1)\\d{10}$"))) {
                MyToastUtils.showToast("请输入正确的手机号!")
            } else if (subscribe == null || subscribe!!.isDisposed) {
                // Failures become a bean carrying a message, so the same toast path reports them.
                ApiManage.getApi().getCode(phone.text.toString(), "bind")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn { BaseSocketBean().apply { msg = "服务异常!" } }
                        .subscribe { MyToastUtils.showToast(it.msg) }
                //60秒内不能重复获取
                subscribe = Observable.interval(0, 1, TimeUnit.SECONDS).take(61)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { getCode.text = if (it < 60) "" + (60 - it) + "秒后获取" else "获取验证码" }
            }
        }
        findViewById<TextView>(R.id.activity_bind_phone_ok).setOnClickListener {
            if (!phone.text.toString().matches(Regex("^(1)\\d{10}$"))) {
                MyToastUtils.showToast("请输入正确的手机号!")
            } else if (code.text.toString().isEmpty()) {
                MyToastUtils.showToast("请输入验证码!")
            } else {
                // The loading dialog is closed in bindPhone's subscriber. That subscriber also
                // runs on errors, because onErrorReturn turns them into a bean.
                showDialog()
                bindPhone(phone.text.toString(), code.text.toString())
            }
        }
    }

    fun bindPhone(mobile: String, code: String) {
        ApiManage.getApi().bindPhone(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { BaseSocketBean().apply { msg = "服务异常!" } }
                .subscribe {
                    dismissDialog()
                    // Code 1 marks success; any other code shows the server's msg, and a request
                    // error shows the fallback message.
                    if (it.code == 1) {
                        App.mobile = mobile
                        MyToastUtils.showToast("绑定成功!")
                        // The caller reads the "phone" extra from this result, which is set before
                        // finish so it is delivered.
                        setResult(Activity.RESULT_OK, Intent().putExtra("phone", mobile))
                        finish()
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer write to the label of a destroyed screen.
        subscribe?.dispose()
    }
}
