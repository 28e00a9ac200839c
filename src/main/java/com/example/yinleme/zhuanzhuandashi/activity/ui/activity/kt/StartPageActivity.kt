/*
 * Runs the launch screen: on first start it shows a consent dialog, and once consent is stored
 * under "isXieYi" it sets up the ad, analytics, download, sharing and HTTP libraries, reads the ad
 * switches from the server and may show one splash ad before leaving. Control runs gotoPanDuan,
 * then the TTAdSdk init callback, getAdOpen, getAdPanDuan, and then getAd, getAd2 or
 * gotoMainPanduan directly. The error, timeout, skip and end-of-ad callbacks call gotoMainPanduan;
 * a dismissal after a click is left to onResume instead. gotoMainPanduan sends a viewed or shared
 * file to the preview screen, asking first for a password when a PDF is locked, and sends anything
 * else to MainActivity. Both destinations finish this activity, and the steps share state through
 * the canJump, adType, isCheckUrl and isJump fields and through SPUtils keys.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.manager.ActivityCollector
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.request.MyInterceptor
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.CrashHandler
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecordClickSpan
import com.itextpdf.text.pdf.PdfReader
import com.liulishuo.filedownloader.FileDownloader
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_start_page.*

import okhttp3.OkHttpClient

class StartPageActivity : AppCompatActivity(), OnBannerListener {
    /**
     * Password dialog, created on the first showPwdDialog call and reused by later calls.
     */
    var dlg: AlertDialog? = null
    /**
     * Tracks the eye toggle: false means the password is masked, true means it is shown as plain
     * text.
     */
    var isSelectEye = false
    /**
     * The eye icon currently decoded by creatViewImage, together with its drawable below; the
     * password dialog's dismiss listener recycles it and sets it to null.
     */
    var bitmap: Bitmap? = null
    var bitmapDrawable: BitmapDrawable? = null
    var yinsiDialog: AlertDialog? = null
    var hint2Dlg: AlertDialog? = null

    /**
     * Default SPUtils store, which holds the consent flag, the once-only upload flags, the stored
     * imei and the X5 result flags read and written here.
     */
    var spUtils = SPUtils.getInstance()
    /**
     * Image paths kept in the same order as inforList, so the banner position passed to
     * OnBannerClick indexes the matching inforList entry.
     */
    var images: MutableList<String> = ArrayList()
    var inforList: List<BannerBean.Data> = ArrayList()

    var subscribe: Disposable? = null
    var splashAD: SplashAD? = null
    var mTTAdNative: TTAdNative? = null

    var time = 4

    /**
     * Set when a banner click opens a URL, so that a later gotoPanDuan returns at once instead of
     * running the SDK setup again; the skip button clears it.
     */
    var isCheckUrl = false


    /**
     * Permissions requested on API 23 and above when the user accepts the consent dialog; the
     * result comes back in onRequestPermissionsResult.
     */
    var permissions: Array<String>? = arrayOf(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Uses position as an index into inforList. A non-empty url opens it with ACTION_VIEW and sets
     * isCheckUrl; an empty url starts the normal startup path instead.
     */
    override fun OnBannerClick(position: Int) {
        var url = inforList[position].url
        if (url.isNotEmpty()) {
            isCheckUrl = true
            var uri = Uri.parse(inforList[position].url);
            startActivity(Intent(Intent.ACTION_VIEW, uri));
        } else {
            gotoPanDuan()
        }
    }


    /**
     * Sets up a full-screen window without a title and the banner (loader, centred indicator,
     * autoplay, click listener). It then either continues startup at once, if consent was stored
     * earlier, or waits for the consent dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_page)
        //设置图片加载器
        activity_start_page_banner.setImageLoader(GlideImageLoader())
        //设置banner样式
        activity_start_page_banner.setBannerStyle(0)
        activity_start_page_banner.setIndicatorGravity(BannerConfig.CENTER)
        //设置自动轮播
        activity_start_page_banner.isAutoPlay(true)
        //设置点击事件
        activity_start_page_banner.setOnBannerListener(this)


        // The consent flag defaults to false, so a first install always sees the dialog. Only the
        // consent handlers set it to true.
        if (spUtils.getBoolean("isXieYi", false)) {
            //已同意隐私协议
            gotoPanDuan()
            initTouTiao()
        } else {
            //显示隐私协议弹窗
            showYinSiDialog()
        }
        // The skip control acts only while its text equals "跳过". With any other text, a tap does
        // nothing.
        activity_start_page_in.setOnClickListener {
            if (activity_start_page_in.text == "跳过") {

                //友盟统计
                MobclickAgent.onEvent(this, "skip_page")
                isCheckUrl = false
                gotoMainPanduan()
            }
        }
        ActivityCollector.finishAll()
    }

    /**
     * Sets up every third-party SDK, reads the ad ids, and starts the ad decision chain through
     * the TTAdSdk init callback. Called after consent, whether it was stored earlier or given just
     * now.
     */
    fun gotoPanDuan() {
        // Returns early once a banner URL has been opened, so the SDK setup and the ad chain are
        // not started again.
        if (isCheckUrl) {
            return
        }
        val builder = TTAdConfig.Builder()
                .appName("转转大师PDF转换器")//应用名称
                .appId(AdUtils.APP_ID)//appid
                .useTextureView(false)
                .allowShowNotify(true)
                .needClearTaskReset()
                .debug(true)//debug
                .directDownloadNetworkType(4)

        //各种广告id
        AdUtils.KAI_PING_ID = MyUtils.getAdId("KAI_PING_ID")
        // The ad ids are read before TTAdSdk.init, so AdUtils.KAI_PING_ID is already set when the
        // callback chain reaches getAd.
        AdUtils.BANNER_ID = MyUtils.getAdId("BANNER_ID")
        AdUtils.BANNER_ID2 = MyUtils.getAdId("BANNER_TWO")
        AdUtils.CHA_PING_ID = MyUtils.getAdId("CHA_PING_ID")
        AdUtils.JI_LI_ID = MyUtils.getAdId("JI_LI_ID")
        AdUtils.XINXI_LIU = MyUtils.getAdId("XINXI_LIU")
        //初始化穿山甲
        TTAdSdk.init(App.getApp().applicationContext, builder.build(), object : TTAdSdk.InitCallback {
            // On a failed init, initAd1Success stays false. getAdPanDuan then avoids getAd and
            // either uses getAd2 or goes straight on.
            override fun fail(code: Int, message: String?) {
                MyLogUtils.testLog("TTAdSdk初始化失败!")
                getAdOpen()
            }

            // The flag is set before getAdOpen, so the later getAdPanDuan sees that the TTAdSdk
            // path is available.
            override fun success() {
                MyLogUtils.testLog("TTAdSdk初始化成功!")
                AdUtils.initAd1Success = true
                getAdOpen()
            }
        })
        //初始化广点通
        GDTAdSdk.init(applicationContext, AdUtils.YOULIANGHUI_APP_ID);
        //初始化友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        //自动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(true)
        //初始化文件下载器
        FileDownloader.setup(this)
        //微信
        App.getApp().msgApi = WXAPIFactory.createWXAPI(this, null);
        App.getApp().msgApi.registerApp("YOUR_WECHAT_APP_ID");
        //qq
        if (MyUtils.isQQClientAvailable(this)) {
            // The Tencent instance is created only when MyUtils.isQQClientAvailable reports true;
            // otherwise App.getApp().mTencent is not assigned here.
            App.getApp().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext(), "com.example.yinleme.zhuanzhuandashi.fileprovider")
        }
        //okhttp
        App.getApp().client = OkHttpClient.Builder()
                .addInterceptor(MyInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
        //闪退监听初始化
        CrashHandler.getInstance().init(this)
        //设置在非wifi情况下可以下载
        QbSdk.setDownloadWithoutWifi(true);

        //smartRefreshLayout定义全局样式
        SmartRefreshLayout.setDefaultRefreshInitializer({ context, layout ->
            layout.layout.tag = "close egg"
        })
        //获取渠道号
        MyUtils.getQuDao()
        //获取手机唯一标识
        var imei = spUtils.getString("imei")
        // The stored imei is empty on first run, so the id is looked up once, with getIMEI2 as the
        // fallback when getIMEI returns empty. It is then cached, so later starts only read
        // SPUtils.
        if (imei.isEmpty()) {
            var imeiCode = MyUtils.getIMEI()
            if (imeiCode.isEmpty()) {
                imeiCode = MyUtils.getIMEI2()
            }
            spUtils.put("imei", imeiCode)
            App.getApp().imei = imeiCode

        } else {
            App.getApp().imei = spUtils.getString("imei")

        }

    }

    //广告
    override fun onResume() {
        super.onResume()
        // Applies only to a getAd2 splash. When that ad was clicked, canJump is false and
        // onADDismissed did not navigate. Returning to this activity then continues to the next
        // screen here, and isJump keeps this from navigating twice.
        if (adType == "2") {
            if (!canJump) {
                gotoMainPanduan()
            }
        }
    }

    /**
     * Cleared by an onADClicked in getAd2; while it is false, onADDismissed leaves navigation to
     * onResume.
     */
    var canJump = true
    var adType = "1" //1是穿山甲，2是广点通
    /**
     * Shows a SplashAD splash in splash_container_half_size with a 5000 ms fetch delay, and
     * records adType "2" so that onResume knows this path is active.
     */
    fun getAd2() {
        adType = "2"
        var adListener = object : SplashADListener {
            override fun onADDismissed() {
                MyLogUtils.testLog("广告关闭!")
                // Example: the user clicks the ad, canJump turns false, and the dismissal that
                // follows does nothing here. The move to the next screen happens in onResume when
                // the user comes back.
                if (canJump) {
                    gotoMainPanduan()
                }
            }

            // A missing ad ends the splash phase at once, so startup does not hang on a failed
            // load.
            override fun onNoAD(p0: AdError?) {
                MyLogUtils.testLog("广告加载失败!${p0?.errorMsg}")
                gotoMainPanduan()
            }

            override fun onADPresent() {
                MyLogUtils.testLog("广告展示!")
            }

            override fun onADClicked() {
                MyLogUtils.testLog("广告点击!")
                canJump = false
            }

            override fun onADTick(p0: Long) {
                MyLogUtils.testLog("广告倒计时回调!")
            }

            override fun onADExposure() {
                MyLogUtils.testLog("广告曝光!")

            }

            override fun onADLoaded(p0: Long) {
                MyLogUtils.testLog("广告加载成功的回调!")
            }


        }
        // The last argument, 5000, is the fetch delay in milliseconds that SplashAD waits for an
        // ad.
        splashAD = SplashAD(this, AdUtils.YOULIANGHUI_KAI_PING_ID, adListener, 5000)
        splashAD?.setDeveloperLogo(R.mipmap.logo)

        splashAD?.fetchAndShowIn(splash_container_half_size);
    }

    /**
     * Loads a TTAdSdk splash ad for AdUtils.KAI_PING_ID and records adType "1"; onResume ignores
     * this path.
     */
    fun getAd() {
        adType = "1"
        // The ad native object is created from this activity, which is why the splash view can
        // later be added to this layout.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)

        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
                .setCodeId(AdUtils.KAI_PING_ID) //广告id
                .setImageAcceptedSize(1080, 1920)
                .setAdLoadType(TTAdLoadType.LOAD).build()
        // The 3500 passed after the listener is the load timeout in milliseconds; when it runs
        // out, onTimeout sends the user on.
        mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                MyLogUtils.testLog("请求广告失败!${code}/${message}")
                gotoMainPanduan()
            }

            override fun onTimeout() {
                MyLogUtils.testLog("请求广告超时!")
                gotoMainPanduan()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A null ad returns without navigating; nothing else in this callback moves the
                // user on in that case.
                if (ad == null) {
                    return
                }
                MyLogUtils.testLog("请求广告成功!")
                //获取SplashView
                val view = ad.splashView
                // When the view is missing, the container is gone or the activity is finishing,
                // the ad is not shown and startup continues at once. The interaction listener is
                // still attached below.
                if (view != null && splash_container_half_size != null && !isFinishing) {
                    splash_container_half_size.removeAllViews()
                    //把SplashView 添加到ViewGroup中
                    splash_container_half_size.addView(view)
                } else {
                    gotoMainPanduan()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(p0: View?, p1: Int) {
                        MyLogUtils.testLog("请求广告点击回调!")
                    }

                    // A skip and the end of the countdown both end the splash; clicks and shows
                    // only log.
                    override fun onAdSkip() {
                        MyLogUtils.testLog("请求广告跳过回调!")
                        gotoMainPanduan()
                    }

                    override fun onAdShow(p0: View?, p1: Int) {
                        MyLogUtils.testLog("请求广告展示回调!")
                    }

                    override fun onAdTimeOver() {
                        MyLogUtils.testLog("请求广告超时倒计时结束!")
                        gotoMainPanduan()
                    }
                })
            }
        }, 3500)
    }

    //跳转首页或预览页（只跳一次：跳过按钮和广告流程都会走到这里）
    var isJump = false
    /**
     * Picks the next screen from how the activity was started. ACTION_VIEW and ACTION_SEND carry a
     * file path, and any other action opens MainActivity with no file. Later calls return at once,
     * so the skip button and the ad callbacks cannot start two screens.
     */
    fun gotoMainPanduan() {
        if (isJump) {
            return
        }
        isJump = true
        //如果外部进入
        if (Intent.ACTION_VIEW == intent.action) {
            //用默认方式打开
            var dataString = intent.dataString
            // The path is resolved with MyUtils.getFilePathFromURI on API 24 (N) and above, and
            // with MyUtils.getRealPathFromURI below that.
            val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MyUtils.getFilePathFromURI(this, Uri.parse(dataString))
            } else {
                MyUtils.getRealPathFromURI(this, Uri.parse(dataString))
            }
            // A PDF is first opened with an empty password. Only an exception whose message
            // contains "password" opens the password dialog; any other goes on to the main screen.
            if (MyUtils.getFileType(filePath).toUpperCase().contains("PDF")) {
                try {
                    checkPdfPassword(filePath, "")
                    gotoYulan(filePath, "")
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        //弹出密码框
                        showPwdDialog(filePath)
                    } else gotoMain(false, "", "")
                }

            } else {
                gotoYulan(filePath, "")
            }


        } else { //如果是外部分享进入
            // A shared file arrives as EXTRA_STREAM rather than as the intent data.
            if (Intent.ACTION_SEND == intent.action) {
                // The uri may be null when the sender provides no stream; it is passed to the
                // MyUtils path helpers as it is.
                val uri: Uri? = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MyUtils.getFilePathFromURI(this, uri)
                } else {
                    MyUtils.getRealPathFromURI(this, uri)
                }
                //需要延时1s
                Handler().postDelayed({
                    // Runs one second after the share arrives and follows the same PDF password
                    // check as the ACTION_VIEW branch.
                    if (MyUtils.getFileType(filePath).toUpperCase().contains("PDF")) {
                        try {
                            checkPdfPassword(filePath, "")
                            gotoYulan(filePath, "")
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                //弹出密码框
                                showPwdDialog(filePath)
                            } else gotoMain(false, "", "")
                        }

                    } else {
                        gotoYulan(filePath, "")
                    }
                }, 1000)
            } else {
                // A normal launch opens MainActivity with isFenXiang false and an empty path and
                // password.
                gotoMain(false, "", "")
            }
        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * 判断pdf是否需要密码
     */
    @Throws(IOException::class)
    private fun checkPdfPassword(file: String?, pwd: String?) {
        // Building a PdfReader is used only as a test: it throws when the file cannot be opened
        // with this password, and the reader it creates is not kept. A null pwd is passed as null
        // bytes.
        PdfReader(file, pwd?.toByteArray())
    }

    /**
     * The dialog instance is reused across calls, but its content view and all listeners are set
     * again on every call. Cancel, or cancelling the dialog, finishes this activity. OK retries with
     * the entered password and dismisses only after the file opens.
     */
    fun showPwdDialog(path: String) {
        // Creates the dialog only once, so repeated calls show the same AlertDialog.
        if (dlg == null) {
            dlg = AlertDialog.Builder(this).create()
        }
        // show() is called before setContentView, so the custom layout replaces the content the
        // dialog puts in place when it is shown.
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true)
        dlg?.setCancelable(true)
        val window = dlg?.window
        // Assumes the dialog has a window after show(); the !! throws if it does not.
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val dialog_pwd_edit_edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val dialog_pwd_edit_image = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val dialog_pwd_edit_ok = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val dialog_pwd_edit_hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val dialog_pwd_edit_cancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)
        // The first tap shows the password as plain text with the open-eye icon, and the next tap
        // masks it again with the closed-eye icon. isSelectEye is flipped only after the icon is
        // set.
        dialog_pwd_edit_image.setOnClickListener {
            var transformationFormat: TransformationMethod? = null
            if (!isSelectEye) {//点亮
                transformationFormat = HideReturnsTransformationMethod.getInstance()
                creatViewImage(R.drawable.open_eye, transformationFormat, dialog_pwd_edit_edit)
            } else {
                transformationFormat = PasswordTransformationMethod.getInstance()
                creatViewImage(R.drawable.close_eye, transformationFormat, dialog_pwd_edit_edit)

            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.text.length)
            dialog_pwd_edit_image.setImageDrawable(bitmapDrawable)
            isSelectEye = !isSelectEye
        }
        // Declining to enter a password ends the launch screen without opening anything.
        dialog_pwd_edit_cancel.setOnClickListener {
            finish()
            dlg?.dismiss()
        }
        dlg?.setOnCancelListener { finish() }
        // Recycles the eye bitmap decoded by creatViewImage and clears the icon. It does nothing
        // when the bitmap is null or already recycled.
        dlg?.setOnDismissListener {
            if (bitmap != null) {
                if (!bitmap!!.isRecycled) {
                    if (bitmapDrawable != null) {
                        bitmapDrawable!!.callback = null
                    }
                    bitmap!!.recycle()
                    bitmap = null
                    dialog_pwd_edit_image.setImageDrawable(null)
                }
            }
        }
        // Example: with an empty field the user gets a toast and nothing else happens. With a
        // wrong password the PdfReader exception mentions "password" and the error hint is shown.
        // With the correct password the preview opens and the dialog is dismissed.
        dialog_pwd_edit_ok.setOnClickListener {
            if (dialog_pwd_edit_edit.text.toString().isEmpty()) {
                MyToastUtils.showToast("请输入密码!")
            } else {
                try {
                    checkPdfPassword(path, dialog_pwd_edit_edit.text.toString())
                    gotoYulan(path, dialog_pwd_edit_edit.text.toString())
                    dlg?.dismiss()
                } catch (e: Exception) {
                    // Exceptions whose message does not contain "password" are dropped, and the
                    // dialog stays open.
                    if (e.message.toString().contains("password")) {
                        //显示密码错误提示
                        dialog_pwd_edit_hint.visibility = View.VISIBLE
                    }
                }

            }
        }
    }

    /**
     * Decodes the icon resource into a new bitmap on each toggle and stores it in the shared
     * fields. showPwdDialog then shows it, and the dismiss listener recycles it.
     */
    private fun creatViewImage(res: Int, transformationFormat: TransformationMethod, editText: EditText) {
        bitmap = BitmapFactory.decodeResource(resources, res)
        bitmapDrawable = BitmapDrawable(resources, bitmap)
        editText.transformationMethod = transformationFormat
    }


    /**
     * Shows the full-screen consent dialog. Back presses and outside touches cannot close it, so
     * the user must accept or decline.
     */
    private fun showYinSiDialog() {
        if (yinsiDialog == null) {
            yinsiDialog = AlertDialog.Builder(this).create()
        }
        // The window content, size and flags are set after show(), on every call.
        yinsiDialog?.show()
        yinsiDialog?.setCanceledOnTouchOutside(false)
        yinsiDialog?.setCancelable(false)
        val window = yinsiDialog?.window
        window?.setContentView(R.layout.dialog_yinsi_zhengce)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.horizontalMargin = 0f
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // Lays the content out under a transparent status bar with dark status-bar icons. The
        // spacer view below is sized to the status bar height so the text is not covered.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = resources.getColor(R.color.transparency)

        val dialog_yinsi_selecttext = window?.findViewById<TextView>(R.id.dialog_yinsi_selecttext)
        val dialog_yinsi_ok = window?.findViewById<TextView>(R.id.dialog_yinsi_ok)
        val dialog_yinsi_nook = window?.findViewById<TextView>(R.id.dialog_yinsi_nook)
        val layout_status = window?.findViewById<View>(R.id.dialog_layout_status_height)
        val layoutParams2 = layout_status?.layoutParams
        // Sets the spacer height from MyUtils.getStatusBarHeight, in pixels, before the dialog
        // draws.
        layoutParams2?.height = MyUtils.getStatusBarHeight(this)
        val termsText = "《服务条款》"
        val privacyText = "《隐私政策》"
        val termsSpan = SpannableString(termsText)
        val privacySpan = SpannableString(privacyText)


        // 设置“服务条款”的点击事件
        val clickTerms = object : RecordClickSpan() {

            override fun onClick(widget: View) {
                val intent = Intent(this@StartPageActivity, LookTextActivity::class.java)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        }

        val clickPrivacyPolicy = object : RecordClickSpan() {

            override fun onClick(widget: View) {
                val intent = Intent(this@StartPageActivity, LookTextActivity::class.java)
                intent.putExtra("title", "隐私政策")
                startActivity(intent)
            }
        }
        // Both link texts are six characters long, so termsSpan.length also spans the whole of
        // privacySpan.
        termsSpan.setSpan(clickTerms, 0, termsSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        privacySpan.setSpan(clickPrivacyPolicy, 0, termsSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        dialog_yinsi_selecttext?.append("在您使用本软件前，请您认真阅读并了解相应的隐私服务协议，以了解我们的服务内容和您的相关个人信息的处理规则。我们将严格的按照隐私服务协议为您提供服务，保护您的个人信息。（请您在使用转转大师PDF转换器前仔细阅读并同意")
        dialog_yinsi_selecttext?.append(termsSpan)
        dialog_yinsi_selecttext?.append("及")
        dialog_yinsi_selecttext?.append(privacySpan)
        dialog_yinsi_selecttext?.append("）")
        //使被标记的文字可以点击
        dialog_yinsi_selecttext?.movementMethod = LinkMovementMethod.getInstance()
        // Accepting on API 23 and above only requests permissions here; the flow goes on in
        // onRequestPermissionsResult. Below API 23 the flow goes on right away: X5 setup when the
        // network is up, then the dialog is dismissed, consent is stored and gotoPanDuan runs.
        dialog_yinsi_ok?.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyUtils.requestPermissions(this, permissions)
                // The "权限页" log is uploaded only once per install, guarded by the "isQuanXuanUp"
                // flag.
                if (!spUtils.getBoolean("isQuanXuanUp", false)) {
                    spUtils.put("isQuanXuanUp", true)
                    upLog("权限页")
                }

            } else {
                //判断网络是否可用
                if (MyUtils.isNetworkAvailable()) {
                    //初始化腾讯x5
                    QbSdk.setDownloadWithoutWifi(true);
                    // Stores the X5 view-init result under "isX5InItSuccess". This listener
                    // repeats the one used in onRequestPermissionsResult.
                    val cb = object : QbSdk.PreInitCallback {
                        override fun onViewInitFinished(arg0: Boolean) {
                            // x5内核初始化完成的回调
                            MyLogUtils.testLog("isX5InItSuccess onViewInitFinished===$arg0")
                            spUtils.put("isX5InItSuccess", arg0)
                        }

                        override fun onCoreInitFinished() {
                            MyLogUtils.testLog("isX5InItSuccess onCoreInitFinished")
                        }
                    }
                    val listener = object : TbsListener {
                        override fun onDownloadFinish(i: Int) {
                            MyLogUtils.testLog("isX5InItSuccess onDownloadFinish===$i")
                            // The download counts as successful only when the reported value is
                            // 100. Other values are only logged.
                            if (i == 100) {
                                spUtils.put("isX5DownSuccess", true)
                            }
                        }

                        override fun onInstallFinish(i: Int) {
                            spUtils.put("isX5InstallSuccess", true)
                            MyLogUtils.testLog("isX5InItSuccess onInstallFinish==true")
                        }

                        override fun onDownloadProgress(i: Int) {
                            MyLogUtils.testLog("isX5InItSuccess onDownloadProgress==$i")
                        }
                    }
                    QbSdk.setTbsListener(listener)

                    // 设置X5初始化完成的回调接口
                    QbSdk.initX5Environment(applicationContext, cb);

                }
                // Consent is stored before gotoPanDuan, so the next launch skips this dialog.
                initTouTiao()
                yinsiDialog?.dismiss()
                spUtils.put("isXieYi", true)
                gotoPanDuan()
            }

        }
        // For this one channel value, -1 is stored under the usercishu and youkecishu keys.
        if (App.getApp().appChannel == "华为应用市场") {
            spUtils.put("usercishu", -1)
            spUtils.put("youkecishu", -1)
        }
        //统计
        yinsiDialog?.setOnDismissListener {
            // Runs on every dismissal, including the one from the decline dialog's exit button.
            // The "isAdUp" flag limits the "广告页" upload to once per install.
            if (!spUtils.getBoolean("isAdUp", false)) {
                spUtils.put("isAdUp", true)
                upLog("广告页")
            }
        }
        // Declining does not close the consent dialog; it opens a confirmation dialog on top of
        // it.
        dialog_yinsi_nook?.setOnClickListener {
            showHint2Dialog("1")
        }
        // The "隐私政策页" upload happens once per install, the first time this dialog is shown.
        if (!spUtils.getBoolean("isYinSiUp", false)) {
            spUtils.put("isYinSiUp", true)
            upLog("隐私政策页")
        }
    }


    /**
     * Confirmation dialog shown after a decline; its OK button closes both dialogs and finishes
     * the activity, and its cancel button goes back to the consent dialog.
     */
    private fun showHint2Dialog(type: String) {
        if (hint2Dlg == null) {
            hint2Dlg = AlertDialog.Builder(this).create()
        }
        hint2Dlg?.show()
        hint2Dlg?.setCanceledOnTouchOutside(true)
        hint2Dlg?.setCancelable(true)
        val window = hint2Dlg?.window
        window?.setContentView(R.layout.dialog_hint2)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val dialog_hint2_ok = window?.findViewById<TextView>(R.id.dialog_hint2_ok)
        val dialog_hint2_cancel = window?.findViewById<TextView>(R.id.dialog_hint2_cancel)
        val dialog_hint2_text = window?.findViewById<TextView>(R.id.dialog_hint2_text)
        // Type "2" replaces the text and the OK label; the decline button passes "1", which keeps
        // the layout's own text.
        if (type == "2") {
            dialog_hint2_text?.text = "拒绝授权将不能正常使用本软件"
            dialog_hint2_ok?.text = "直接退出"
        }
        // Dismissing yinsiDialog here also fires its dismiss listener, so the one-time "广告页"
        // upload can happen on this exit path too.
        dialog_hint2_ok?.setOnClickListener {
            yinsiDialog?.dismiss()
            hint2Dlg?.dismiss()
            finish()
        }
        dialog_hint2_cancel?.setOnClickListener {
            hint2Dlg?.dismiss()
        }
    }


    /**
     * Banner image loader; each path goes to ImageLoadUtils.loadImage together with
     * R.drawable.startpage.
     */
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // The !! throws if the banner passes a null ImageView.
            ImageLoadUtils.loadImage(path, imageView!!, R.drawable.startpage)
        }

        override fun createImageView(context: Context?): ImageView {
            return ImageView(context)
        }
    }


    /**
     * Stops banner autoplay and removes any splash view before the activity is destroyed.
     * subscribe is disposed only when it was set and is not already disposed.
     */
    override fun onDestroy() {
        activity_start_page_banner.stopAutoPlay()
        splash_container_half_size.removeAllViews()
        if (subscribe != null) {
            if (!subscribe!!.isDisposed)
                subscribe!!.dispose()
        }

        super.onDestroy()
    }

    // 启动页不响应返回键
    override fun onBackPressed() {
    }


    /**
     * Handles the permission request made from the consent dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for App.MY_PERMISSION_REQUEST_CODE continue startup; other request codes
        // are ignored here.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            // X5 setup needs READ_EXTERNAL_STORAGE to be granted and the network to be up. Consent
            // and gotoPanDuan below run either way, so denying permissions does not block startup.
            if (this.packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE", this.packageName) == PackageManager.PERMISSION_GRANTED
                    && MyUtils.isNetworkAvailable()) {
                //初始化腾讯x5
                // 设置在非wifi情况下可以下载
                QbSdk.setDownloadWithoutWifi(true);
                val cb = object : QbSdk.PreInitCallback {
                    override fun onViewInitFinished(arg0: Boolean) {
                        // x5内核初始化完成的回调
                        MyLogUtils.testLog("isX5InItSuccess onViewInitFinished===$arg0")
                        spUtils.put("isX5InItSuccess", arg0)
                    }

                    override fun onCoreInitFinished() {
                        MyLogUtils.testLog("isX5InItSuccess onCoreInitFinished")
                    }
                }
                val listener = object : TbsListener {
                    override fun onDownloadFinish(i: Int) {
                        MyLogUtils.testLog("isX5InItSuccess onDownloadFinish===$i")
                        if (i == 100) {
                            spUtils.put("isX5DownSuccess", true)
                        }
                    }

                    override fun onInstallFinish(i: Int) {
                        spUtils.put("isX5InstallSuccess", true)
                        MyLogUtils.testLog("isX5InItSuccess onInstallFinish==true")
                    }

                    override fun onDownloadProgress(i: Int) {
                        MyLogUtils.testLog("isX5InItSuccess onDownloadProgress==$i")
                    }
                }
                QbSdk.setTbsListener(listener)
                // 设置X5初始化完成的回调接口
                QbSdk.initX5Environment(applicationContext, cb);
            }
            // Runs the same end-of-consent steps as the button on older API levels: dismiss, store
            // "isXieYi", then gotoPanDuan.
            initTouTiao()

            yinsiDialog?.dismiss()
            spUtils.put("isXieYi", true)
            gotoPanDuan()
        }
    }

    //上报行为日志
    fun upLog(type: String) {
        // Sends one action log with the app channel and the given type. The response is ignored,
        // errors are printed, and the empty subscribe handlers absorb the error so it is not
        // raised.
        val channel = App.getApp().appChannel
        ApiManage.getApi().actionlog(channel, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext { }
                .doOnError { it.printStackTrace() }
                .subscribe({}, {})
    }

    //banner图请求
    fun getBanner() {
        // Loads the launch banner list from the API, with the results delivered on the main
        // thread.
        ApiManage.getApi().startImage
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer<BannerBean> { bannerBean ->
                    if (bannerBean != null) {
                        // Only code 1 with a non-empty data list changes the screen. A non-1 code
                        // shows the server's msg as a toast, and a null body does nothing.
                        if (bannerBean!!.code == 1) {
                            if (bannerBean!!.data != null && bannerBean!!.data.size > 0) {
                                // Replaces inforList and rebuilds images in the same order, so a
                                // banner position still points at its own url in OnBannerClick.
                                this.inforList = bannerBean!!.data
                                images.clear()
                                for (infoData in inforList) {
                                    val path = infoData.image
                                    images.add(path)
                                }
                                // The static start image is hidden and the banner shown only after
                                // the new images are set and started.
                                activity_start_page_banner.setImages(images)
                                activity_start_page_banner.start()
                                activity_start_page_image.visibility = View.GONE
                                activity_start_page_banner.visibility = View.VISIBLE
                            }
                        } else {
                            // Shows the server's msg text for any code other than 1.
                            MyToastUtils.showToast(bannerBean!!.msg)
                        }
                    }
                })
                .doOnError { it.printStackTrace() }
                .subscribe({}, {})
    }

    /**
     * Opens MainActivity with the share flag, path and password as extras.
     */
    fun gotoMain(isFenXiang: Boolean, path: String, password: String) {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("isFenXiang", isFenXiang)
        i.putExtra("path", path)
        i.putExtra("password", password)
        startActivity(i)
        // Finishing removes the launch screen from the back stack, so Back from the next screen
        // does not return here.
        finish()
    }

    /**
     * Opens the preview screen with the file path, the password (empty for files without one) and
     * the title "预览", then finishes this activity.
     */
    fun gotoYulan(path: String, password: String) {
        val i = Intent(this, TbsWebviewActivity::class.java)
        i.putExtra("path", path)
        i.putExtra("password", password)
        i.putExtra("title", "预览")
        startActivity(i)
        finish()

    }

    //获取各广告位开关状态
    fun getAdOpen() {
        val channel = App.getApp().appChannel
        // Every outcome, another code or an error included, ends in getAdPanDuan, so startup
        // continues past the ad switches.
        ApiManage.getApi().getAdOpen("android", channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(Consumer {
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null && it.data.size > 0) {
                            // Each entry's status is copied to the AdUtils field that matches its
                            // name, and unknown names are ignored. For example, an entry
                            // "android-startup-1" with status "normal" sets ANDRIOD_STARTUP_1 to
                            // "normal", which getAdPanDuan reads.
                            it.data.forEach {
                                when (it.name) {
                                    "android-file-library-1" -> {
                                        AdUtils.ANDRIOD_FILE_LIBRARY_1 = it.status
                                    }
                                    "android-file-library-2" -> {
                                        AdUtils.ANDRIOD_FILE_LIBRARY_2 = it.status
                                    }
                                    "android-my-1" -> {
                                        AdUtils.ANDRIOD_MY_1 = it.status
                                    }
                                    "android-my-2" -> {
                                        AdUtils.ANDRIOD_MY_2 = it.status
                                    }
                                    "android-convert-1" -> {
                                        AdUtils.ANDRIOD_CONVERT_1 = it.status

                                    }
                                    "android-convert-2" -> {
                                        AdUtils.ANDRIOD_CONVERT_2 = it.status

                                    }
                                    "android-logout-1" -> {
                                        AdUtils.ANDRIOD_LOGOUT_1 = it.status

                                    }
                                    "android-logout-2" -> {
                                        AdUtils.ANDRIOD_LOGOUT_2 = it.status

                                    }
                                    "android-choice-file-1" -> {
                                        AdUtils.ANDRIOD_CHOICE_FILE_1 = it.status

                                    }
                                    "android-choice-file-2" -> {
                                        AdUtils.ANDRIOD_CHOICE_FILE_2 = it.status

                                    }
                                    "android-stimulate-1" -> {
                                        AdUtils.ANDRIOD_STIMULATE_1 = it.status

                                    }
                                    "android-stimulate-2" -> {
                                        AdUtils.ANDRIOD_STIMULATE_2 = it.status

                                    }
                                    "android-home-banner-1" -> {
                                        AdUtils.ANDRIOD_HOME_BANNER_1 = it.status

                                    }
                                    "android-home-banner-2" -> {
                                        AdUtils.ANDRIOD_HOME_BANNER_2 = it.status

                                    }
                                    "android-startup-1" -> {
                                        AdUtils.ANDRIOD_STARTUP_1 = it.status

                                    }
                                    "android-startup-2" -> {
                                        AdUtils.ANDRIOD_STARTUP_2 = it.status

                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        // Called after the switches are copied, so getAdPanDuan sees the fresh
                        // startup values.
                        getAdPanDuan()
                    } else {
                        getAdPanDuan()

                    }
                } else {
                    getAdPanDuan()
                }
            })
            .doOnError(Consumer {
                getAdPanDuan()
            }).subscribe({}, {})

    }

    /**
     * Decides whether a splash ad is shown and which SDK shows it, based on the VIP flag, the two
     * startup switches and whether TTAdSdk init succeeded.
     */
    fun getAdPanDuan() {
        // A stored isVip of "1" skips every splash ad.
        if ("1" == spUtils.getString("isVip")) {
            gotoMainPanduan()
        } else {
            // Both switches must equal "normal" exactly; any other status, or a field that was
            // never set, counts as off.
            if (AdUtils.ANDRIOD_STARTUP_1 == "normal" && AdUtils.ANDRIOD_STARTUP_2 == "normal") {
                if (AdUtils.initAd1Success) {
                    //随机选择穿山甲或广点通
                    val type: Int = (0..1).random()
                    // (0..1).random() gives 0 or 1, so when both are allowed each SDK is picked
                    // about half the time. When TTAdSdk init failed, getAd2 is always used.
                    if (type == 0) {
                        getAd()
                    } else {
                        getAd2()
                    }
                } else {
                    getAd2()
                }
            } else if (AdUtils.ANDRIOD_STARTUP_1 == "normal") {
                // Example: only ANDRIOD_STARTUP_1 is "normal" and TTAdSdk init failed. No ad is
                // shown and the user moves on, because the other SDK is switched off.
                if (AdUtils.initAd1Success) {
                    getAd()
                } else {
                    gotoMainPanduan()
                }
            } else if (AdUtils.ANDRIOD_STARTUP_2 == "normal") {
                // SplashAD is used without checking initAd1Success, since that flag only tracks
                // TTAdSdk.
                getAd2()
            } else {
                gotoMainPanduan()
            }

        }
    }


    fun initTouTiao() {
    }
}
