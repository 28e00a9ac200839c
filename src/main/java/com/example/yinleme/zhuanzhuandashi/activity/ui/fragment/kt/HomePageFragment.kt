/*
 * Fills the app's home tab: a row of tool entries that each open a conversion or file screen, plus
 * one banner slot at the top. The slot shows either a TTAdSdk express ad inside the
 * fragment_home_adbanner container or a carousel of server-supplied images. onViewCreated picks
 * the source: VIP users (the "isVip" preference equals "1") always get the server banner, and
 * others go through getAdPanDuan. getAdPanDuan decides between the ad and the server banner, and
 * every ad failure falls back to getBanner. Whichever source fills the slot hides the other
 * container. onHiddenChanged repeats the choice each time the tab is shown again, and
 * onDestroyView releases the live ad and any pending banner request.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own carousel click listener, so OnBannerClick receives the index of the tapped
 * image, which lines up with inforList.
 */
class HomePageFragment : BaseFragment() ,OnBannerListener{
    /**
     * Set in onViewCreated and used to open the login and select dialogs hosted by the activity.
     */
    var mActivity: MainActivity? = null// Context，此处用于 UI 展示
    /**
     * Holds the single express ad currently in use. A new load destroys the previous one before
     * replacing it, and onDestroyView destroys the last one.
     */
    var mTTAd: TTNativeExpressAd? = null //广告对象
    /**
     * Makes onDownloadActive log only the first active-download callback for this fragment
     * instance, since nothing in this class resets it.
     */
    var mHasShowDownloadActive = false
    /**
     * Banner view created only by getAd2, which places it in the same ad container the express ad
     * uses.
     */
    var bannerView: UnifiedBannerView? = null
    /**
     * Collects the getBanner subscriptions. clear() in onDestroyView disposes them but leaves the
     * composite usable, so a recreated view can subscribe again.
     */
    val disposables = CompositeDisposable()

    //Banner图片
    var images : MutableList<String> = ArrayList()
    /**
     * Parallel to images: getBanner fills both from the same response in the same order, so
     * carousel position i maps to inforList[i].
     */
    var inforList : List<BannerBean.Data> = ArrayList()

    /**
     * Routes a carousel tap by the entry's url field. "1" logs an analytics event and opens the
     * VIP screen, and "2" opens the file import screen. Any other value is treated as a web
     * address and opened only for a logged-in user.
     */
    override fun OnBannerClick(position: Int) {
        if(inforList[position].url.equals("1")){
            val mapid = HashMap<String, String>()
            // Positions are zero-based, so tapping the first image gives page "Banner1" and event
            // id "page_banner_1".
            mapid["page"] = "Banner${(position+1)}"
            MobclickAgent.onEvent(activity, "page_banner_${(position+1)}", mapid)
            startActivity(Intent(activity,OpenVipActivity::class.java))
        }else if (inforList[position].url.equals("2"))
        {
            startActivity(Intent(activity,InToFileActivity::class.java))
        }
        else{
            // A non-empty token counts as logged in; with an empty one the login dialog is shown
            // instead of the web page.
            val loginToken = mApp.getToken()
            if (loginToken.isNotEmpty()) {
                val intent = Intent(activity,WebViewActivity::class.java)
                intent.putExtra("url",inforList[position].url)
                startActivity(intent)
            }else{
                mActivity?.showloginDialog()
            }
        }
    }

