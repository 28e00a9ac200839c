/*
 * Conversion screen for many types. It reads the file bean, title, password and type from the
 * intent, shows the file, and runs a quota chain when the confirm button is tapped. The chain runs
 * getFileCount, on one channel while the free-file count is 0, then panDuan, then getInfor for
 * logged-in users or check for guests, then getService. getService hands the server address,
 * getRequestBody and getEndPath to UpSingleFileManager. Membership values fetched in getInfor are
 * written into App's static fields. onDestroy resets the upload manager, the downloader temp path
 * and pending downloads.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 通用转换页：PDF转Word/Excel/PPT/Html/TXT/CAD、PDF解密、Word/Excel/PPT/WPS/TXT/XPS/CAD转PDF、CAD转DWF、电子书转换。
 * 按 type 选服务端路径，上传、轮询和下载交给 UpSingleFileManager
 */
class PdfToWordActivity : BaseActivity<BasePresent>() {

    /**
     * Parsed from the "data" JSON extra. name, size and path must be present, since onCreate
     * dereferences them with !!.
     */
    var mBean: FileInForBean? = null
    var title = ""
    var pwd = ""
    var type = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_word)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // The caller must supply "title", "password" and "type"; these non-null fields cannot take
        // a missing extra.
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")

        // Names longer than 16 characters are cut to their first 16 plus "...", so a 20-character
        // name loses its last 4.
        findViewById<TextView>(R.id.activity_pdf_to_word_name).text =
            if (mBean?.name!!.length > 16) mBean?.name?.substring(0, 16) + "..." else mBean?.name
        findViewById<TextView>(R.id.activity_pdf_to_word_size).text = MyUtils.FormetFileSize(mBean?.size!!)
        findViewById<TextView>(R.id.activity_pdf_to_word_title).text = title
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.path), 2),
            findViewById<ImageView>(R.id.activity_pdf_to_word_image), R.drawable.image_default)
        findViewById<ImageView>(R.id.activity_pdf_to_word_back).setOnClickListener { finish() }

        val hint = findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        hint.setOnClickListener {
            // This view is handed to UpSingleFileManager in getService; a tap does something only
            // while its text contains 联系客服.
            if (hint.text.toString().contains("联系客服")) {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }

        YouMengManager.getInstance().sendFileDetails(this, type)

        findViewById<TextView>(R.id.activity_pdf_to_word_ok).setOnClickListener {
            // On that one channel, while the free-file count is still 0, the count is fetched
            // first in mode "2", which continues into panDuan; otherwise the checks start right
            // away.
            if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
                showDialog()
                getFileCount("2")
            } else {
                panDuan()
            }
        }

        // Prefetch in mode "1" only stores the count, so a later tap can skip the fetch if it came
        // back non-zero.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
            getFileCount("1")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the upload manager, deletes the downloader's temp path for an empty name, then
        // clears pending downloads, so the next conversion page starts without this file's state.
        UpSingleFileManager.getInstance().cleanData()
        File(FileDownloadUtils.getTempPath("")).delete()
        DownLoadManager.getInstance().clearDown()
    }

    /**
     * 登录了先取会员信息，没登录按游客的次数和大小
     */
    fun panDuan() {
        // A non-empty token means logged in. Guests compare the local "youkecishu" counter with
        // App.youkecishu and use the guest size limit.
        if (mApp.token.isNotEmpty()) {
            showDialog()
            getInfor()
        } else {
            // With a stored count of 0 and App.youkecishu at 1, free is true; once the stored
            // count reaches 1, free is false and the member hint shows.
            check(spUtils.getInt("youkecishu", 0) < App.youkecishu, App.youkelimit)
        }
    }

    /**
     * 非会员：超过 limit(M) 提示大小，还有免费次数就转换，否则提示开会员
     */
    fun check(free: Boolean, limit: Int) {
        // limit is in megabytes, so the guest default of 5 gives 5 * 1024 * 1024 = 5242880 bytes.
        // Larger files get the size hint before any quota check.
        if (FileUtils.getFileLength(mBean?.path) > limit * 1024 * 1024) {
            showSizeHintDialog()
        } else if (free && App.mianfeiwenjian <= 0) {
            showDialog()
            getService()
        } else {
            YouMengManager.getInstance().sendVipHint(this, type)
            showVipHintDialog(type)
        }
    }

    /**
     * mType "2" 取到免费文件数后继续判断，其他只保存
     */
    fun getFileCount(mType: String) {
        // Sends the device id with three fixed flag strings; on code 1 the returned data becomes
        // App.mianfeiwenjian. An error only closes the dialog.
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                if (it.code == 1) {
                    App.mianfeiwenjian = it.data
                    if (mType == "2") {
                        // panDuan runs only after the count is stored, so check sees the fresh
                        // value.
                        panDuan()
                    }
                }
            }, { dismissDialog() })
    }

    /**
     * 会员今天已转换的次数，少于 App.VipDayCiShu 才转换
     */
    fun getFileCount2() {
        // Same endpoint with different flags. data is compared with the daily limit: with a limit
        // of 10, 9 used lets this one through and 10 used shows the count hint.
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                if (it.code != 1) {
                    MyToastUtils.showToast(it.msg)
                } else if (it.data < App.VipDayCiShu) {
                    showDialog()
                    getService()
                } else {
                    showNumberHintDialog()
                }
            }, {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /**
     * 取会员信息存到 App，会员按 Viplimit 和每日次数，非会员按 userlimit 和 usercishu，401 按游客
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                val data = it.data
                // A 401 falls back to the guest counter and guest size limit.
                if (it.code == 401) {
                    check(spUtils.getInt("youkecishu", 0) < App.youkecishu, App.youkelimit)
                } else if (it.code != 1) {
                    MyToastUtils.showToast(it.msg)
                } else if (data == null) {
                    MyToastUtils.showToast("获取我的信息失败!")
                } else {
                    // The values are copied into App's static fields and the "isVip" preference
                    // before any decision, so code reading App afterwards sees them.
                    App.isVip = data.isvip
                    App.vip_type = data.vip_type
                    App.vip_times = data.vip_times
                    App.free_times = data.free_times
                    App.getApp().userId = data.user_id
                    App.name = data.nickname
                    App.head = data.avatar
                    App.mobile = data.mobile
                    spUtils.put("isVip", App.isVip)
                    if (data.isvip == "1") {
                        val auth = data.vip?.package_auth
                        // Without package_auth, the limits App already holds stay in force.
                        if (auth != null) {
                            App.Viplimit = auth.file_maxsize.toInt()
                            App.VipDayCiShu = auth.file_limit_num.toInt()
                            App.VipShuiYin = auth.have_watermark.toInt()
                            App.VipHeBing = auth.table_merge.toInt()
                            App.VipPiLiang = auth.batch_process.toInt()
                        }
                        // vip_type "1" shows an expiry date derived from exptime in seconds; any
                        // other member type shows the remaining count.
                        if (data.vip != null && App.vip_type == "1") {
                            val date = TimeUtils.millis2String(data.vip.exptime.toLong() * 1000, SimpleDateFormat("yyyy-MM-dd"))
                            App.vipTime = data.vip.exptime
                            App.vipTimeText = "会员：<font color=\"#FB4F4B\">${date}到期</font>"
                        } else {
                            App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                        }
                        // 1024L keeps the product a Long; a Viplimit of 100 gives 104857600 bytes.
                        if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024L * 1024) {
                            showSizeHintDialog2()
                        } else {
                            showDialog()
                            // A daily limit of 0 skips the daily-count request and goes straight
                            // to the address fetch.
                            if (App.VipDayCiShu == 0) getService() else getFileCount2()
                        }
                    } else {
                        // Logged-in non-members use the "usercishu" counter, App.usercishu and
                        // userlimit.
                        check(spUtils.getInt("usercishu", 0) < App.usercishu, App.userlimit)
                    }
                }
            }, {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            })
    }

    /**
     * 取转换服务器地址，再交给上传弹框
     */
    fun getService() {
        // Each caller shows the loading dialog before this request, and both outcomes here close
        // it.
        ApiManage.getApi().serviceAddress.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                if (it.code != 1) {
                    MyToastUtils.showToast(it.msg)
                } else if (it.data == null) {
                    MyToastUtils.showToast("获取转换地址失败!")
                } else {
                    // The request body and end path are built at this moment, so they use the
                    // current pwd, userId_2 and type.
                    UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, it,
                        findViewById<TextView>(R.id.activity_pdf_to_word_hint), title, getRequestBody(it), getEndPath(), type)
                }
            }, {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /**
     * type 对应的服务端路径，不认识的返回 ""
     */
    fun getEndPath(): String {
        // For example, "pdfdecode" maps to "/pdf/pdfdecode"; an unknown type gives "", which is
        // passed on unchanged.
        return when (type) {
            "pdftoword" -> "/pdf/pdf2word"
            "pdftoexcel" -> "/pdf/pdf2excel"
            "pdftoppt" -> "/pdf/pdf2ppt"
            "pdftohtml" -> "/pdf/pdf2html"
            "pdftotxt" -> "/pdf/pdf2txt"
            "pdftocad" -> "/pdf/pdf2cad"
            "pdfdecode" -> "/pdf/pdfdecode"
            "wordtopdf" -> "/doc/word2pdf"
            "exceltopdf" -> "/doc/excel2pdf"
            "ppttopdf" -> "/doc/ppt2pdf"
            "wpstopdf" -> "/doc/wps2pdf"
            "txttopdf" -> "/doc/txt2pdf"
            "xpstopdf" -> "/doc/xps2pdf"
            "cadtopdf" -> "/cad/cad2pdf"
            "cadtodwf" -> "/cad/cad2dwf"
            "booktopdf" -> "/ebook/ebook2pdf"
            "booktotxt" -> "/ebook/ebook2txt"
            "booktoword" -> "/ebook/ebook2word"
            else -> ""
        }
    }

    /**
     * 公共字段，PDF 文件再加密码，最后是文件
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        // file_key is the MD5 hex of 20 random decimal digits, so each request gets a different
        // 32-character key.
        var str = ""
        for (i in 0..19) {
            str += (Math.random() * 10).toInt().toString()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("userid", mApp.userId_2)
            .addFormDataPart("AppSecret", bean.data.appSecret)
            .addFormDataPart("serverid", bean.data.serverid)
            .addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(str))
        // Only PDFs get the password field. The extension match ignores case, so "A.PDF" counts,
        // and an empty pwd is still sent.
        if (MyUtils.getFileType(mBean?.path).equals("pdf", true)) {
            builder.addFormDataPart("password", pwd)
        }
        val file = File(mBean?.path)
        // The file part comes last. OkHttp reads the file from disk when the body is written, so
        // the path must still exist at upload time.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }
}
