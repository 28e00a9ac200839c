/*
 * Lets the user split a PDF passed in as a JSON file description, choosing either every page or a
 * typed page range, then checks login, VIP, free-count and size rules before uploading. The ok
 * button starts a chain of network calls: getFileCount and getInfor refresh counters kept in App's
 * static fields, getFileCount2 checks a VIP's usage against App.VipDayCiShu, and getService
 * fetches a server address. Only getService hands off to UpSingleFileManager. It passes the
 * multipart body that getRequestBody builds from page_type, the page text field and pwd. Every
 * call is added to mDisposables, which onDestroy disposes, and each result is handled on the main
 * thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.CheckBox
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_pdf_split.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PdfSplitActivity : BaseActivity<BasePresent>() {

    /**
     * File described by the "data" extra; its name, size and path drive the header, every size
     * check and the uploaded file.
     */
    var mBean: FileInForBean? = null

    /**
     * Sent as the password form field; set from the "password" extra.
     */
    var pwd = ""

    var title = ""

    /**
     * Page mode sent as page_type; the list rows set it only to codes taken from yemaCodeList.
     */
    var page_type = "all"

    /**
     * Labels paired by index with yemaCodeList; both lists must keep the same length, since
     * onCreate reads yemaCodeList[i] for each label.
     */
    var yemaTypeList = mutableListOf("转换每一页", "转换指定页")

    var yemaCodeList = mutableListOf("all","appoint")

    /**
     * Set from the "type" extra and passed on to YouMengManager, showVipHintDialog and the upload
     * dialog.
     */
    var type = ""

    /**
     * Holds every network subscription of this screen so onDestroy can dispose them all, which
     * stops late responses from reaching a finished activity's views.
     */
    val mDisposables = CompositeDisposable()

    override fun createPresenter(): BasePresent = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_split)
        AndroidBug5497Workaround.assistActivity(this)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // The caller must put all four extras; title, password and type are assigned to non-null
        // String properties, so a missing one throws here.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        // Names longer than 16 characters are cut: a 20-character name shows its first 16
        // characters followed by "...".
        activity_pdf_split_name.text = if (mBean?.name?.length!! > 16) mBean?.name?.substring(0, 16) + "..." else mBean?.name
        activity_pdf_split_size.text = MyUtils.FormetFileSize(mBean?.size!!)
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.path), 2), activity_pdf_split_image, R.drawable.image_default)
        activity_pdf_split_title.text = title
        activity_pdf_split_back.setOnClickListener {
            finish()
        }
        val layoutManager = GridLayoutManager(this, 3)
        activity_pdf_split_rv.layoutManager = layoutManager
        // The adapter and its listeners all share and change this one list.
        val yemianList = mutableListOf<GuGeTypeBean>()
        // Builds one row per label with its matching code; row 0 starts checked so the list agrees
        // with page_type's initial "all".
        for ((i, item) in yemaTypeList.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = item
            bean.code = yemaCodeList[i]
            if (i == 0) {
                bean.check = true
            }
            yemianList.add(bean)
        }
        activity_pdf_split_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, yemianList) {
            override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
                helper!!.setGone(R.id.item_guge_list_radiobutton,false)
                helper.setText(R.id.item_guge_list_text, item!!.name)
                helper.setChecked(R.id.item_guge_list_btn,item.check)
                // isPressed is true only for a user touch, so the setChecked call above, which
                // fires any listener left on a recycled CheckBox, does not change page_type.
                helper.getView<CheckBox>(R.id.item_guge_list_btn).setOnCheckedChangeListener { compoundButton, isChecked ->
                    if (compoundButton.isPressed) {
                        if (isChecked){
                            page_type = item.code
                            // Single choice: only the row at this holder's current layout position
                            // stays checked, and all others are cleared.
                            yemianList.forEachIndexed { index, guGeTypeBean ->
                                guGeTypeBean.check = index == helper?.layoutPosition
                            }
                            // RecyclerView throws IllegalStateException if the adapter is notified
                            // while it computes layout, so in that case the refresh is posted to
                            // run after the current pass.
                            if (activity_pdf_split_rv?.isComputingLayout!!) {
                                activity_pdf_split_rv?.post {
                                    this.notifyDataSetChanged()
                                }
                            } else {
                                this.notifyDataSetChanged()
                            }
                        }
                    }
                }
                // Tapping anywhere on the row has the same effect as checking its box.
                helper.itemView.setOnClickListener {
                    page_type = item.code
                    yemianList.forEachIndexed { index, guGeTypeBean ->
                        guGeTypeBean.check = index == helper?.layoutPosition
                    }
                    if (activity_pdf_split_rv?.isComputingLayout!!) {
                        activity_pdf_split_rv?.post {
                            this.notifyDataSetChanged()
                        }
                    } else {
                        this.notifyDataSetChanged()
                    }
                }
            }
        }
        activity_pdf_split_top_radiogro.setOnCheckedChangeListener { _, _ -> }
        activity_pdf_split_bottom_radiogro.setOnCheckedChangeListener { _, _ -> }

        YouMengManager.getInstance().sendFileDetails(this, type)

        activity_pdf_split_ok.setOnClickListener {
            // When App.mianfeiwenjian is 0 on that channel, the count is fetched first;
            // getFileCount("2") then runs the same login and guest checks below once the fresh
            // count is stored.
            if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
                showDialog()
                getFileCount("2")
                return@setOnClickListener
            }
            // A non-empty token means logged in; getInfor refreshes the VIP state before choosing
            // the path.
            if (mApp.token.isNotEmpty()) {
                //已经登录
                showDialog()
                getInfor()
            } else {
                //未登录
                if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                    //游客没有转转用完
                    if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                        // A guest may convert only while the stored youkecishu counter is below
                        // App.youkecishu and no free-file count is left; files above
                        // App.youkelimit megabytes are stopped first, e.g. a limit of 5 allows up
                        // to 5,242,880 bytes.
                        showSizeHintDialog()
                        return@setOnClickListener
                    }
                    showDialog()
                    getService()

                } else {
                    // Out of guest conversions: the hint event is sent, then a too-large file gets
                    // the size dialog instead of the VIP prompt.
                    YouMengManager.getInstance().sendVipHint(this, type)
                    if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                        showSizeHintDialog()
                        return@setOnClickListener
                    }
                    showVipHintDialog(type)
                }
            }
        }

        activity_pdf_split_hint.setOnClickListener {
            // Only a hint whose text contains "联系客服" opens CustomerServiceActivity; taps on any
            // other hint text do nothing.
            if (activity_pdf_split_hint.text.toString().contains("联系客服")) {
                val intent = Intent(this, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        }

        // Prefetches the count on that channel without starting a conversion, since
        // getFileCount("1") only stores the value.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
            getFileCount("1")
        }

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears the upload manager's data, deletes the downloader's temp path, stops downloads and
     * disposes pending requests, so their responses no longer reach this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        UpSingleFileManager.getInstance().cleanData()
        File(FileDownloadUtils.getTempPath("")).delete()
        DownLoadManager.getInstance().clearDown()
        mDisposables.dispose()
    }

    /**
     * mType "2" continues into the conversion flow after the count arrives, or toasts why it
     * cannot. Any other value only stores the count.
     */
    fun getFileCount(mType: String) {
        // doOnNext runs on the main thread, and onErrorReturn sits below it. The empty
        // FileCountBean that replaces an error therefore skips doOnNext and simply ends the
        // stream, so subscribe(), which has no error consumer, completes normally.
        mDisposables.add(ApiManage.getApi().getCount(mApp.imei, "0", "1", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            // The count is stored whatever mType is, so later checks against
                            // App.mianfeiwenjian see it.
                            App.mianfeiwenjian = it.data
                            if (mType == "2") {
                                // Repeats the ok button's decision tree now that
                                // App.mianfeiwenjian is current.
                                if (mApp.token.isNotEmpty()) {
                                    //已经登录
                                    showDialog()
                                    getInfor()
                                } else {
                                    //未登录
                                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                        //游客没有转转用完
                                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showDialog()
                                        getService()

                                    } else {
                                        YouMengManager.getInstance().sendVipHint(this, type)
                                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            }
                        } else if (mType == "2") {
                            MyToastUtils.showToast(it.msg)
                        }

                    }
                }
                .doOnError {
                    dismissDialog()
                    if (mType == "2") MyToastUtils.showToast("服务异常!")
                }
                .onErrorReturn {
                    val bean = FileCountBean()
                    bean
                }
                .subscribe())
    }

    /**
     * Called from getInfor for VIPs with a conversion cap: it proceeds to getService while the
     * returned count is under App.VipDayCiShu. With a cap of 10, a count of 9 continues and a
     * count of 10 shows showNumberHintDialog.
     */
    fun getFileCount2() {
        mDisposables.add(ApiManage.getApi().getCount(mApp.imei, "0", "0", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data < App.VipDayCiShu) {
                                showDialog()
                                getService()
                            } else {
                                showNumberHintDialog()
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .onErrorReturn {
                    val bean = FileCountBean()
                    bean
                }
                .subscribe())
    }

    /**
     * Fetches the account with mApp.token and copies it into App's static fields, then picks the
     * next step: VIP, non-VIP, or guest when the server answers 401.
     */
    fun getInfor() {
        mDisposables.add(ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                val bean = it.data
                                App.isVip = bean.isvip   //是否vip
                                App.vip_type = bean.vip_type  //vip类型，0按次，1按日期
                                App.getApp().setUserId(bean.user_id)
                                App.vip_times = bean.vip_times //vip剩余次数，vip_type为0有效
                                App.free_times = bean.free_times //免费转换次数
                                App.name = bean.nickname
                                App.head = bean.avatar
                                App.mobile = bean.mobile
                                // Only isVip is persisted to spUtils; the other values live in
                                // App's static fields.
                                spUtils.put("isVip", App.isVip)
                                if (bean.isvip == "1") {
                                    if (bean.vip != null) {
                                        val pa = bean.vip.package_auth
                                        if (pa != null) {
                                            // Each package_auth value is parsed with toInt and
                                            // replaces the matching App limit; when vip or
                                            // package_auth is null the previous limits stay.
                                            App.Viplimit = pa.file_maxsize.toInt() // 最大转换文件
                                            App.VipDayCiShu = pa.file_limit_num.toInt() // 总转换次数，0为不限制
                                            App.VipShuiYin = pa.have_watermark.toInt() // 是否有水印
                                            App.VipHeBing = pa.table_merge.toInt() // 表格合并
                                            App.VipPiLiang = pa.batch_process.toInt() // 批量转换
                                        }

                                    }
                                    //vip
                                    if (bean.vip != null && App.vip_type == "1") {
                                        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime holds seconds, so it is multiplied by 1000 for
                                        // millis2String and printed as yyyy-MM-dd inside an HTML
                                        // font tag.
                                        val time = TimeUtils.millis2String(bean.vip.exptime.toLong() * 1000, format)
                                        App.vipTime = bean.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + time + "到期</font>"
                                    } else {
                                        // Any other VIP sees the remaining vip_times count instead
                                        // of a date.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    // Viplimit is in megabytes: a limit of 100 allows up to
                                    // 104,857,600 bytes before showSizeHintDialog2 stops the flow.
                                    if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024L * 1024) {
                                        showSizeHintDialog2()
                                        return@doOnNext
                                    }

                                    // A VipDayCiShu of 0 means no cap, so the count check in
                                    // getFileCount2 is skipped.
                                    if (App.VipDayCiShu == 0) {
                                        showDialog()
                                        getService()
                                    } else {
                                        showDialog()
                                        getFileCount2()
                                    }
                                } else {
                                    //非vip
                                    if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= 0) {
                                        //有次数，且没有文件数
                                        if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                            // A non-VIP converts while the stored usercishu
                                            // counter is below App.usercishu and no free-file
                                            // count remains; otherwise the VIP prompt is shown. In
                                            // both cases the size check against App.userlimit runs
                                            // first.
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showDialog()
                                        getService()
                                    } else {
                                        if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }

                        } else if (it.code == 401) {
                            //检查游客剩余次数
                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                //没有转转用完
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    // A 401 is handled as a guest, with the same counter and
                                    // limits as the ok button's logged-out branch.
                                    showSizeHintDialog()
                                    return@doOnNext
                                }
                                showDialog()
                                getService()

                            } else {
                                YouMengManager.getInstance().sendVipHint(this, type)
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                    return@doOnNext
                                }
                                showVipHintDialog(type)
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .onErrorReturn {
                    // Swaps an error for an empty MyBean after doOnError has reported it, so the
                    // stream ends without reaching doOnNext.
                    MyBean()
                }
                .subscribe())

    }

    /**
     * Hides the hint while the address request runs and shows it again on every failure branch;
     * only code 1 with data goes on to the upload dialog.
     */
    fun getService() {
        activity_pdf_split_hint.visibility = View.GONE
        mDisposables.add(ApiManage.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // The address bean is passed both as is and through
                                // getRequestBody, together with "/pdf/split", the title and type.
                                UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, it, activity_pdf_split_hint, title, getRequestBody(it), "/pdf/split", type)
                            } else {
                                activity_pdf_split_hint.visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            activity_pdf_split_hint.visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        activity_pdf_split_hint.visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    activity_pdf_split_hint.visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .onErrorReturn {
                    ServiceAddressBean()
                }
                .subscribe())
    }

    /**
     * Assembles the multipart upload form: credentials from the address bean, a random file key,
     * the page choice, the password and the file itself.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var str = ""
        val random = SecureRandom()
        // 20 random digits from SecureRandom are hashed with MD5, giving a 32-character hex
        // file_key.
        for (i in 0 until 20) {
            str += random.nextInt(10).toString()
        }

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM) //设置表单类型
        builder.addFormDataPart("userid", mApp.userId_2) //用户id
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(str))
        // page_type changes when a row in the page-mode list is tapped. Until then it is "all",
        // matching row 0, which starts out checked.
        builder.addFormDataPart("page_type", page_type)
        // page_value carries the typed range only in "appoint" mode; in "all" mode it is sent
        // empty, so the field is always present.
        if (page_type == "appoint"){
            builder.addFormDataPart("page_value", activity_pdf_split_yemaedit.text.toString())
        }else{
            builder.addFormDataPart("page_value", "")
        }
        builder.addFormDataPart("password", pwd)
        //上传文件
        val file = File(mBean?.path)
        val type = MediaType.parse("application/octet-stream")
        val body = RequestBody.create(type, file)
        builder.addFormDataPart("file", file.name, body)

        return builder.build()
    }
}
