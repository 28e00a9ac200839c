/*
 * Shows fixed support text from its layout and forwards the feedback button to FeedBackActivity,
 * where questions are actually submitted. It holds no state and reads no extras from its caller.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import kotlinx.android.synthetic.main.activity_customer_service.*

/**联系客服：说明文字，问题经意见反馈提交*/
class CustomerServiceActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_customer_service_back.setOnClickListener { finish() }
        activity_customer_service_feedback.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
    }
}
