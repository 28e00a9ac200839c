/*
 * Shows a fixed screen whose only behaviour is padding the top spacer to the status bar height and
 * closing when the back icon is tapped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class InToFileActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_to_file)
        val view: View = findViewById(R.id.layout_status_height)
        // Sets the spacer height so the layout starts below the status bar.
        view.layoutParams.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.into_file_back).setOnClickListener { finish() }
    }
}
