/*
 * Lets the user pick conversion options for one CAD file and then submits the file to a conversion
 * server. onCreate reads the file description and screen title from the intent and, depending on
 * the title, fills grids of single-select options whose clicks write into the option fields.
 * Tapping the confirm button runs gating checks on free-file count, login state, VIP profile,
 * daily usage and file size through getFileCount, getInfor and getFileCount2, which end either in
 * a hint dialog or in getService. getService fetches a server address and hands it to
 * UpSingleFileManager, along with the multipart body from getRequestBody and the path from
 * getEndPath; onDestroy clears that manager's state.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_cad_to_image.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Screen for two conversions chosen by the "title" extra: one matched by getEndPath to
 * /cad/cad2img, with format, color, background and quality grids, and one matched to /cad/cad2ver,
 * with format and version grids. The selections live in plain string fields until getRequestBody
 * reads them.
 */
class CadToImageActivity : BaseActivity<BasePresent>() {
    /**
     * The file being converted, parsed from the "data" JSON extra; its path, name and size are
     * used with !! or ?. throughout, so onCreate expects a non-null bean with a non-null name and
     * size.
     */
    var mBean: FileInForBean? = null
    /**
     * Adapter of the version grid, kept as a field so the format grid's click handler can swap its
     * rows with setNewData.
     */
    var mAdapter: BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>? = null


    /**
     * Each *TypeList holds display labels and the matching *CodeList holds the value sent to the
     * server at the same index, so the two lists of a pair must stay the same length and order.
     */
    var shuchuTypeList: MutableList<String> = mutableListOf("JPG", "BMP", "JPEG", "PNG", "WMF", "TIF", "EMF", "GIF")
    var shuchuCodeList: MutableList<String> = mutableListOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf", "gif")

    var shuchu2TypeList: MutableList<String> = mutableListOf("DWG", "DXF")
    var shuchu2CodeList: MutableList<String> = mutableListOf("dwg", "dxf")

    var secaiTypeList: MutableList<String> = mutableListOf("彩色", "黑白")
    var secaiCodeList: MutableList<String> = mutableListOf("1", "0")

    var beijingTypeList: MutableList<String> = mutableListOf("白色", "黑色", "自定义颜色")
    var beijingCodeList: MutableList<String> = mutableListOf("#FFFFFF", "#000000", "-1")

    var zhiliangTypeList: MutableList<String> = mutableListOf("高质量", "中质量", "低质量")
    var zhiliangCodeList: MutableList<String> = mutableListOf("100", "50", "0")

    var banbenTypeList1: MutableList<String> = mutableListOf("2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
    var banbenCodeList1: MutableList<String> = mutableListOf("0", "1", "2", "3", "4", "5", "6", "7")

    /**
     * Version list shown when the second output format is selected; it extends banbenTypeList1
     * with four more entries.
     */
    var banbenTypeList2: MutableList<String> = mutableListOf("2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9",  "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5")
    /**
     * From index 8 on, codes are not the index: index 8 sends "9" and index 9 sends "8", so the
     * code must always be taken from this list, never derived from the position.
     */
    var banbenCodeList2: MutableList<String> = mutableListOf("0", "1", "2", "3", "4", "5", "6", "7", "9", "8", "10", "11")

    /**
     * The setter is emitted to JVM callers as setTitle(String), an overload beside Activity's
     * setTitle(CharSequence); Kotlin code here still reads and writes title_2 directly.
     */
    @set:JvmName("setTitle")
    var title_2 = ""
    /**
     * Password extra from the launching intent.
     */
    var pwd = ""




    var data_format: String = "jpg"     // 输出格式：jpg / bmp / jpeg / png / wmf / tif / emf / gif
    var color_type: String = "1"   // 颜色方案：1 彩色，0 黑白
    /**
     * When this holds "-1", getRequestBody sends the text of the custom color edit box instead of
     * this value.
     */
    var color_value: String = "#FFFFFF"     // 背景色值
    var data_quality: String = "100"    // 质量：0 低，50 中，100 高
    /**
     * Must match the checked entry of the version grid; UpDataList resets that entry to index 0
     * and the format click handler resets this to list[0].code to stay in step.
     */
    var data_version: String = "0"    // CAD 版本代码，取自 banbenCodeList1 / banbenCodeList2


    /**
     * Rows currently shown by mAdapter; it references either the DWG or the DXF version list
     * itself, so clearing checks through it changes the beans those lists hold.
     */
    var list: List<GuGeTypeBean> = ArrayList()

    /**
     * Tag from the "type" extra, passed on to YouMengManager calls, showVipHintDialog and the
     * upload dialog.
     */
    var type = ""
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_to_image)
        AndroidBug5497Workaround.assistActivity(this)

