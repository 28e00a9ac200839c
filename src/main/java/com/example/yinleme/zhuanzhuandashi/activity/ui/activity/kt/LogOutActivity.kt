/*
 * Shows the account-cancellation checklist. The user must tick both checkboxes before moving on to
 * LogOutSuccessActivity, and can open the cancellation agreement in LookTextActivity. The
 * status-bar spacer is sized first so the header sits below the system bar.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class LogOutActivity:BaseActivity<BasePresent>(){
    override fun createPresenter(): BasePresent {
        return  BasePresent()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out)
        val statusBarView=findViewById<View>(R.id.layout_status_height)
        statusBarView.layoutParams.height=MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_logout_back).setOnClickListener(View.OnClickListener {
            finish()
        })
        // Assigning flags replaces every existing paint flag with fake bold, so anti-aliasing is
        // switched back on in the next line; swapping the two lines would lose the smoothing.
        findViewById<TextView>(R.id.activity_logout_title2).paint.flags = Paint.FAKE_BOLD_TEXT_FLAG //加粗
        findViewById<TextView>(R.id.activity_logout_title2).paint.isAntiAlias = true//抗锯齿
        findViewById<TextView>(R.id.activity_logout_title1).paint.flags = Paint.FAKE_BOLD_TEXT_FLAG //加粗
        findViewById<TextView>(R.id.activity_logout_title1).paint.isAntiAlias = true//抗锯齿
        findViewById<TextView>(R.id.activity_logout_xieyi).setOnClickListener {
            val intent= Intent(this,LookTextActivity::class.java)
            // LookTextActivity picks its body text by matching this exact title string, so the two
            // must stay identical.
            intent.putExtra("title","注销协议")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.activity_logout_ok).setOnClickListener {
            // Both checkboxes must be ticked; if either is unticked, only a toast appears and the
            // user stays on this screen.
            if(findViewById<CheckBox>(R.id.activity_logout_ck1).isChecked&&findViewById<CheckBox>(R.id.activity_logout_ck2).isChecked){
                val intent=Intent(this,LogOutSuccessActivity::class.java)
                startActivity(intent)
                // Finishing removes this screen, so Back from the next page does not return to the
                // checklist.
                finish()
            }else{
                MyToastUtils.showToast("请先确认上述条件是否满足")
            }
        }

    }

}
