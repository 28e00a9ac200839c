/*
 * Shows a chosen image's name, size and preview, lets the user pick a target image format, and on
 * confirm runs a chain of quota and size checks before starting a conversion upload. The radio
 * group sets endPath. Once getService has fetched a server address, endPath and type go to
 * UpSingleFileManager along with the multipart body built by getRequestBody. Eligibility passes
 * through getFileCount (free-file count), getInfor (account and VIP data) and getFileCount2 (daily
 * VIP usage). Each reports on the main thread and either shows a hint dialog or moves on to the
 * next step. onCreate must run first, because every later step reads mBean, which it fills from
 * the intent.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_image_ge_shi.*
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageGeShiActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Filled in onCreate from the JSON in the "data" extra; later code dereferences its name, size
     * and path with !!, so it assumes that extra held a file description.
     */
    var mBean: FileInForBean? = null
    var title: String=""
    var pwd: String=""
    /**
     * Server path of the conversion endpoint. It starts at the JPG target and is overwritten by
     * the radio group listener, so whichever option is checked when the upload begins is the one
     * sent.
     */
    var endPath: String = "/img/img2jpg"
    /**
     * Tag passed to the analytics calls, the VIP hint dialog and the upload manager to identify
     * this conversion feature.
     */
    var type:String = "imagegeshi"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_ge_shi)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")


        // Names longer than 16 characters are cut to their first 16 plus "...", so a 20-character
        // name shows 16 characters and an ellipsis; shorter names appear unchanged.
        activity_image_geshi_name.text = if(mBean?.name!!.length>16) mBean?.name?.substring(0,16)+"..." else mBean?.name
        activity_image_geshi_size.text = MyUtils.FormetFileSize(mBean?.size!!)
        ImageLoadUtils.loadImage(mBean?.path, activity_image_geshi_image, R.drawable.image_default)
        activity_image_geshi_title.text = title

        activity_image_geshi_back.setOnClickListener {
            finish()
        }

        // Each checked option maps to one endpoint path; an id outside these four leaves endPath
        // as it was.
        activity_image_geshi_geshi.setOnCheckedChangeListener { group, checkedId ->  
            when(checkedId){
                R.id.activity_image_geshi_bmp->{
                    endPath = "/img/img2bmp"
                }
                R.id.activity_image_geshi_icon->{
                    endPath = "/img/img2icon"
                }
                R.id.activity_image_geshi_jpg->{
                    endPath = "/img/img2jpg"
                }
                R.id.activity_image_geshi_png->{
                    endPath = "/img/img2png"
                }
            }
        }


        YouMengManager.getInstance().sendFileDetails(this,type)

        // Decision order: on the specific channel, with no free files counted, the free count is
        // fetched again in mode "2", which then continues this same flow. Otherwise a logged-in
        // user (non-empty token) goes through getInfor. A guest is checked against the stored
        // guest counter and the free-file count.
        activity_image_geshi_ok.setOnClickListener{
            if (App.mianfeiwenjian == 0 && mApp!!.appChannel == "华为应用市场"){
                showDialog()
                getFileCount("2")
            }else{
                if (mApp!!.token.isNotEmpty()) {
                    showDialog()
                    getInfor()
                }else{
                    // A guest whose stored count has reached App.youkecishu, or when
                    // App.mianfeiwenjian is above zero, gets the VIP hint, or the size hint if the
                    // file is too large. The size limit is youkelimit megabytes, so a value of 10
                    // allows 10485760 bytes.
                    if (spUtils!!.getInt("youkecishu",0) >= App.youkecishu || App.mianfeiwenjian > 0) {
                        YouMengManager.getInstance().sendVipHint(this,type)
                        if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        }else{
                            showVipHintDialog(type)
                        }
                    }else{
                        // Guest still under the counter: a file within the size limit goes
                        // straight to fetching a conversion server.
                        if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        }else{
                            showDialog()
                            getService()
                        }
                    }
                }
            }
        }

        // Mode "1" only refreshes App.mianfeiwenjian at startup; it shows no toast and does not
        // continue into a conversion.
        if (App.mianfeiwenjian == 0 && mApp!!.appChannel == "华为应用市场"){
            getFileCount("1")
        }

        activity_image_geshi_hint.setOnClickListener{
            // The hint view is reused for several messages; a tap opens the customer service
            // screen only while its text contains that phrase.
            if (activity_image_geshi_hint.text.toString().contains("联系客服")){
                val intent = Intent(this, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * Fetches the free-file count. mType "2" means the user pressed confirm and the flow should
     * continue; "1" is a silent refresh. A null item is handled as a failure, and the error
     * consumer in subscribe lets an error end the chain without rethrowing.
     */
    fun getFileCount(mType:String){
        ApiManage.getApi().getCount(mApp!!.imei,"0","1","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it != null){
                        // On success the count is stored globally. Mode "2" then repeats the
                        // branch logic of the confirm button, now with the refreshed value.
                        if (it.code == 1){
                            App.mianfeiwenjian = it.data
                            if (mType == "2"){
                                if (mApp!!.token.isNotEmpty()) {
                                    showDialog()
                                    getInfor()
                                }else{
                                    if (spUtils!!.getInt("youkecishu",0) >= App.youkecishu || App.mianfeiwenjian > 0) {
                                        YouMengManager.getInstance().sendVipHint(this,type)
                                        if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        }else{
                                            showVipHintDialog(type)
                                        }
                                    }else{
                                        if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        }else{
                                            showDialog()
                                            getService()
                                        }
                                    }
                                }
                            }
                        }else if (mType == "2"){
                            MyToastUtils.showToast(it.msg)
                        }
                    }
                }
                .doOnError {
                    dismissDialog()
                    if (mType == "2") MyToastUtils.showToast("服务异常!")
                }
                .subscribe({}, {})
    }

    /**
     * Asks the server for today's usage, using a different flag combination from getFileCount.
     * Conversion proceeds only while the returned count is below App.VipDayCiShu: with a limit of
     * 5, a count of 4 converts and a count of 5 shows the usage-limit hint.
     */
    fun getFileCount2(){
        ApiManage.getApi().getCount(mApp!!.imei,"0","0","1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it!= null){
                        if (it.code==1){
                            if (it.data < App.VipDayCiShu) {
                                showDialog()
                                getService()
                            }else{
                                showNumberHintDialog()
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe({}, {})
    }

    /**
     * Loads the user's profile, copies its fields into App globals and the persisted isVip flag,
     * then routes to the VIP, non-VIP or logged-out branch.
     */
    fun getInfor(){
        ApiManage.getApi().getMy(mApp!!.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it!=null){
                        if (it.code == 1){
                            if (it.data!=null){
                                App.isVip = it.data!!.isvip
                                App.vip_type =  it.data!!.vip_type
                                App.getApp()!!.userId = it.data!!.user_id
                                App.vip_times = it.data!!.vip_times
                                App.free_times = it.data!!.free_times
                                App.name = it.data!!.nickname
                                App.head = it.data!!.avatar
                                App.mobile = it.data!!.mobile
                                spUtils.put("isVip",App.isVip)
                                // A VIP's package_auth overrides the global size, daily-count,
                                // watermark, merge and batch limits; these arrive as strings and
                                // are parsed with toInt.
                                if (it.data!!.isvip =="1"){
                                    if (it.data!!.vip!=null){
                                        if (it.data!!.vip!!.package_auth != null){
                                            App.Viplimit = it.data!!.vip!!.package_auth!!.file_maxsize.toInt()
                                            App.VipDayCiShu = it.data!!.vip!!.package_auth!!.file_limit_num.toInt()
                                            App.VipShuiYin = it.data!!.vip!!.package_auth!!.have_watermark.toInt()
                                            App.VipHeBing = it.data!!.vip!!.package_auth!!.table_merge.toInt()
                                            App.VipPiLiang = it.data!!.vip!!.package_auth!!.batch_process.toInt()
                                        }
                                    }

                                    // Time-based VIP (vip_type "1") shows an expiry date: exptime
                                    // is in seconds, so it is multiplied by 1000 to get
                                    // milliseconds, then formatted as yyyy-MM-dd. Any other VIP
                                    // shows the remaining vip_times instead.
                                    if (it.data!!.vip != null&&App.vip_type =="1"){
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        val time = TimeUtils.millis2String(it.data!!.vip!!.exptime.toLong()*1000,format)
                                        App.vipTime = it.data!!.vip!!.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">${time}到期</font>"
                                    }else{
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }
                                    // Viplimit is in megabytes and multiplied as Long, so a limit
                                    // of 50 gives 52428800 bytes before the comparison with the
                                    // file length.
                                    if (FileUtils.getFileLength(mBean?.path)> App.Viplimit * 1024L * 1024) {
                                        showSizeHintDialog2()
                                    }else{
                                        // A daily limit of 0 skips the usage check and goes
                                        // straight to the server address; any other value is
                                        // checked first through getFileCount2.
                                        if (App.VipDayCiShu == 0){
                                            showDialog()
                                            getService()
                                        }else{
                                            showDialog()
                                            getFileCount2()
                                        }
                                    }
                                }else{
                                    // A logged-in non-VIP follows the same rules as a guest, but
                                    // against the usercishu counter and userlimit size.
                                    if (spUtils!!.getInt("usercishu",0) >= App.usercishu || App.mianfeiwenjian > 0) {
                                        if (FileUtils.getFileLength(mBean?.path)> App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        }else{
                                            showVipHintDialog(type)
                                        }
                                    }else{
                                        if (FileUtils.getFileLength(mBean?.path)> App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        }else{
                                            showDialog()
                                            getService()
                                        }
                                    }
                                }
                            }else{
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        }else if (it.code == 401){
                            if (spUtils!!.getInt("youkecishu",0) >= App.youkecishu|| App.mianfeiwenjian > 0) {
                                YouMengManager.getInstance().sendVipHint(this,type)
                                if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                }else{
                                    showVipHintDialog(type)
                                }
                            }else{
                                if (FileUtils.getFileLength(mBean?.path)> App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                }else{
                                    showDialog()
                                    getService()
                                }
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .subscribe({}, {})
    }

    /**
     * The hint stays hidden while the address request runs; every failure path below makes it
     * visible again, so it appears whenever the conversion cannot start.
     */
    fun getService(){
        activity_image_geshi_hint.visibility = View.GONE


        ApiManage.getApi().getServiceAddress().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()

                    if (it != null){
                        if (it.code == 1){
                            if (it.data != null){
                                // The body is built here, reading the file at mBean.path; the
                                // upload manager then takes over the dialog, the hint view and the
                                // endpoint chosen in the radio group.
                                UpSingleFileManager.getInstance().showFileUpDialog(this,mBean, it, activity_image_geshi_hint, title, getRequestBody(it),endPath,type)
                            }else{
                                activity_image_geshi_hint.visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        }else{
                            activity_image_geshi_hint.visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        activity_image_geshi_hint.visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    activity_image_geshi_hint.visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe({}, {})
    }

    /**
     * Builds the form with the user id, the secret and server id from the address response, a
     * random key and the file itself as an octet-stream part. It requires bean.data to be
     * non-null, which getService checks before calling it.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        // 20 random digits, hashed with MD5 to form the upload's file key
        val random = SecureRandom()
        var temp = ""
        // The range 0..19 is inclusive, giving 20 iterations that each append one digit from 0 to
        // 9.
        for (i in 0..19){
            temp += random.nextInt(10).toString()
        }
        val file_key = EncryptUtils.encryptMD5ToString(temp)

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp!!.userId_2)
        builder.addFormDataPart("AppSecret", bean.data!!.appSecret)
        builder.addFormDataPart("serverid", bean.data!!.serverid)
        builder.addFormDataPart("file_key", file_key)
        // The part is named with the file's own name, so the server receives the original file
        // name and extension.
        val file = File(mBean?.path)
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, body)
        return builder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放上传弹框：否则下一个界面会复用挂在本界面上的旧弹框
        UpSingleFileManager.getInstance().cleanData()
    }
}