        // Sizes the status-bar spacer view to the device's status bar height.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // getStringExtra returns null for a missing extra, and the String fields below are
        // non-null, so every launcher must supply "data", "title", "password" and "type".
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title_2 = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        // Names over 16 characters are cut to the first 16 plus "...", e.g. a 20-character name
        // shows 16 characters and an ellipsis; shorter names show unchanged.
        activity_cadtoimage_name.text = if (mBean?.getName()!!.length > 16) mBean?.getName()?.substring(0, 16) + "..." else {
            mBean?.getName()
        }
        activity_cadtoimage_size.text = MyUtils.FormetFileSize(mBean?.getSize()!!)
        // The preview icon is chosen by file type derived from the path, with image_default as the
        // fallback drawable.
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.getPath()), 2), activity_cadtoimage_image, R.drawable.image_default)
        activity_cadtoimage_title.text = title_2
        activity_cadtoimage_back.setOnClickListener {
            finish()
        }
        YouMengManager.getInstance().sendFileDetails(this,type)

        // Any title other than this one falls into the version-conversion layout, and getEndPath
        // returns "" for titles matching neither case.
        if (title_2 == "CAD转图片") {

            val gridManager1 = GridLayoutManager(this, 4)
            val gridManager2 = GridLayoutManager(this, 4)
            val gridManager3 = GridLayoutManager(this, 3)
            val gridManager4 = GridLayoutManager(this, 4)
            // Spacing decoration is added only to the format grid in this branch and only to the
            // version grid in the other.
            activity_cadtoimage_geshi_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f)))
            activity_cadtoimage_geshi_rv.layoutManager = gridManager1
            activity_cadtoimage_secai_rv.layoutManager = gridManager2
            activity_cadtoimage_bg_rv.layoutManager = gridManager3
            activity_cadtoimage_zhiliang_rv.layoutManager = gridManager4
            val gugeTypeList1: MutableList<GuGeTypeBean> = ArrayList()
            val gugeTypeList2: MutableList<GuGeTypeBean> = ArrayList()
            val gugeTypeList3: MutableList<GuGeTypeBean> = ArrayList()
            val gugeTypeList4: MutableList<GuGeTypeBean> = ArrayList()
            // Index 0 is pre-checked in every list, matching the field defaults jpg, "1",
            // "#FFFFFF" and "100", so a user who taps nothing still sends values consistent with
            // what is highlighted.
            for ((index, item) in shuchuTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = shuchuCodeList[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList1.add(bean)
            }
            for ((index, item) in secaiTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = secaiCodeList[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList2.add(bean)
            }
            for ((index, item) in beijingTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = beijingCodeList[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList3.add(bean)
            }
            for ((index, item) in zhiliangTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = zhiliangCodeList[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList4.add(bean)
            }
            activity_cadtoimage_geshi_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, gugeTypeList1) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 单选：选中当前项并记录输出格式
                    helper.itemView.setOnClickListener {
                        // Single selection by identity: only the tapped bean stays checked, and
                        // notifyDataSetChanged redraws every row so the previous highlight clears.
                        for (bean in gugeTypeList1) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        data_format = item.code
                    }
                }
            }
            activity_cadtoimage_secai_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, gugeTypeList2) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 单选：选中当前项并记录颜色方案
                    helper.itemView.setOnClickListener {
                        for (bean in gugeTypeList2) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        color_type = item.code
                    }
                }
            }
            activity_cadtoimage_bg_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, gugeTypeList3) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 单选：选中当前项并记录背景色，"-1" 表示自定义颜色
                    helper.itemView.setOnClickListener {
                        for (bean in gugeTypeList3) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        color_value = item.code
                        // Selecting the custom-color entry, whose code is "-1", shows the color
                        // edit box; any other choice hides it, though the text typed there stays.
                        if (color_value == "-1") {
                            activity_cadtoimage_bg_edit.visibility = View.VISIBLE
                        } else {
                            activity_cadtoimage_bg_edit.visibility = View.GONE
                        }
                    }
                }
            }
            activity_cadtoimage_zhiliang_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, gugeTypeList4) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 单选：选中当前项并记录质量
                    helper.itemView.setOnClickListener {
                        for (bean in gugeTypeList4) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        data_quality = item.code
                    }
                }
            }
        } else {
            // Matches index 0 of shuchu2CodeList, which is pre-checked below.
            data_format = "dwg"
            val gridManager1 = GridLayoutManager(this, 4)
            val gridManager2 = GridLayoutManager(this, 2)
            activity_cadtoimage_geshi_rv.layoutManager = gridManager1
            activity_cadtoimage_secai_rv.layoutManager = gridManager2
            activity_cadtoimage_secai_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f)))
            activity_cadtoimage_geshi_title.text = "输出格式"
            activity_cadtoimage_secai_title.text = "CAD版本"
            activity_cadtoimage_bg_layout.visibility = View.GONE
            activity_cadtoimage_zhiliang_layout.visibility = View.GONE
            val gugeTypeList1: MutableList<GuGeTypeBean> = ArrayList()
            val gugeTypeList2: MutableList<GuGeTypeBean> = ArrayList()
            val gugeTypeList3: MutableList<GuGeTypeBean> = ArrayList()

            for ((index, item) in shuchu2TypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = shuchu2CodeList[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList1.add(bean)
            }

            // DWG output offers the 8 versions of banbenTypeList1 and DXF the 12 of
            // banbenTypeList2; each goes into its own bean list so both keep their own check
            // state.
            for ((index, item) in banbenTypeList1.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = banbenCodeList1[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList2.add(bean)
            }
            for ((index, item) in banbenTypeList2.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = item
                bean.code = banbenCodeList2[index]
                if (index == 0) {
                    bean.isCheck = true
                }
                gugeTypeList3.add(bean)
            }
            activity_cadtoimage_geshi_rv.adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, gugeTypeList1) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 切换输出格式时，同时切换可选的 CAD 版本列表
                    helper.itemView.setOnClickListener {
                        for (bean in gugeTypeList1) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        data_format = item.code
                        // Switching format replaces the version rows. UpDataList checks the first
                        // row and data_version takes its code, so choosing DXF resets the version
                        // to "0" even if another version was selected before.
                        list = UpDataList(if (item.code == "dwg") gugeTypeList2 else gugeTypeList3)
                        data_version = list[0].code
                        // mAdapter is only assigned further down in onCreate, but this runs on a
                        // tap, after onCreate has finished.
                        this@CadToImageActivity.mAdapter?.setNewData(list)
                    }
                }
            }
            // DWG is the initial format, so the version grid starts on its list with the first
            // entry checked.
            list = UpDataList(gugeTypeList2)
            mAdapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, list) {
                override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                    helper.setText(R.id.item_guge_name, item.name)
                    helper.getView<TextView>(R.id.item_guge_name).isSelected = item.isCheck
                    // 单选：选中当前项并记录 CAD 版本
                    helper.itemView.setOnClickListener {
                        // Iterates the list field rather than a captured list, so after a format
                        // switch the clicks still clear checks on the rows currently shown.
                        for (bean in list) {
                            bean.isCheck = bean === item
                        }
                        notifyDataSetChanged()
                        data_version = item.code
                    }
                }
            }
            activity_cadtoimage_secai_rv.adapter = mAdapter
        }

        activity_cadtoimage_ok.setOnClickListener {
            // Gating order: unless the free-file count is known to be 0 on the specific channel
            // string, checks run at once. A logged-in user goes to getInfor. A guest converts only
            // while the stored "youkecishu" count is below App.youkecishu and no free files
            // remain; otherwise, and also on the channel case through getFileCount("2"), they get
            // a VIP hint.
            if (App.mianfeiwenjian != 0 || mApp.appChannel != "华为应用市场") {
                if (mApp.token.isNotEmpty()) {
                    showDialog()
                    getInfor()
                } else {
                    // The size limit is youkelimit megabytes converted to bytes, e.g. a youkelimit
                    // of 10 allows up to 10 * 1024 * 1024 = 10485760 bytes; larger files stop here
                    // with a size hint and no request.
                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                        if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                            return@setOnClickListener
                        }
                        showDialog()
                        getService()
                    } else {
                        YouMengManager.getInstance().sendVipHint(this,type)
                        if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                            showSizeHintDialog()
                            return@setOnClickListener
                        }
                        showVipHintDialog(type)
                    }
                }
            } else {
                // When the free-file count is 0 on that channel, it is fetched again before
                // deciding, and getFileCount("2") repeats the same gating once the reply arrives.
                showDialog()
                getFileCount("2")
            }
        }

        // Prefetches the free-file count on open; mode "1" only stores it in App.mianfeiwenjian
        // and does nothing else.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场") {
            getFileCount("1")
        }
        activity_cadtoimage_hint.setOnClickListener {
            // The hint view opens customer service only while its text contains that phrase; other
            // hint texts ignore taps.
            if (activity_cadtoimage_hint.text.toString().contains("联系客服")) {
                val intent = Intent(this, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * Loads the free-file count into App.mianfeiwenjian when the reply has code 1. With mType "2"
     * it then repeats the confirm button's logged-in or guest branch against the new count; with
     * any other mType, or on a null or non-1 reply, only the loading dialog is dismissed.
     */
    fun getFileCount(mType: String) {
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            App.mianfeiwenjian = it.data
                            if (mType == "2") {
                                if (mApp.token.isNotEmpty()) {
                                    showDialog()
                                    getInfor()
                                } else {
                                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                        if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showDialog()
                                        getService()
                                    } else {
                                        YouMengManager.getInstance().sendVipHint(this,type)
                                        if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            }
                        }
                    }
                }
                .doOnError {
                    dismissDialog()
                }.subscribe()
    }

    /**
     * Checks the VIP daily usage: when the returned count is below App.VipDayCiShu conversion
     * continues, otherwise the limit dialog shows, e.g. with a limit of 5 a count of 4 proceeds
     * and 5 stops. Failures and non-1 codes show a toast.
     */
    fun getFileCount2() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Refreshes the user's profile into the App statics and then applies the VIP or regular-user
     * limits before converting. A 401 reply is treated like a guest, using the guest count and
     * size limit; other codes toast the server message.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer<MyBean> {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.getApp().setUserId(it.data.user_id)
                                App.name = it?.data?.nickname
                                App.head = it?.data?.avatar
                                App.mobile = it?.data?.mobile
                                // Only isVip is persisted to preferences; the other fields stay in
                                // memory in App.
                                spUtils.put("isVip", App.isVip)
                                if (it.data.isvip == "1") {
                                    if (it.data.vip != null) {
                                        if (it.data?.vip?.package_auth != null) {
                                            // Package limits are parsed with toInt and replace the
                                            // App defaults only when package_auth is present;
                                            // otherwise earlier values remain.
                                            App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                                            App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                                            App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                                            App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                                            App.VipPiLiang = it.data.vip.package_auth.batch_process.toInt()

                                        }
                                    }
                                    if (it.data.vip != null && App.vip_type == "1") {
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        val vip = it.data.vip
                                        // exptime is in seconds and TimeUtils expects
                                        // milliseconds, hence the multiplication by 1000 before
                                        // formatting as yyyy-MM-dd.
                                        val timeStr = TimeUtils.millis2String(vip.exptime.toLong() * 1000, format)
                                        App.vipTime = vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">$timeStr" + "到期</font>"
                                    } else {
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    // The VIP size check uses Long arithmetic: Viplimit megabytes
                                    // times 1024L times 1024 bytes.
                                    if (FileUtils.getFileLength(mBean?.getPath()) > App.Viplimit * 1024L * 1024) {
                                        showSizeHintDialog2()
                                        return@Consumer
                                    }
                                    // A VipDayCiShu of 0 skips the daily-usage query and goes
                                    // straight to getService; any other value is checked first by
                                    // getFileCount2.
                                    if (App.VipDayCiShu == 0) {
                                        showDialog()
                                        getService()
                                    } else {
                                        showDialog()
                                        getFileCount2()
                                    }
                                } else {
                                    // Regular users follow the guest pattern with their own
                                    // "usercishu" counter, usercishu quota and userlimit size;
                                    // unlike the guest path, this branch sends no sendVipHint
                                    // before the VIP dialog.
                                    if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= 0) {
                                        if (FileUtils.getFileLength(mBean?.getPath()) > App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@Consumer
                                        }
                                        showDialog()
                                        getService()
                                    } else {
                                        if (FileUtils.getFileLength(mBean?.getPath()) > App.userlimit * 1024 * 1024) {
                                            showSizeHintDialog()
                                            return@Consumer
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else if (it.code == 401) {
                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= 0) {
                                if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                    return@Consumer
                                }
                                showDialog()
                                getService()
                            } else {
                                YouMengManager.getInstance().sendVipHint(this,type)
                                if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                    showSizeHintDialog()
                                    return@Consumer
                                }
                                showVipHintDialog(type)
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")

                    }

                })?.doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")

                }?.subscribe()
    }

    /**
     * Hides the hint before the request and shows it again on every failure path, so the
     * customer-service link is only visible after a failed attempt.
     */
    fun getService() {
        activity_cadtoimage_hint.visibility = View.GONE
        ApiManage.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // The multipart body is built at this moment, so it carries the
                                // option selections current when the server address arrives, not
                                // those made when the button was tapped.
                                UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, it, activity_cadtoimage_hint, title_2, getRequestBody(it), getEndPath(), type)

                            } else {
                                activity_cadtoimage_hint.visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            activity_cadtoimage_hint.visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        activity_cadtoimage_hint.visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    activity_cadtoimage_hint.visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Server path for the current title; a title matching neither case gives "".
     */
    fun getEndPath(): String {
        return when (title_2) {
            "CAD转图片" -> "/cad/cad2img"
            "CAD版本转换" -> "/cad/cad2ver"
            else -> ""
        }
    }


    /**
     * Builds the upload form: common fields, then the options for the current title, then the file
     * itself. A title matching neither case sends only the common fields and the file.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        val random = SecureRandom()
        // Builds 20 random decimal digits; the MD5 hex of that string becomes file_key, so every
        // call sends a new key.
        for (i in 0..19) {
            val num = random.nextInt(10)
            key += num
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.userId_2)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        when (title_2) {
            "CAD转图片" -> {
                builder.addFormDataPart("data_format", data_format)
                builder.addFormDataPart("color_type", color_type)
                // With the custom color chosen, the edit box text is sent as typed, with no format
                // check here.
                if (color_value == "-1") {
                    builder.addFormDataPart("color_value", activity_cadtoimage_bg_edit.text.toString())
                } else {
                    builder.addFormDataPart("color_value", color_value)
                }
                builder.addFormDataPart("data_quality", data_quality)
            }
            "CAD版本转换" -> {
                builder.addFormDataPart("data_format", data_format)
                builder.addFormDataPart("data_version", data_version)
            }
        }
        // The file is streamed as application/octet-stream under its own file name, taken from the
        // bean's path.
        val file = File(mBean?.getPath())
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, requestBody)
        return builder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放上传弹框：否则下一个界面会复用挂在本界面上的旧弹框
        UpSingleFileManager.getInstance().cleanData()
    }

    /**
     * Mutates the given beans in place, so that only index 0 is checked, and returns the same
     * list. Callers index [0] of the result, so it must not be empty; the lists passed here hold 8
     * and 12 items.
     */
    fun UpDataList(mlist: List<GuGeTypeBean>): List<GuGeTypeBean> {
        for ((i, data) in mlist.withIndex()) {
            data.isCheck = i == 0
        }
        return mlist
    }
}
