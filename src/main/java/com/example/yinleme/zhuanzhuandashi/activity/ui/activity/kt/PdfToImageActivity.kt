/*
 * Collects options for converting or rotating one chosen file, then sends it to a remote
 * conversion server. onCreate reads the file description, title, type and password from the
 * intent. The title alone decides which option sections show, which choice list fills the grid,
 * and later which form fields and endpoint path the upload uses. Radio groups write their choice
 * into string fields that getRequestBody reads at submit time. Tapping confirm runs a quota gate
 * (free-file count, login and VIP info, stored counters and size limits) that ends either in a
 * hint dialog or in getService, which fetches a server address and hands the built multipart body
 * to UpSingleFileManager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Screen state lives in mutable string fields written by listeners and read later by
 * getRequestBody, so a field's value at submit time is whatever the user last picked, or its
 * default.
 */
class PdfToImageActivity : BaseActivity<BasePresent>() {

    /**
     * Parsed from the "data" JSON extra in onCreate; the name, size and path it carries feed the
     * header views, every size-limit check and the uploaded file part.
     */
    var mBean: FileInForBean? = null
    /**
     * Display labels for the page-range grid; index i here pairs with index i in yemaCodeList, so
     * both lists must keep the same length and order.
     */
    var yemaTypeList = mutableListOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
    /**
     * Codes sent as page_type; "appoint" is the only value that makes getRequestBody send the page
     * edit text as page_value.
     */
    var yemaCodeList = mutableListOf("all", "odd", "even", "appoint")
    /**
     * Rotation labels shown in the grid instead of page ranges when the title is "PDF旋转"; they
     * pair by index with xuanzhuanCodeList.
     */
    var xuanzhuanTypeList = mutableListOf("顺时针90度", "逆时针90度", "180度")
    /**
     * Degree codes: clockwise 90 maps to "90", counter-clockwise 90 to "270", and half turn to
     * "180".
     */
    var xuanzhuanCodeList = mutableListOf("90", "270", "180")
    /**
     * Drives almost every branch: visible sections, grid contents, the endpoint from getEndPath
     * and the field set in getRequestBody.
     */
    var title = ""
    var pwd = ""
    /**
     * Default matches the first page-range item, which onCreate marks as checked, so an untouched
     * grid still sends "all".
     */
    var page_type = "all"
    /**
     * Not read by getRequestBody; page_value comes straight from the page edit text when page_type
     * is "appoint".
     */
    var page_value = ""
//    转换方式（0单页，1合并一列，2垂直方向合并）    默认为0
    //    merge_all
    var merge_all = "0"
//    压缩率
    //    data_quality
    var data_quality = "100"
//    转换格式
    //    data_format
    var geshi = "jpg"

    //data_format 旋转方向
    var data_format = "90"

    /**
     * Passed to YouMengManager calls and to the VIP hint dialog, and forwarded to
     * UpSingleFileManager with the upload.
     */
    var type = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, and the status-bar spacer is sized
        // to the bar height so content starts beneath it.
        setContentView(R.layout.activity_pdf_to_image)

        AndroidBug5497Workaround.assistActivity(this)

