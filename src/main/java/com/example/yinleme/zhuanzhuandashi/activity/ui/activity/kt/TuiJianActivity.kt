/*
 * Shows a share button that sends a fixed plain-text recommendation, through the system chooser,
 * to any app that accepts ACTION_SEND; the back button just finishes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**推荐给好友：用系统分享发送应用介绍*/
class TuiJianActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tui_jian)
        // The spacer at the top takes the status bar height so the content sits below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<View>(R.id.activity_tui_jian_back).setOnClickListener { finish() }
        findViewById<View>(R.id.activity_tui_jian_share).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "推荐一款好用的文件转换工具：转转大师PDF转换器，PDF与Word、Excel、PPT、图片等格式一键互转。")
            // createChooser shows the app picker every time, titled with the given text, instead
            // of using a default app.
            startActivity(Intent.createChooser(intent, "分享给好友"))
        }
    }
}
