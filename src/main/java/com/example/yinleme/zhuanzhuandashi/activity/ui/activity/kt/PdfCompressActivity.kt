/*
 * Shows the details of one file passed in through the intent as JSON and lets the user pick a
 * compression quality. On confirm, it decides whether the file may be uploaded, based on login
 * state, VIP data, usage counts held in App and shared preferences, and the file size. The
 * decision runs through chained network calls: getFileCount for one channel, getInfor for users
 * with a token, getFileCount2 for VIP accounts with a daily limit, and finally getService.
 * getService hands the body from getRequestBody and the path from getEndPath to
 * UpSingleFileManager. The title field, set in onCreate, selects the preview, the endpoint and the
 * form fields, and every subscription lands in mDisposables, which onDestroy disposes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Hosts the compression screen; the confirm button starts a chain of requests that each dismiss
 * the progress dialog before either showing a hint dialog or starting the next request.
 */
class PdfCompressActivity : BaseActivity<BasePresent>() {

    /**
     * Parsed in onCreate from the "data" extra; its path and size drive the preview, every size
     * check and the uploaded file.
     */
    var mBean: FileInForBean? = null
    /**
     * Compared by exact string in onCreate, getEndPath and getRequestBody, so a title that matches
     * none of the labels gets an empty endpoint and no quality field.
     */
    var title: String = ""
    var pwd: String = ""
    /**
     * Quality percentage kept as a string because it is sent unchanged as the data_quality form
     * value; stays "70" until the seek bar reports a change.
     */
    var size = "70"
    var type: String = ""
    /**
     * Collects every request subscription so onDestroy can cancel callbacks that would otherwise
     * touch dialogs after the screen is gone.
     */
    val mDisposables = CompositeDisposable()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_compress)
        val layoutStatusHeight = findViewById<View>(R.id.layout_status_height)
        val layoutParams = layoutStatusHeight.layoutParams
        // Sizes the spacer view to the status bar height so the content starts below it.
        layoutParams.height = MyUtils.getStatusBarHeight(this@PdfCompressActivity)
        val dataBean = intent.getStringExtra("data")
        val gson = Gson()
        mBean = gson.fromJson(dataBean, FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")

        val fileName = findViewById<TextView>(R.id.activity_pdf_compress_name)
        // Names longer than 16 characters are cut to their first 16 plus "...", so a 20-character
        // name shows 16 characters and the ellipsis.
        fileName.text = if (mBean?.name?.length!! > 16) mBean?.name?.substring(0, 16) + "..." else mBean?.name

        val fileSize = findViewById<TextView>(R.id.activity_pdf_compress_size)
        // Displays the byte count from the bean, formatted by MyUtils.
        fileSize.text = MyUtils.FormetFileSize(mBean?.size!!)

        val activityTitle = findViewById<TextView>(R.id.activity_pdf_compress_title)
        activityTitle.text = title

        // For "图片压缩" the file itself is loaded as the preview in the second image view; any other
        // title shows a type icon chosen from the file's extension.
        if (title == "图片压缩") {
            findViewById<ImageView>(R.id.activity_pdf_compress_image).visibility = android.view.View.GONE
            findViewById<ImageView>(R.id.activity_pdf_compress_image2).visibility = android.view.View.VISIBLE
            ImageLoadUtils.loadImage(mBean?.path, findViewById<ImageView>(R.id.activity_pdf_compress_image2), R.drawable.image_default)
        } else {
            val imageView = findViewById<ImageView>(R.id.activity_pdf_compress_image)
            val mFilesImageManager = FilesImageManager.getInstance()
            val icon = mFilesImageManager.getFileImage(this@PdfCompressActivity, MyUtils.getFileType(mBean?.path), 2)
            ImageLoadUtils.loadImage(icon, imageView, R.drawable.image_default)
        }

        findViewById<ImageView>(R.id.activity_pdf_compress_back).setOnClickListener {
            finish()
        }

        // For "视频压缩" the pdfselect layout is hidden; getRequestBody sends no quality field for
        // this title either.
        if (title == "视频压缩") {
            findViewById<LinearLayout>(R.id.activity_pdf_compress_pdfselect).visibility = android.view.View.GONE
        }

        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // The raw progress becomes the quality value, so progress 45 sends "45" and shows
                // "45%".
                size = p1.toString()
                findViewById<TextView>(R.id.activity_pdf_compress_number).text = "${size}%"
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        // Reports which file type was opened, using the type extra.
        YouMengManager.getInstance().sendFileDetails(this@PdfCompressActivity, type)

        findViewById<TextView>(R.id.activity_pdf_compress_ok).setOnClickListener {
            // When App.mianfeiwenjian is 0 on this channel, the count is fetched again with "2" so
            // that getFileCount itself continues the same decision once the number is stored.
            if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
                showDialog()
                getFileCount("2")
            } else {
                // A non-empty token means a logged-in user, whose VIP and count rules are loaded
                // by getInfor.
                if (mApp.token.isNotEmpty()) {
                    showDialog()
                    getInfor()
                } else {
                    // Guests may upload while the stored "youkecishu" count is below
                    // App.youkecishu and App.mianfeiwenjian is not positive, within App.youkelimit
                    // megabytes; for example, a limit of 10 allows up to 10,485,760 bytes.
                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        } else {
                            showDialog()
                            getService()
                        }
                    } else {
                        // Any other guest case records the VIP hint event; a file over the size
                        // limit gets the size hint instead of the VIP dialog.
                        YouMengManager.getInstance().sendVipHint(this@PdfCompressActivity, type)
                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        } else {
                            showVipHintDialog(type)
                        }
                    }
                }
            }
        }

        // On opening, the same channel condition fetches the count with "1", which only stores it,
        // so the later click can read App.mianfeiwenjian.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
            getFileCount("1")
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears upload and download manager state so the next screen does not reuse this file's
        // transfer data.
        UpSingleFileManager.getInstance().cleanData()
        File(FileDownloadUtils.getTempPath("")).delete()
        DownLoadManager.getInstance().clearDown()
        mDisposables.dispose()
    }

    /**
     * mType "2" continues to the upload decision after the count is stored, or toasts why it
     * cannot, and any other value only stores it.
     */
    fun getFileCount(mType: String) {
        val myApi: MyApi = ApiManage.getApi()
        // On code 1 the server's data becomes App.mianfeiwenjian, which the guest rule below reads
        // immediately after it is assigned.
        mDisposables.add(myApi.getCount(mApp.imei, "0", "1", "").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(object : Consumer<FileCountBean> {
                @Throws(Exception::class)
                override fun accept(fileCountBean: FileCountBean?) {
                    // Dismisses first, because the "2" path opened a progress dialog before
                    // calling; each branch below opens a new dialog if it starts another request.
                    dismissDialog()
                    if (fileCountBean != null) {
                        if (fileCountBean.code == 1) {
                            App.mianfeiwenjian = fileCountBean.data
                            if (mType == "2") {
                                if (mApp.token.isNotEmpty()) {
                                    showDialog()
                                    getInfor()
                                } else {
                                    // Repeats the guest rule from the click handler, now using the
                                    // freshly stored App.mianfeiwenjian.
                                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        } else {
                                            showDialog()
                                            getService()
                                        }
                                    } else {
                                        YouMengManager.getInstance().sendVipHint(this@PdfCompressActivity, type)
                                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        } else {
                                            showVipHintDialog(type)
                                        }
                                    }
                                }
                            }
                        } else if (mType == "2") {
                            MyToastUtils.showToast(fileCountBean.msg)
                        }
                    }
                }
            }).doOnError(object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(throwable: Throwable?) {
                    dismissDialog()
                    // Failures are shown only when the user is waiting on the "2" path.
                    if (mType == "2") MyToastUtils.showToast("服务异常!")
                }
            }).subscribe({}, {}))
    }

    /**
     * Checks the daily VIP count: the upload proceeds only while data is below App.VipDayCiShu, so
     * with a limit of 5, a count of 4 continues and 5 shows the number hint.
     */
    fun getFileCount2() {
        val myApi: MyApi = ApiManage.getApi()
        // Sends different query arguments than getFileCount, and reads data as a count to compare
        // rather than storing it.
        mDisposables.add(myApi.getCount(mApp.imei, "0", "0", "1").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(object : Consumer<FileCountBean> {
                @Throws(Exception::class)
                override fun accept(fileCountBean: FileCountBean?) {
                    dismissDialog()
                    if (fileCountBean != null) {
                        if (fileCountBean.code == 1) {
                            if (fileCountBean.data < App.VipDayCiShu)
                            {
                                showDialog()
                                getService()
                            }
                            else
                            {
                                showNumberHintDialog()
                            }
                        } else {
                            MyToastUtils.showToast(fileCountBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            }).doOnError(object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(throwable: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe({}, {}))
    }

    /**
     * Loads the profile with the token and copies it into App's static fields, then applies the
     * VIP, user or guest limits before calling getService or getFileCount2.
     */
    fun getInfor() {
        val myApi: MyApi = ApiManage.getApi()
        mDisposables.add(myApi.getMy(mApp.token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(object : Consumer<MyBean> {
                @Throws(Exception::class)
                override fun accept(myBean: MyBean?) {
                    dismissDialog()
                    if (myBean != null) {
                        if (myBean.code == 1) {
                            if (myBean.data != null) {
                                val data = myBean.data
                                App.isVip = data.isvip
                                App.vip_type = data.vip_type
                                App.getApp().userId = data.user_id
                                App.vip_times = data.vip_times
                                App.free_times = data.free_times
                                App.name = data.nickname
                                App.head = data.avatar
                                App.mobile = data.mobile
                                // Persists the VIP flag so it is available without a new request.
                                spUtils.put("isVip",App.isVip)
                                if (data.isvip == "1") {
                                    if(data.vip != null){
                                        if(data.vip.package_auth != null){
                                            // The package limits arrive as strings and are parsed
                                            // with toInt: the megabyte cap, daily count,
                                            // watermark, merge and batch flags.
                                            App.Viplimit = data.vip.package_auth.file_maxsize.toInt()
                                            App.VipDayCiShu = data.vip.package_auth.file_limit_num.toInt()
                                            App.VipShuiYin = data.vip.package_auth.have_watermark.toInt()
                                            App.VipHeBing = data.vip.package_auth.table_merge.toInt()
                                            App.VipPiLiang = data.vip.package_auth.batch_process.toInt()
                                        }
                                    }
                                    // Type "1" accounts show an expiry date; exptime is in
                                    // seconds, so it is multiplied by 1000 for millis2String.
                                    // Other accounts show the remaining vip_times instead.
                                    if(data.vip != null && App.vip_type == "1"){
                                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                        val exptime = TimeUtils.millis2String(data.vip.exptime.toLong() * 1000, simpleDateFormat)
                                        App.vipTime = data.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">${exptime}到期</font>"
                                    }else{
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }
                                    // The 1024L factor keeps this product in Long arithmetic when
                                    // converting App.Viplimit megabytes to bytes.
                                    if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024L * 1024) {
                                        showSizeHintDialog2()
                                    } else {
                                        // A daily limit of 0 skips the count check and goes
                                        // straight to the server address; any other value checks
                                        // usage first through getFileCount2.
                                        if(App.VipDayCiShu == 0)
                                        {
                                            showDialog()
                                            getService()
                                        }else{
                                            showDialog()
                                            getFileCount2()
                                        }
                                    }
                                } else {
                                    // Non-VIP users follow the same shape as guests but with the
                                    // "usercishu" preference, App.usercishu and App.userlimit.
                                    if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= 0) {
                                        if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        } else {
                                            showDialog()
                                            getService()
                                        }
                                    } else {
                                        if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                        } else {
                                            showVipHintDialog(type)
                                        }
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else if (myBean.code == 401) {
                            // Same checks as the guest branch of the click handler.
                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                } else {
                                    showDialog()
                                    getService()
                                }
                            } else {
                                YouMengManager.getInstance().sendVipHint(this@PdfCompressActivity, type)
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                } else {
                                    showVipHintDialog(type)
                                }
                            }
                        } else {
                            MyToastUtils.showToast(myBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
            }).doOnError(object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(throwable: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }).subscribe({}, {}))
    }

    /**
     * Fetches the upload server address and, when data is present, opens the upload dialog with
     * the request body and endpoint built at this moment.
     */
    fun getService() {
        val myApi: MyApi = ApiManage.getApi()
        mDisposables.add(myApi.getServiceAddress().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(object : Consumer<ServiceAddressBean> {
                @Throws(Exception::class)
                override fun accept(serviceAddressBean: ServiceAddressBean?) {
                    dismissDialog()
                    if (serviceAddressBean != null) {
                        if (serviceAddressBean.code == 1) {
                            if (serviceAddressBean.data != null) {
                                val mUpSingleFileManager = UpSingleFileManager.getInstance()
                                mUpSingleFileManager.showFileUpDialog(
                                    this@PdfCompressActivity,
                                    mBean,
                                    serviceAddressBean,
                                    null,
                                    title,
                                    getRequestBody(serviceAddressBean),
                                    getEndPath(),
                                    type
                                )
                            } else {
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            MyToastUtils.showToast(serviceAddressBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            }).doOnError(object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(throwable: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe({}, {}))
    }

    /**
     * Maps each of the five compression titles to its server path; an unmatched title gets an
     * empty path.
     */
    fun getEndPath(): String {
        when (title) {
            "视频压缩" -> {
                return "/doc/videocompress"
            }
            "图片压缩" -> {
                return "/img/compress"
            }
            "PPT压缩" -> {
                return "/doc/pptcompress"
            }
            "PDF压缩" -> {
                return "/pdf/compress"
            }
            "Word压缩" -> {
                return "/doc/wordcompress"
            }
            else -> {
                return ""
            }
        }
    }

    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        // 20 random digits, sent MD5-hashed as the upload's file_key
        val random = SecureRandom()
        val code = StringBuilder()
        for (i in 0..19) {
            code.append(random.nextInt(10))
        }

        // Fields sent for every title: the user id, plus the secret and server id from the address
        // response.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("userid", mApp.userId)
            .addFormDataPart("AppSecret", bean.data.appSecret)
            .addFormDataPart("serverid", bean.data.serverid)
            .addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(code.toString()))
        // Quality is sent for PDF, image, Word and PPT; only PDF also sends the password from the
        // intent; video adds nothing.
        when (title) {
            "PDF压缩" -> {
                builder.addFormDataPart("data_quality", size)
                    .addFormDataPart("password", pwd)
            }
            "图片压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "Word压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "PPT压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "视频压缩" -> {

            }
        }
        // The file part is added last, read from the bean's path and sent as octet-stream under
        // the file's own name.
        val file = File(mBean?.path)
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.getName(), body)
        return builder.build()
    }
}