    //沉浸状态栏
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)

        // Every later read of mBean assumes this parse produced a bean with name, size and path
        // set; the `!!` on name and size throws if they are missing.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        type = intent.getStringExtra("type")
        pwd = intent.getStringExtra("password")

        // "PDF图片获取" hides the merge-mode and quality groups and shows the output-format group;
        // "PDF旋转" also hides format and the page edit text and relabels the grid heading for
        // direction. Other titles keep the layout defaults.
        if (title == "PDF图片获取") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.VISIBLE
        } else if (title == "PDF旋转") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.GONE
            findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_to_image_yema_title).text = "方向选择"
        }


        // Names longer than 16 characters are cut; a 20-character name shows its first 16
        // characters followed by "...".
        findViewById<TextView>(R.id.activity_pdf_to_image_name).text = if (mBean?.name!!.length > 16) {
            mBean?.name?.substring(0, 16) + "..."
        } else {
            mBean?.name
        }
        findViewById<TextView>(R.id.activity_pdf_to_image_size).text = MyUtils.FormetFileSize(mBean?.size!!)
        // The preview icon is chosen from the file type derived from the path, with image_default
        // as the placeholder.
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.path), 2), findViewById<ImageView>(R.id.activity_pdf_to_image_image), R.drawable.image_default)

        findViewById<TextView>(R.id.activity_pdf_to_image_title).text = title

        findViewById<ImageView>(R.id.activity_pdf_to_image_back).setOnClickListener { finish() }

        // Three columns with a 15dp divider between cells; the grid holds either three rotation
        // options or four page-range options.
        val manager = GridLayoutManager(this, 3)
        /**
         * 添加分割线，间距为15dp
         */
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).addItemDecoration(
                RecycleGridDivider(ConvertUtils.dp2px(15F)))
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).layoutManager = manager
        var list = ArrayList<GuGeTypeBean>()
        // Builds one GuGeTypeBean per label with its paired code, pre-checking only index 0 so the
        // initial selection matches the defaults data_format "90" and page_type "all".
        if (title == "PDF旋转") {
            //        data_format
            for (i in xuanzhuanTypeList.indices) {
                var bean = GuGeTypeBean()
                bean.name = xuanzhuanTypeList[i]
                bean.code = xuanzhuanCodeList[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                list.add(bean)
            }
        } else {
            //        页码
            for (i in yemaTypeList.indices) {
                var bean = GuGeTypeBean()
                bean.name = yemaTypeList[i]
                bean.code = yemaCodeList[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                list.add(bean)
            }
        }

        // The adapter gets this activity along with the list.
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).adapter = GuGeAdapter(this, list)


        // Quality maps high, medium and low to "100", "50" and "0"; sent only for the
        // document-to-image titles.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_zhiliang).setOnCheckedChangeListener { radioGroup, radioButtonId ->
            when (radioButtonId) {
                R.id.activity_pdf_to_image_gaozhiliang -> data_quality = "100"
                R.id.activity_pdf_to_image_zhongzhiliang -> data_quality = "50"
                R.id.activity_pdf_to_image_dizhixiang -> data_quality = "0"
            }
        }


        // Merge mode codes follow the field comment: "0" single pages, "1" and "2" the two merge
        // layouts.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_fangshi).setOnCheckedChangeListener { radioGroup, radioButtonId ->
            when (radioButtonId) {
                R.id.activity_pdf_to_image_yiye -> merge_all = "0"
                R.id.activity_pdf_to_image_hexiang -> merge_all = "1"
                R.id.activity_pdf_to_image_zongxiang -> merge_all = "2"
            }
        }


        // Only "PDF图片获取" sends geshi; the other image titles always send "jpg".
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_geshi).setOnCheckedChangeListener { radioGroup, radioButtonId ->
            when (radioButtonId) {
            //                转换格式
                R.id.activity_pdf_to_image_geshi_png -> geshi = "png"
                R.id.activity_pdf_to_image_geshi_jpg -> geshi = "jpg"
                R.id.activity_pdf_to_image_geshi_bmp -> geshi = "bmp"
            }
        }

        // Reported once per screen opening, before any submit attempt.
        YouMengManager.getInstance().sendFileDetails(this, type)

        // Gate order: when no free files are known and the app channel matches, the free count is
        // refreshed first via getFileCount("2"). Otherwise a logged-in user goes through getInfor.
        // A guest proceeds only while the stored guest use count is below App.youkecishu and no
        // free files remain; any other case leads to the VIP hint.
        findViewById<TextView>(R.id.activity_pdf_to_image_ok).setOnClickListener {
            if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
                showDialog()
                getFileCount("2")
            } else {
                if (mApp.token.isNotEmpty()) {
//            有登录
                    showDialog()
                    getInfor()
                } else {
//            没有登录
                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                        // Limits are in megabytes: with App.youkelimit = 10, files above 10 × 1024
                        // × 1024 = 10,485,760 bytes get the size hint instead of an upload.
                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        } else {
                            showDialog()
                            getService()
                        }
                    } else {
                        YouMengManager.getInstance().sendVipHint(this, type)
                        if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                        } else {
                            showVipHintDialog(type)
                        }
                    }
                }
            }
        }

        // The hint text is tappable only as a route to customer service, and only when its current
        // text contains "联系客服"; getService shows or hides this view around each attempt.
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_pdf_to_image_hint).text.toString().contains("联系客服")) {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }

        // Prefetch with mode "1" so App.mianfeiwenjian is filled before the first tap; that mode
        // only stores the count and shows nothing.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
            getFileCount("1")
        }
    }

    /**
     * mType "2" continues the submit flow after the count is stored, repeating the guest and login
     * branching from the click handler. Any other value only updates App.mianfeiwenjian. A failed
     * or non-1 response leaves the count unchanged; with "2" it is toasted.
     */
    fun getFileCount(mType: String) {
        // All results are handled inside doOnNext or doOnError on the main thread, and subscribe
        // gets empty handlers so an error does not surface as an unhandled exception.
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    // Dismisses the loading dialog that the click handler opened before calling
                    // this with mode "2".
                    dismissDialog()
                    if (it != null && it.code == 1) {
                        App.mianfeiwenjian = it.data
                        if (mType == "2") {
                            if (mApp.token.isNotEmpty()) {
//            有登录
                                showDialog()
                                getInfor()
                            } else {
//            没有登录
                                if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                    if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                        showSizeHintDialog()
                                    } else {
                                        showDialog()
                                        getService()
                                    }
                                } else {
                                    YouMengManager.getInstance().sendVipHint(this, type)
                                    if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                        showSizeHintDialog()
                                    } else {
                                        showVipHintDialog(type)
                                    }

                                }
                            }
                        }
                    } else if (mType == "2") {
                        MyToastUtils.showToast(it?.msg)
                    }

                }.doOnError {
                    dismissDialog()
                    if (mType == "2") MyToastUtils.showToast("服务异常!")
                }.subscribe({}, {})
    }


    /**
     * Asks for the count compared against the VIP daily limit; getInfor calls this only when
     * App.VipDayCiShu is non-zero. With App.VipDayCiShu = 5, a returned count of 4 proceeds to
     * getService, while 5 or more shows the number-limit dialog.
     */
    fun getFileCount2() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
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
                }.doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe({}, {})
    }


    /**
     * Refreshes the logged-in user's profile into App statics, then picks the next step. VIPs are
     * checked against package size and daily limits. Non-VIPs are checked against the stored user
     * counter and free-file count. A 401 reply falls back to the guest rules, as if not logged in.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {

                                // These App fields and the persisted "isVip" flag are overwritten
                                // on every submit, so other screens see the latest server values
                                // afterwards.
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.getApp().userId = it.data.user_id
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.mobile = it.data.mobile
                                spUtils.put("isVip", App.isVip)

                                if (it.data.isvip == "1") {
//                                    vip

                                    if (it.data.vip != null && it.data.vip.package_auth != null) {
                                        App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                                        App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                                        App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                                        App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                                        App.VipPiLiang = it.data.vip.package_auth.batch_process.toInt()
                                    }


                                    if (it.data.vip != null && App.vip_type == "1") {

                                        // exptime is in seconds, so it is multiplied by 1000 to
                                        // the milliseconds TimeUtils expects, then formatted as a
                                        // year-month-day string inside a colored HTML label.
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        val date = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, format)
                                        App.vipTime = it.data.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">${date}到期</font>"
                                    } else {
                                        // For non-time VIP types, or when vip is null, the label
                                        // shows remaining uses from vip_times instead of an
                                        // expiry.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }

                                    // Uses a Long multiplier, so App.Viplimit = 200 compares the
                                    // length against 209,715,200 bytes.
                                    if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024L * 1024) {
                                        showSizeHintDialog2()
                                    } else {
                                        // A daily limit of 0 skips the count request and goes
                                        // straight to getService; any other value is checked by
                                        // getFileCount2 first.
                                        if (App.VipDayCiShu == 0) {
                                            showDialog()
                                            getService()
                                        } else {
                                            showDialog()
                                            getFileCount2()
                                        }

                                    }

                                } else if (spUtils.getInt("usercishu", 0) >= App.usercishu || App.mianfeiwenjian > 0) {
                                    if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                        showSizeHintDialog()
                                    } else {
                                        showVipHintDialog(type)
                                    }

                                } else {
                                    if (FileUtils.getFileLength(mBean?.path) > App.userlimit * 1024 * 1024) {
                                        showSizeHintDialog()
                                    } else {
                                        showDialog()
                                        getService()
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else if (it.code == 401) {

                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                } else {
                                    showDialog()
                                    getService()
                                }
                            } else {
                                YouMengManager.getInstance().sendVipHint(this, type)
                                if (FileUtils.getFileLength(mBean?.path) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                } else {
                                    showVipHintDialog(type)
                                }

                            }

                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }.doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }.subscribe({}, {})
    }

    /**
     * The hint view is hidden while a request is in flight and shown again on every failure path,
     * so its customer-service tap stays reachable after an error.
     */
    fun getService() {
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.GONE
        ApiManage.getApi().serviceAddress.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // getRequestBody and getEndPath run here, before the dialog opens,
                                // so the options and page text in effect at this moment are what
                                // gets uploaded.
                                UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, it, findViewById<TextView>(R.id.activity_pdf_to_image_hint), title, getRequestBody(it), getEndPath(), type)
                            } else {
                                findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }.doOnError {
                    findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe({}, {})
    }


    /**
     * Maps each supported title to its server path; any other title yields an empty path.
     */
    fun getEndPath(): String {
        return when (title) {
            "PDF转图片" -> "/doc/pdf2img"

            "PPT转图片" -> "/doc/ppt2img"

            "Word转图片" -> "/doc/word2img"

            "PDF图片获取" -> "/pdf/extractimage"

            "PDF旋转" -> "/pdf/pdfrotate"

            "Excel转图片" -> "/doc/excel2img"
            else -> ""
        }
    }

    /**
     * Builds the form fields in a fixed order: user id, the server's AppSecret and serverid from
     * bean.data, a random file_key, the title-specific options, and finally the file itself.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var str = ""
        // Twenty random decimal digits are concatenated and hashed, so file_key is a 32-character
        // MD5 hex string that differs on each call.
        for (i in 0..19) {
            str += (Math.random() * 10).toInt().toString()
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.userId_2)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(str))
        // Titles outside this when add no option fields; the request then carries only the common
        // fields and the file.
        when (title) {
            "PDF转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
//        页码
                builder.addFormDataPart("page_type", page_type)
                // Only "appoint" sends the typed page text; every other page_type sends an empty
                // page_value so the field is always present.
                if (page_type == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality", data_quality)
                // Only the PDF-based titles send the password from the intent; the PPT, Word and
                // Excel branches leave it out.
                builder.addFormDataPart("password", pwd)
            }
            "PPT转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
//        页码
                builder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality", data_quality)
            }
            "Word转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
//        页码
                builder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality", data_quality)
            }
            "PDF图片获取" -> {
                builder.addFormDataPart("data_format", geshi)
                builder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("password", pwd)
            }
            "PDF旋转" -> {
                // For rotation the data_format field carries the degree code rather than an image
                // format.
                builder.addFormDataPart("data_format", data_format)//方向
                builder.addFormDataPart("password", pwd)
            }
            "Excel转图片" -> {
                builder.addFormDataPart("data_format", "jpg")

                builder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality", data_quality)
            }
        }


        // The whole file at mBean's path is streamed as application/octet-stream under the part
        // name "file", using the file's own name.
        val file = File(mBean?.path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, requestBody)
        return builder.build()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared upload manager's state when this screen is destroyed, since it is a
        // singleton that outlives the activity.
        UpSingleFileManager.getInstance().cleanData()
    }

}