    /**
     * Tells the carousel how to create and fill each page. Each path it receives is one of the
     * image URLs that getBanner put into images.
     */
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // imageView is forced non-null; banner_default is passed as the fallback drawable.
            ImageLoadUtils.loadRoundedCornersImage(path,imageView!!, R.drawable.banner_default,7)
        }

        /**
         * Each page is a RoundedImageView stretched to fill its slot with FIT_XY, with corners
         * rounded to 7 dp converted to pixels.
         */
        override fun createImageView(context: Context?): ImageView {
            val imageView = RoundedImageView(context, null)
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(ConvertUtils.dp2px(7f).toFloat());
            return imageView
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_page,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the fragment to be hosted by MainActivity; any other host makes it
        // throw.
        mActivity = activity as MainActivity
        // The carousel is configured here with no images yet; getBanner supplies them later
        // through update().
        view.findViewById<Banner>(R.id.fragment_home_banner).setImageLoader(GlideImageLoader())
        view.findViewById<Banner>(R.id.fragment_home_banner).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        view.findViewById<Banner>(R.id.fragment_home_banner).setIndicatorGravity(BannerConfig.CENTER)
        view.findViewById<Banner>(R.id.fragment_home_banner).isAutoPlay(true)
        view.findViewById<Banner>(R.id.fragment_home_banner).setOnBannerListener(this)
        // The outline clips the whole carousel, not just each page, to the same 7 dp rounded
        // rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 （API 21）才有

            // 圆角裁剪
            val outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline is built from the view's size at the time it is requested, so
                    // the rounded rectangle follows the banner through layout changes.
                    outline.setRoundRect(0, 0, view.width, view.height, ConvertUtils.dp2px(7f).toFloat())
                }
            }
            view.findViewById<Banner>(R.id.fragment_home_banner).outlineProvider = outlineProvider
            view.findViewById<Banner>(R.id.fragment_home_banner).clipToOutline = true
        }
        view.findViewById<TextView>(R.id.fragment_home_huanying).setOnClickListener {

        }
        //导入文件
        view.findViewById<TextView>(R.id.fragment_home_daoru).setOnClickListener {
            // The import screen is opened with no extras, unlike the FileListActivity entries
            // below.
            val intent = Intent(activity, InToFileActivity::class.java)
            startActivity(intent)
        }
        //pdf转word
        view.findViewById<TextView>(R.id.fragment_home_pdftoword).setOnClickListener {
            // Every FileListActivity entry in this method sends the same pair of extras: a
            // lowercase "type" code naming the operation and a "title" string for display. Only
            // the values differ between the buttons.
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftoword")
            intent.putExtra("title","PDF转Word")
            startActivity(intent)
        }
        //pdf转excel
        view.findViewById<TextView>(R.id.fragment_home_pdftoexcel).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftoexcel")
            intent.putExtra("title","PDF转Excel")
            startActivity(intent)
        }
        //pdf转ppt
        view.findViewById<TextView>(R.id.fragment_home_pdftoppt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftoppt")
            intent.putExtra("title","PDF转PPT")
            startActivity(intent)
        }
        //pdf转html
        view.findViewById<TextView>(R.id.fragment_home_pdftohtml).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftohtml")
            intent.putExtra("title","PDF转Html")
            startActivity(intent)
        }
        //pdf转图片
        view.findViewById<TextView>(R.id.fragment_home_pdftoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftoimage")
            intent.putExtra("title","PDF转图片")
            startActivity(intent)
        }
        //pdf转txt
        view.findViewById<TextView>(R.id.fragment_home_pdftotxt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftotxt")
            intent.putExtra("title","PDF转TXT")
            startActivity(intent)
        }
        //word转pdf
        view.findViewById<TextView>(R.id.fragment_home_wordtopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","wordtopdf")
            intent.putExtra("title","Word转PDF")
            startActivity(intent)
        }
        //excel转pdf
        view.findViewById<TextView>(R.id.fragment_home_exceltopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","exceltopdf")
            intent.putExtra("title","Excel转PDF")
            startActivity(intent)
        }
        //ppt转pdf
        view.findViewById<TextView>(R.id.fragment_home_ppttopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","ppttopdf")
            intent.putExtra("title","PPT转PDF")
            startActivity(intent)
        }
        //图片转pdf
        view.findViewById<TextView>(R.id.fragment_home_imagetopdf).setOnClickListener {
            // Image-to-PDF has its own screen and is opened without the type and title extras.
            val intent = Intent(activity, ImageToPdfActivity::class.java)
            startActivity(intent)
        }
        //txt转pdf
        view.findViewById<TextView>(R.id.fragment_home_txttopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","txttopdf")
            intent.putExtra("title","TXT转PDF")
            startActivity(intent)
        }
        //xps转pdf
        view.findViewById<TextView>(R.id.fragment_home_xpstopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","xpstopdf")
            intent.putExtra("title","XPS转PDF")
            startActivity(intent)
        }
        //wps转pdf
        view.findViewById<TextView>(R.id.fragment_home_wpstopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","wpstopdf")
            intent.putExtra("title","WPS转PDF")
            startActivity(intent)
        }
        //文档阅读
        view.findViewById<TextView>(R.id.fragment_home_fileread).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","fileread")
            intent.putExtra("title","文档阅读")
            startActivity(intent)
        }
        //PDF合并
        view.findViewById<TextView>(R.id.fragment_home_pdfhebing).setOnClickListener {
            // The merge screen gets the same type and title pair as the FileListActivity entries,
            // here with type "pdfmerge".
            val intent = Intent(activity, PdfMergeActivity::class.java)
            intent.putExtra("type","pdfmerge")
            intent.putExtra("title","PDF合并")
            startActivity(intent)
        }
        //PDF拆分
        view.findViewById<TextView>(R.id.fragment_home_pdfchaifen).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdfsplit")
            intent.putExtra("title","PDF拆分")
            startActivity(intent)
        }
        //PDF解密
        view.findViewById<TextView>(R.id.fragment_home_pdfdecode).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdfdecode")
            intent.putExtra("title","PDF解密")
            startActivity(intent)
        }
        //PDF旋转
        view.findViewById<TextView>(R.id.fragment_home_pdfrotate).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdfrotate")
            intent.putExtra("title","PDF旋转")
            startActivity(intent)
        }
        //PDF图片获取
        view.findViewById<TextView>(R.id.fragment_home_pdfgetimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdfgetimage")
            intent.putExtra("title","PDF图片获取")
            startActivity(intent)
        }
        //PDF压缩
        view.findViewById<TextView>(R.id.fragment_home_pdfcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdfcompress")
            intent.putExtra("title","PDF压缩")
            startActivity(intent)
        }
        //图片格式转换
        view.findViewById<TextView>(R.id.fragment_home_imagegeshi).setOnClickListener {
            // Opens a dialog on MainActivity instead of a screen, passing the entry's title; image
            // compression below does the same.
            mActivity?.showSelectDialog("图片格式转换")
        }
        //word转图片
        view.findViewById<TextView>(R.id.fragment_home_wordtoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","wordtoimage")
            intent.putExtra("title","Word转图片")
            startActivity(intent)
        }
        //ppt转图片
        view.findViewById<TextView>(R.id.fragment_home_ppttoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","ppttoimage")
            intent.putExtra("title","PPT转图片")
            startActivity(intent)
        }
        //excel转图片
        view.findViewById<TextView>(R.id.fragment_home_exceltoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","exceltoimage")
            intent.putExtra("title","Excel转图片")
            startActivity(intent)
        }
        //图片压缩
        view.findViewById<TextView>(R.id.fragment_home_imagecompress).setOnClickListener {
            mActivity?.showSelectDialog("图片压缩")
        }
        //word压缩
        view.findViewById<TextView>(R.id.fragment_home_wordcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","wordcompress")
            intent.putExtra("title","Word压缩")
            startActivity(intent)
        }
        //ppt压缩
        view.findViewById<TextView>(R.id.fragment_home_pptcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pptcompress")
            intent.putExtra("title","PPT压缩")
            startActivity(intent)
        }
        //视频压缩
        view.findViewById<TextView>(R.id.fragment_home_videocompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","videocompress")
            intent.putExtra("title","视频压缩")
            startActivity(intent)
        }
        //PDF转CAD
        view.findViewById<TextView>(R.id.fragment_home_pdftocad).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","pdftocad")
            intent.putExtra("title","PDF转CAD")
            startActivity(intent)
        }
        //cad转pdf
        view.findViewById<TextView>(R.id.fragment_home_cadtopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","cadtopdf")
            intent.putExtra("title","CAD转PDF")
            startActivity(intent)
        }
        //cad转图片
        view.findViewById<TextView>(R.id.fragment_home_cadtoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","cadtoimage")
            intent.putExtra("title","CAD转图片")
            startActivity(intent)
        }
        //cad版本转换
        view.findViewById<TextView>(R.id.fragment_home_cadbanben).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","cadversion")
            intent.putExtra("title","CAD版本转换")
            startActivity(intent)
        }
        //cad转dwf
        view.findViewById<TextView>(R.id.fragment_home_cadtodwf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","cadtodwf")
            intent.putExtra("title","CAD转DWF")
            startActivity(intent)
        }
        //书转pdf
        view.findViewById<TextView>(R.id.fragment_home_booktopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","booktopdf")
            // The three book conversions share the short titles "转成…", so only the type value
            // tells them apart.
            intent.putExtra("title","转成PDF")
            startActivity(intent)
        }
        //书转TXT
        view.findViewById<TextView>(R.id.fragment_home_booktotxt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","booktotxt")
            intent.putExtra("title","转成TXT")
            startActivity(intent)
        }
        //书转word
        view.findViewById<TextView>(R.id.fragment_home_booktoword).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type","booktoword")
            intent.putExtra("title","转成Word")
            startActivity(intent)
        }
        //格式转换
        view.findViewById<TextView>(R.id.fragment_home_bookgeshi).setOnClickListener {
        }
        // Chooses the banner source for the first display; onHiddenChanged makes the same choice
        // again when the tab is shown later.
        if("1" == spUtils.getString("isVip")){
            getBanner()
        }else{
            getAdPanDuan()
        }
    }

    /**
     * Requests one Pangle express banner at 360x150 dp. The result callbacks run later and do
     * nothing once the fragment's view is gone.
     */
    fun getAd() {
        // 1. 初始化TTAdNative  (context需要传入Activity)
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

        // 2. 封装AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(AdUtils.BANNER_ID) //广告ID，重要必填！
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(360f, 150f)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        // 3. 使用TTAdNative加载广告
        mTTAdNative.loadBannerExpressAd(adSlot, /*
         4.NativeExpressAdListener 加载结果回调
         */
            object : TTAdNative.NativeExpressAdListener {
                // Load failures clear the ad container before falling back to the server banner,
                // so no stale ad view is left behind.
                override fun onError(
                    code: Int,
                    message: String
                ) {
                    MyLogUtils.testLog("banner广告请求失败回调")
                    // On failure the ad container is emptied and the server banner is shown instead.
                    if (view == null) return
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).removeAllViews()
                    getBanner()
                }

                override fun onNativeExpressAdLoad(ads: MutableList<out TTNativeExpressAd>?) {
                    // A null or empty result falls back to the server banner, as a failure does.
                    if (ads == null || ads.size == 0) {
                        getBanner()
                        return
                    }
                    MyLogUtils.testLog("banner广告请求成功")
                    // getAd can run again from onHiddenChanged, so the ad held from an earlier
                    // load is destroyed before the new one replaces it.
                    mTTAd?.destroy()
                    mTTAd = ads[0]
                    if(mTTAd != null){
                        (mTTAd as TTNativeExpressAd).render()
                        bindAdListener((mTTAd as TTNativeExpressAd))
                    }
                    // Records when the latest ad finished loading.
                    startTime = System.currentTimeMillis()
                }
            })
    }

    /**
     * Load time of the current express ad in epoch milliseconds; it stays 0 until an ad loads.
     */
    var startTime : Long =0

    /*
    绑定广告的交互、dislike和下载监听
    */
    fun bindAdListener(ad: TTNativeExpressAd) {
        // Logs clicks, shows and render failures. Only a successful render changes the layout.
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(
                view: View,
                type: Int
            ) {
                MyLogUtils.testLog("广告被点击")
            }

            override fun onAdShow(
                view: View,
                type: Int
            ) {
                MyLogUtils.testLog("广告展示")
            }

            override fun onRenderFail(
                view: View,
                msg: String,
                code: Int
            ) {
                MyLogUtils.testLog("$msg code:$code")
            }

            override fun onRenderSuccess(
                view: View,
                width: Float,
                height: Float
            ) {
                if (this@HomePageFragment.view == null) return
                // Shows the ad container and hides the carousel. removeAllViews before addView
                // keeps at most one ad view in the container even after repeated loads.
                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.VISIBLE
                requireView().findViewById<Banner>(R.id.fragment_home_banner).visibility = View.GONE
                MyLogUtils.testLog("渲染成功")
                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).removeAllViews()
                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).addView(view)
            }
        })
        //dislike设置
        bindDislike(ad, false)
        // Download listeners apply only to ads whose interaction type is download; for any other
        // type the method ends here.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                MyLogUtils.testLog("点击开始下载")
            }

            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    MyLogUtils.testLog("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                MyLogUtils.testLog("下载暂停，点击继续")
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                MyLogUtils.testLog("下载失败，点击重新下载")
            }

            override fun onInstalled(
                fileName: String,
                appName: String
            ) {
                MyLogUtils.testLog("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(
                totalBytes: Long,
                fileName: String,
                appName: String
            ) {
                MyLogUtils.testLog("点击安装")
            }
        })
    }

    /**
     * Chooses how a user can dismiss the ad. The custom style builds a DislikeDialog from the ad's
     * filter words, and the default style hands the activity to the SDK's own dialog. Both remove
     * the ad and set its container to GONE.
     */
    fun bindDislike(
        ad: TTNativeExpressAd,
        customStyle: Boolean
    ) {
        if (customStyle) {
            //使用自定义样式
            val dislikeInfo = ad.dislikeInfo
            // Without any filter words there is nothing for the custom dialog to list, so no
            // dialog is attached.
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(activity!!, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object :
                DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    MyLogUtils.testLog("点击 " + filterWord.name)
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).removeAllViews()
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.GONE
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick(object :
                DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(personalizationPrompt: PersonalizationPrompt?) {
                    MyLogUtils.testLog("点击了为什么看到此广告")
                }
            })
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(
            activity,
            object : TTAdDislike.DislikeInteractionCallback {
                // After a reason is picked, the ad is removed and its container set to GONE. The
                // next time the tab is shown, onHiddenChanged sees GONE and loads a new ad.
                override fun onSelected(
                    position: Int,
                    value: String,
                    enforce: Boolean
                ) {
                    MyLogUtils.testLog("点击 $value")
                    //用户选择不喜欢原因后，移除广告展示
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).removeAllViews()
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.GONE
                    // enforce only adds a log line; the view is removed the same way either way.
                    if (enforce) {
                        MyLogUtils.testLog("模版Banner 穿山甲sdk强制将view关闭了")
                    }
                }

                override fun onCancel() {
                    MyLogUtils.testLog("点击取消 ")
                }

                override fun onShow() {}
            })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The express ad is released together with the view, since its view lives inside this
        // fragment's layout; a pending banner request is dropped with it.
        disposables.clear()
        // Releases the express ad together with the view that holds it; mTTAd itself is not set
        // back to null here.
        mTTAd?.let {
            it.destroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onPause() {
        super.onPause()
    }

    /**
     * Loads carousel entries for the "android" platform on an IO thread and handles the result on
     * the main thread. Only a response with code 1 and a non-empty data list changes the layout;
     * any other response shows a toast.
     */
    fun getBanner()
    {
        // A failed request runs doOnError ("服务异常!"); onErrorReturn, last, then ends the stream
        // quietly. The request is disposed with the view.
        disposables.add(ApiManage.getApi().getBanner("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<BannerBean> {
                override fun accept(bean: BannerBean?) {
                    // Closes the loading dialog before anything else, whatever the response
                    // contains.
                    dismissDialog()
                    if (bean != null) {
                        if (bean.code == 1) {
                            if(bean.data != null && bean.data.size > 0)
                            {
                                //图片
                                inforList = bean.data
                                // images is cleared and rebuilt in inforList order, so a carousel
                                // index always maps to the entry it came from. For example, three
                                // entries give images[0..2] = their image fields.
                                images.clear()
                                for(dat in inforList)
                                {
                                    images.add(dat.image)
                                }
                                // update() replaces the carousel's pages with the new list, and
                                // start() begins playback with those pages.
                                requireView().findViewById<Banner>(R.id.fragment_home_banner).update(images)
                                requireView().findViewById<Banner>(R.id.fragment_home_banner).start()
                                requireView().findViewById<Banner>(R.id.fragment_home_banner).visibility = View.VISIBLE
                                // Hiding the ad container also means that, for a non-VIP user, the
                                // next onHiddenChanged sees GONE and tries the ad again.
                                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.GONE
                            }else{
                                MyToastUtils.showToast("获取Banner信息失败!")
                            }
                        } else {
                           // A code other than 1 shows the server's own message as the toast.
                           MyToastUtils.showToast(bean.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            })
            .onErrorReturn { BannerBean() }
            .subscribe())
    }

    /**
     * Runs when the tab is shown or hidden within MainActivity, and only the shown case does work.
     * VIP users always reload the server banner. Other users reload only when the ad container is
     * GONE: after a dislike, or after the carousel replaced the ad. A visible ad stays as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            if("1" == spUtils.getString("isVip")){
                getBanner()
            }else{
                //需要判断广告是否展示了
                if(requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility == View.GONE)
                {//不显示
                    getAdPanDuan()
                }
            }
        }
    }

    /**
     * The ad is tried only when AdUtils reports its SDK initialised and the home banner setting is
     * exactly "normal". Either condition failing, or any other setting value, gives the server
     * banner.
     */
    fun getAdPanDuan() {
        if(AdUtils.initAd1Success){
            if(AdUtils.ANDRIOD_HOME_BANNER_1 == "normal"){ //穿山甲
                getAd()
            }else{
                getBanner()
            }
        }else{
            getBanner()
        }
    }

    /**
     * Builds a banner from the second ad SDK, adds it to the ad container with the fixed layout
     * params, and then starts loading. Receiving an ad makes the container visible, and onNoAD
     * empties it.
     */
    fun getAd2() {
        bannerView = UnifiedBannerView(activity, AdUtils.YOULIANGHUI_BANNER_ID, object : UnifiedBannerADListener{
            override fun onNoAD(adError: AdError?) {
                MyLogUtils.testLog("广告加载失败")
                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).removeAllViews()
            }

            override fun onADReceive() {
                requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.VISIBLE
                MyLogUtils.testLog("广告加载成功")
            }

            override fun onADExposure() {
                MyLogUtils.testLog("广告曝光!")
            }

            override fun onADClosed() {
                MyLogUtils.testLog("广告关闭!")
            }

            override fun onADLeftApplication() {
                MyLogUtils.testLog("广告点击离开!")
            }

            override fun onADOpenOverlay() {
                MyLogUtils.testLog("广告打开浮层时!")
            }

            override fun onADCloseOverlay() {
                MyLogUtils.testLog("浮层关闭!")
            }

            override fun onADClicked() {
                MyLogUtils.testLog("广告点击!")
            }
        })
        // The view is added before loadAD, so the container already holds it when the load result
        // arrives.
        requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).addView(bannerView, getUnifiedBannerLayoutParams())
        bannerView?.loadAD()
    }

    /**
     * Returns a fixed 360 by 144 dp slot converted to pixels; the display size read just before
     * does not enter the result.
     */
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val screenSize = Point()
        activity!!.windowManager.defaultDisplay.getSize(screenSize)
        return LinearLayout.LayoutParams(ConvertUtils.dp2px(360f), ConvertUtils.dp2px(144f))
    }
}
