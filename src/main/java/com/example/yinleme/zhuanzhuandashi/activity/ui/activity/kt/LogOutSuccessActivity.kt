/*
 * Collects cancellation reasons, submits the cancellation request and, once the server confirms
 * it, clears the local login session. The reason strings become dataList entries shown by the
 * flexbox adapter. The submit button joins the checked reasons into one string and passes it to
 * logOut. A success response makes the logged-out panel visible, and from then on the toolbar
 * back, the Back key and the close button all call delData, which wipes the session, posts events
 * and finishes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.PersonalInForEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class LogOutSuccessActivity:BaseActivity<BasePresent>(){
    override fun createPresenter(): BasePresent {
        return  BasePresent()
    }
    /**
     * One selectable entry per reason in list, in the same order; isCheck on these entries decides
     * what is submitted.
     */
    var dataList= mutableListOf<TitleSelectBean>()
     var list= mutableListOf("文档转换失败","文档转换出现乱码，重影","不经常使用","PDF转Word依旧是图片","其他原因")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height=MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_logout_success_back).setOnClickListener {
            // The logged-out panel is made visible only after a successful logOff, so leaving at
            // that point must also clear the session rather than just close.
            if(findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility==View.VISIBLE){
                delData()
            }else{
                finish()
            }

        }

        val flexboxLayoutManager = FlexboxLayoutManager(this)
        // Lays the reason items out in left-aligned rows, which wrap onto new rows as space runs
        // out.
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(R.id.activity_logout_success_rv).layoutManager=flexboxLayoutManager
        list.forEachIndexed { _, s ->
            val titleSelectBean= TitleSelectBean()
            titleSelectBean.title=s
            dataList.add(titleSelectBean)
        }
        findViewById<RecyclerView>(R.id.activity_logout_success_rv).adapter=LogOutSelectAdapter(this,R.layout.item_logout_select,dataList)
        findViewById<TextView>(R.id.activity_logout_success_tijiao).setOnClickListener {
            val string=StringBuilder()
            dataList.forEachIndexed { _, titleSelectBean ->
                if(titleSelectBean.isCheck){
                    // The free-text option adds the edit text's content instead of its label, with
                    // no comma. Because it is last in list, it ends the string: checking 不经常使用 and
                    // it with text x gives 不经常使用,x.
                    if(titleSelectBean.title=="其他原因"){
                        string.append(findViewById<EditText>(R.id.activity_logout_success_edittext).text.toString())
                    }else{
                        string.append(titleSelectBean.title)
                        string.append(",")
                    }
                }
            }
            var cancelReason=string.toString()
            // Removes the comma left after the last preset reason when the free-text option is
            // unchecked. With nothing checked the reason is empty and is still sent.
            if (cancelReason.endsWith(",")){
                cancelReason=cancelReason.substring(0, cancelReason.length - 1)
            }
            showDialog()
            logOut(cancelReason)
        }
        findViewById<TextView>(R.id.activity_logout_success_close).setOnClickListener {
            delData()
        }


    }

    // The system Back key, like the toolbar back, clears the session once the account is cancelled.
    override fun onBackPressed() {
        if(findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility==View.VISIBLE){
            delData()
        }else{
            super.onBackPressed()
        }
    }

fun delData(){
    // Resets the in-memory session, the values persisted through spUtils and the static account
    // and VIP fields on App, so later screens see a logged-out user.
    mApp.token = ""
    mApp.userId = "0"
    spUtils.put("token", "")
    spUtils.put("userid", "")
    spUtils.put("isVip", "")
    App.isVip = "0"
    App.vip_type = "0"
    App.vip_times = "0"
    App.free_times = "0"
    App.name = ""
    App.head = ""
    App.vipTime = ""
    App.vipTimeText = "您尚不是会员"
    App.mobile = ""
    App.bitmaps= arrayListOf()
    App.Viplimit=100
    App.VipDayCiShu=0
    App.VipShuiYin=0
    App.VipHeBing=0
    App.VipPiLiang=0

    // Events are posted only after all state is reset, so subscribers that re-read it see the
    // logged-out values.
    EventBus.getDefault().post(PersonalInForEvent())
    EventBus.getDefault().post(MyEvent("exit"))
    finish()
}



    fun logOut(text:String){
        val api=ApiManage.getApi()
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where the dialog opened by the submit handler is dismissed.
        api.logOff(mApp.token,text).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext {
                dismissDialog()
                if(it!=null){
                    // Code 1 means success: the logged-out panel replaces the form. Any other code
                    // shows the server's message and leaves the form open for another try.
                    if(it.code==1){
                        findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility=View.VISIBLE
                        findViewById<LinearLayout>(R.id.activity_logout_success_no_logout).visibility=View.GONE
                    }else{
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    MyToastUtils.showToast("服务异常!")
                }
            } .doOnError {
            dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe({}, {})
    }

}
