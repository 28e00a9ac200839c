/*
 * Shows a titled plain-text page. The title extra is both displayed as the heading and matched
 * against three fixed titles to pick the string resource for the body.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**查看纯文本的Activity*/
class LookTextActivity:BaseActivity<BasePresent>(){
    override fun createPresenter(): BasePresent {
        return  BasePresent()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        findViewById<View>(R.id.layout_status_height).layoutParams.height=MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.acitvity_look_text_back).setOnClickListener {
            finish()
        }
        // A missing extra yields null, which sets an empty heading and matches no branch. Any
        // title that is not listed leaves the body as the layout defines it.
        val title=intent.getStringExtra("title")
        findViewById<TextView>(R.id.acitvity_look_text_title).text=title
        when(title){
            "用户协议" ->{  findViewById<TextView>(R.id.acitvity_look_text_content).text = getString(R.string.xieyi)}
            "隐私政策" ->{
                findViewById<TextView>(R.id.acitvity_look_text_content).text = getString(R.string.zhengce)
            }
            "注销协议" ->{
                findViewById<TextView>(R.id.acitvity_look_text_content).text = getString(R.string.logout)
            }
        }

        // Makes link spans in the body respond to taps and lets long text scroll inside the view.
        findViewById<TextView>(R.id.acitvity_look_text_content).movementMethod = LinkMovementMethod.getInstance()
    }
}
