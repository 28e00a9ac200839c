/*
 * Shows the installed version name and sends the user to LookTextActivity for the two policy
 * texts. Each text button passes its title as the "title" extra, and that extra is the only data
 * LookTextActivity receives to tell the two apart.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**关于我们：版本号、用户协议、隐私政策*/
class AboutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Sizes the placeholder view to the status bar height so the custom header starts below
        // the status bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<View>(R.id.activity_about_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_about_version).text = "版本号：" + AppUtils.getAppVersionName()
        findViewById<View>(R.id.activity_about_xieyi).setOnClickListener { lookText("用户协议") }
        findViewById<View>(R.id.activity_about_zhengce).setOnClickListener { lookText("隐私政策") }
    }

    /**
     * The title string is both the heading of the opened page and the key that distinguishes the
     * user agreement from the privacy policy.
     */
    fun lookText(title: String) {
        val intent = Intent(this, LookTextActivity::class.java)
        intent.putExtra("title", title)
        startActivity(intent)
    }
}
