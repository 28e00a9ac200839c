/*
 * Builds the "My" tab: a profile header, a row of menu entries that open other activities, a
 * version hint and a banner ad area. Login state is read from mApp.token, where an empty token
 * means logged out and gates the profile and order entries. getInfor fetches the profile, then
 * copies it into this fragment's fields, App's static fields and the "isVip" preference;
 * updataView later redraws from those statics. MyEvent messages from EventBus refresh or reset the
 * header. Unless the cached "isVip" is "1", getAdPanDuan fills fragment_my_ad from one of two
 * banner SDKs. EventBus is registered in onViewCreated and unregistered in onDestroyView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment() {
    /**
     * Set by casting the host activity in onViewCreated; used to show the login dialog and to run
     * the update check.
     */
    var mainActivity: MainActivity? = null
    /**
     * Holds the checkVersion and getInfor requests so that onDestroyView can cancel them together.
     */
    val disposables = CompositeDisposable()
    /**
     * Kept as a field so getAd2 can destroy the previous banner and onDestroyView can release the
     * current one.
     */
    var bannerView: UnifiedBannerView? = null //广点通聚合
    /**
     * The last TT express banner loaded by getAd; onDestroyView destroys it.
     */
    var mTTAd //csj
            : TTNativeExpressAd? = null
    var startTime //广告加载成功的时间
            : Long = 0
    /**
     * Cached profile values that are passed as extras to PersonalInforActivity and
     * OrderRecordActivity. getInfor and updataView fill them, and a logout resets them to these
     * defaults. isVip uses "1" for a member.
     */
    var name = ""
    var isVip = "0"
    var vipTime = ""
    var vipTimeText = "您尚不是会员"
    var head = ""
    var phone = ""
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Must stay paired with the unregister call in onDestroyView, because EventBus refuses to
        // register the same subscriber twice.
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.fragment_my_guanyu)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(activity, AboutActivity::class.java)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The token is expected to be non-null, so an empty string is the
                        // logged-out state; in that case MainActivity's login dialog opens instead
                        // of the profile screen.
                        if (mApp!!.token!!.length == 0) {
                            mainActivity?.showloginDialog()
                        } else {
                            val intent = Intent(activity, PersonalInforActivity::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("isVip", isVip)
                            intent.putExtra("vipTime", vipTime)
                            intent.putExtra("vipTimeText", vipTimeText)
                            intent.putExtra("head", head)
                            intent.putExtra("phone", phone)
                            startActivity(intent)
                        }
                    }
                })
        // Analytics page event; onHiddenChanged fires the same event each time the tab becomes
        // visible again.
        val map: MutableMap<String, String> = HashMap()
        map["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my", map)
        requireView().findViewById<ImageView>(R.id.fragment_my_head)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (mApp!!.token!!.length == 0) {
                            mainActivity?.showloginDialog()
                        } else {
                            val intent = Intent(activity, PersonalInforActivity::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("isVip", isVip)
                            intent.putExtra("vipTime", vipTime)
                            intent.putExtra("vipTimeText", vipTimeText)
                            intent.putExtra("head", head)
                            intent.putExtra("phone", phone)
                            startActivity(intent)
                        }
                    }
                })
        requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val map: MutableMap<String, String> = HashMap()
                        map["page"] = "我的进购买会员页"
                        MobclickAgent.onEvent(activity, "page_my_vip", map)
                        val intent = Intent(activity, OpenVipActivity::class.java)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fenxiang)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(activity, TuiJianActivity::class.java)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(activity, CustomerServiceActivity::class.java)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fankui)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(activity, FeedBackActivity::class.java)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_dingdan)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Same login gate as the header, with the branches reversed; phone is not
                        // among the extras here.
                        if (mApp!!.token!!.length > 0) {
                            val intent = Intent(activity, OrderRecordActivity::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("isVip", isVip)
                            intent.putExtra("vipTime", vipTime)
                            intent.putExtra("vipTimeText", vipTimeText)
                            intent.putExtra("head", head)
                            startActivity(intent)
                        } else {
                            mainActivity?.showloginDialog()
                        }
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_wenti)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(activity, IssueActivity::class.java)
                        startActivity(intent)
                    }
                })
        // The update row hands off to MainActivity's check, while this fragment's own checkVersion
        // only switches the two hint labels.
        requireView().findViewById<LinearLayout>(R.id.fragment_updata)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mainActivity?.checkVersion()
                    }
                })
        // The profile request runs only with a token. The logged-out header comes from the layout
        // until onHiddenChanged or a MyEvent redraws it.
        if (mApp!!.token!!.length > 0) {
            getInfor()
        }
        checkVersion()
        // Uses the membership flag that getInfor saved in an earlier session, so a member never
        // gets an ad request while the profile is still loading.
        if ("1" == spUtils!!.getString("isVip")) {
            val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
            layout.visibility = View.GONE
        } else {
            getAdPanDuan()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Shows hint2 when the server's version_code is higher than the installed one, and hint
     * otherwise. A failed request, a code other than 1 or a missing data leaves both labels
     * unchanged.
     */
    fun checkVersion() {
        disposables.add(ApiManage.getApi().checkVersion(mApp!!.appChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(object : Consumer<UpDataBean?> {
                    override fun accept(bean: UpDataBean?) {
                        if (bean != null) {
                            if (bean.code == 1) {
                                if (bean.data != null) {
                                    // Example: a server version_code of 12 against an installed 11
                                    // shows hint2; an equal or lower value shows hint.
                                    if (bean.data!!.version_code > AppUtils.getAppVersionCode()) {
                                        requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility =
                                                View.GONE
                                        requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility =
                                                View.VISIBLE
                                    } else {
                                        requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility =
                                                View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility =
                                                View.GONE
                                    }
                                }
                            }
                        }
                    }
                })
                .doOnError { }
                .subscribe({}, {}))
    }

    /**
     * Loads the profile with the current token and applies it on the main thread. Code 1 with data
     * updates the fields, App and the view; code 1 without data, a null bean or an error shows a
     * failure toast; 401 asks the user to log in again; any other code shows the server's msg.
     */
    fun getInfor() {
        disposables.add(ApiManage.getApi().getMy(mApp!!.token!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(object : Consumer<MyBean?> {
                    override fun accept(bean: MyBean?) {
                        // Runs first for every outcome, closing the dialog opened by
                        // onHiddenChanged or the pay event before the request.
                        dismissDialog()
                        if (bean != null) {
                            if (bean.code == 1) {
                                if (bean.data != null) {
                                    // App's statics are the source updataView reads when a login
                                    // or update event arrives.
                                    App.getApp()!!.userId = bean.data!!.user_id
                                    name = bean.data!!.nickname
                                    isVip = bean.data!!.isvip
                                    val nameView = requireView().findViewById<TextView>(R.id.fragment_my_name)
                                    nameView.text = name
                                    head = bean.data!!.avatar
                                    phone = bean.data!!.mobile
                                    ImageLoadUtils.loadCircleCropImage(
                                            bean.data!!.avatar,
                                            requireView().findViewById(R.id.fragment_my_head),
                                            R.drawable.head_icon
                                    )
                                    // These two views are hidden in the logged-out state, so they
                                    // must be shown again once a profile arrives.
                                    requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility =
                                            View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).visibility =
                                            View.VISIBLE
                                    App.isVip = bean.data!!.isvip
                                    App.vip_type = bean.data!!.vip_type
                                    App.vip_times = bean.data!!.vip_times
                                    App.free_times = bean.data!!.free_times
                                    App.name = name
                                    App.head = head
                                    App.mobile = phone
                                    // Persisted so that onViewCreated and onHiddenChanged can
                                    // decide about the ad area before any network answer.
                                    spUtils!!.put("isVip", App.isVip)
                                    // Only isvip "1" counts as a member; any other value falls to
                                    // the non-member labels.
                                    if (bean.data!!.isvip == "1") {
                                        val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                                        layout.visibility = View.GONE
                                        // Package limits change only when the server sends
                                        // package_auth; otherwise App keeps its earlier limits.
                                        // toInt() throws on a non-numeric string, which ends
                                        // the request as a failure (doOnError).
                                        if (bean.data!!.vip != null && bean.data!!.vip!!.package_auth != null) {
                                            App.Viplimit = bean.data!!
                                                    .vip!!.package_auth!!
                                                    .file_maxsize.toInt()
                                            App.VipDayCiShu = bean.data!!
                                                    .vip!!.package_auth!!
                                                    .file_limit_num.toInt()
                                            App.VipShuiYin = bean.data!!
                                                    .vip!!.package_auth!!
                                                    .have_watermark.toInt()
                                            App.VipHeBing = bean.data!!.vip!!.package_auth!!.table_merge.toInt()
                                            App.VipPiLiang = bean.data!!
                                                    .vip!!.package_auth!!
                                                    .batch_process.toInt()
                                        }
                                        // vip_type "1" shows an expiry date. Every other case,
                                        // including a missing vip object, shows the remaining
                                        // count from vip_times.
                                        if (bean.data!!.vip != null && App.vip_type == "1") {
                                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                                            // exptime is read as seconds and multiplied by 1000 to
                                            // give the milliseconds TimeUtils expects. For
                                            // example, "100" becomes 100000 ms before it is
                                            // formatted as yyyy-MM-dd.
                                            val s = TimeUtils.millis2String(bean.data!!.vip!!.exptime.toLong() * 1000, sdf)
                                            vipTime = bean.data!!.vip!!.exptime
                                            // The text is HTML with a red font tag, so it is
                                            // rendered through Html.fromHtml. The same raw string
                                            // travels as an extra to other screens.
                                            vipTimeText = "会员：<font color=\"#FB4F4B\">" + s + "到期</font>"
                                            App.vipTime = vipTime
                                            App.vipTimeText = vipTimeText
                                            val time = requireView().findViewById<TextView>(R.id.fragment_my_time)
                                            time.text = Html.fromHtml(vipTimeText)
                                        } else {
                                            App.vipTimeText =
                                                    "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                            vipTimeText = App.vipTimeText
                                            val time = requireView().findViewById<TextView>(R.id.fragment_my_time)
                                            time.text = Html.fromHtml(App.vipTimeText)
                                        }
                                        val vip = requireView().findViewById<TextView>(R.id.fragment_my_vip)
                                        vip.text = "续费会员"
                                    } else {
                                        val time = requireView().findViewById<TextView>(R.id.fragment_my_time)
                                        time.text = "您尚不是会员"
                                        val vip = requireView().findViewById<TextView>(R.id.fragment_my_vip)
                                        vip.text = "开通会员"
                                    }
                                } else {
                                    MyToastUtils.showToast("获取我的信息失败!")
                                }
                            } else if (bean.code == 401) {
                                MyToastUtils.showToast("请重新登录!")
                            } else {
                                MyToastUtils.showToast(bean.msg)
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    }
                })
                .doOnError(object : Consumer<Throwable?> {
                    override fun accept(e: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                })
                .subscribe({}, {}))
    }

    /**
     * Runs when the tab is shown or hidden by a fragment transaction, and acts only on show. It
     * decides about the ad area, then either refreshes the profile with a progress dialog or
     * resets the header to the logged-out state, and finally logs the page and rechecks the
     * version.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            //重新显示到最前端
            if ("1" == spUtils!!.getString("isVip")) {
                val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                layout.visibility = View.GONE
            } else {
                val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                // A new ad is requested only while the area is hidden and no request has started
                // or succeeded. isAdShow becomes true when a request starts and false only in the
                // load-failure callbacks.
                if (layout.visibility == View.GONE) {
                    if (!isAdShow) {
                        getAdPanDuan()
                    }
                }
            }
            if (mApp!!.token!!.length > 0) {
                // Paired with dismissDialog, which getInfor calls on every outcome.
                showDialog()
                getInfor()
            } else {
                // Logged-out reset. It matches the fallback branch of mainEvent, except that phone
                // is not cleared in either place.
                requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility =
                        View.GONE
                val time = requireView().findViewById<TextView>(R.id.fragment_my_time)
                time.text = "登录后畅享更多功能"
                val nameView = requireView().findViewById<TextView>(R.id.fragment_my_name)
                nameView.text = "立即登录"
                ImageLoadUtils.loadCircleCropImage(
                        R.drawable.head_icon,
                        requireView().findViewById(R.id.fragment_my_head),
                        R.drawable.head_icon
                )
                this.name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }
            val map: MutableMap<String, String> = HashMap()
            map["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my", map)
            checkVersion()
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly. "login" and "updata" redraw
     * from App's statics without a request. "pay" marks the user as a member at once and
     * refetches. Any other type is handled as a logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: MyEvent) {
        if (event.type == "login" || event.type == "updata") {
            updataView()
        } else if (event.type == "pay") {
            isVip = "1"
            var layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
            layout.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility =
                    View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = ""
            // The dialog stays up until the delayed getInfor answers and calls dismissDialog.
            showDialog()
            // Handler() binds to the current thread's looper, which is the main one because of
            // ThreadMode.MAIN. The 500 ms delay runs before the refetch.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // The fragment's view may be gone by the time the delay ends, and requireView
                    // inside getInfor would then throw.
                    if (view != null) getInfor()
                }
            }, 500)
        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility =
                    View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
            requireView().findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
            ImageLoadUtils.loadCircleCropImage(
                    R.drawable.head_icon,
                    requireView().findViewById(R.id.fragment_my_head),
                    R.drawable.head_icon
            )
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }

    /**
     * Redraws the header from App's statics, which getInfor or another screen filled, without a
     * network request. It always shows the vip button and the time label.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip
        requireView().findViewById<TextView>(R.id.fragment_my_name).text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(
                head,
                requireView().findViewById(R.id.fragment_my_head),
                R.drawable.head_icon
        )
        requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_my_time).visibility = View.VISIBLE
        // vipTime and vipTimeText are copied only for members; otherwise they keep their earlier
        // values.
        if (App.isVip == "1") {
            val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
            layout.visibility = View.GONE
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            requireView().findViewById<TextView>(R.id.fragment_my_time).text =
                    Html.fromHtml(App.vipTimeText)
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "续费会员"
        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "开通会员"
        }
    }

    /**
     * Both ad objects and pending requests are released with the view, and the EventBus
     * registration from onViewCreated is undone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        if (bannerView != null) {
            bannerView!!.destroy()
        }
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Makes the "downloading" log line appear only once; nothing shown here resets it.
     */
    var mHasShowDownloadActive = false
    /**
     * Requests one TT express banner. isAdShow is set before loading so that onHiddenChanged does
     * not start a second request meanwhile. The 344×68 dp size matches the layout params used for
     * the other banner.
     */
    fun getAd() {
        isAdShow = true
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
                .setCodeId(AdUtils.BANNER_ID2) //广告位id
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(344f, 68f) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.LOAD)
                .build()
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                MyLogUtils.testLog("banner广告请求失败回调")
                isAdShow = false
                // The callback can arrive after the view is destroyed, and requireView would then
                // throw.
                if (view == null) return
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            }

            // Only the first ad is used. render() reports its result later through onRenderSuccess
            // or onRenderFail, which bindAdListener installs.
            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                if (ads == null || ads.size == 0) {
                    return
                }
                MyLogUtils.testLog("banner广告请求成功")
                mTTAd = ads[0]
                if (mTTAd != null) {
                    mTTAd!!.render()
                    bindAdListener(mTTAd!!)
                }
                startTime = System.currentTimeMillis()
            }
        })
    }

    /**
     * Connects the ad's render callbacks to fragment_my_ad, installs the default dislike handling,
     * and adds download logging only for download-type ads.
     */
    fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                MyLogUtils.testLog("广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                MyLogUtils.testLog("广告展示")
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                MyLogUtils.testLog("$msg code:$code")
            }

            // This method's own view parameter is the rendered ad, so the fragment's view has to
            // be named through this@MyFragment.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                //返回view的宽高 单位 dp
                if (this@MyFragment.view == null) return
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility =
                        View.VISIBLE
                MyLogUtils.testLog("渲染成功")
                // Clearing the container first keeps a repeated render from stacking a second
                // banner next to the first.
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).addView(view)
            }
        })
        //dislike设置
        bindDislike(ad, false)
        //只有下载类广告才设置下载监听
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                MyLogUtils.testLog("点击开始下载")
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    MyLogUtils.testLog("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                MyLogUtils.testLog("下载暂停，点击继续")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                MyLogUtils.testLog("下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String, appName: String) {
                MyLogUtils.testLog("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                MyLogUtils.testLog("点击安装")
            }
        })
    }

    /**
     * 设置广告的不喜欢
     *
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        // With customStyle, the filter words are shown in DislikeDialog. When there are no words,
        // it returns without setting any dislike handler. Without customStyle, the SDK's own popup
        // is used. In both cases a chosen reason empties and hides fragment_my_ad.
        if (customStyle) {
            //使用自定义样式
            val words = ad.dislikeInfo
            if (words == null || words.filterWords == null || words.filterWords.isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(activity!!, words)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    MyLogUtils.testLog("点击 " + filterWord.name)
                    requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
                    val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                    layout.visibility = View.GONE
                }
            })
            // The listener only writes a log line when the personalization prompt is tapped.
            dislikeDialog.setOnPersonalizationPromptClick(PersonalizationPromptClickListener())
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                MyLogUtils.testLog("点击 $value")
                //用户选择不喜欢原因后，移除广告展示
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
                val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                layout.visibility = View.GONE
                // enforce reports that the SDK has already closed the view itself; the container
                // is cleared either way.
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

    /**
     * True from the start of a banner request through a successful load; the two failure callbacks
     * set it back to false.
     */
    var isAdShow = false
    /**
     * Chooses the banner source from the two AdUtils switches. With both set to "normal", a
     * successful TT init picks either source at random, and a failed init uses getAd2. With only
     * ANDRIOD_MY_1 "normal", it uses getAd, or hides the area if init failed. Otherwise it uses
     * getAd2 when ANDRIOD_MY_2 is "normal" and hides the area when it is not. Example: MY_1
     * "normal", MY_2 anything else and initAd1Success false gives a hidden area.
     */
    fun getAdPanDuan() {
        if (AdUtils.ANDRIOD_MY_1 == "normal" && AdUtils.ANDRIOD_MY_2 == "normal") {
            if (AdUtils.initAd1Success) {
                //穿山甲sdk初始化成功，随机选一个广告来源
                val adSource = (0..1).random()
                if (adSource == 0) {
                    getAd()
                } else {
                    getAd2()
                }
            } else {
                getAd2()
            }
        } else if (AdUtils.ANDRIOD_MY_1 == "normal") {
            if (AdUtils.initAd1Success) {
                //穿山甲sdk初始化成功
                getAd()
            } else {
                val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                layout.visibility = View.GONE
            }
        } else {
            if (AdUtils.ANDRIOD_MY_2 == "normal") {
                getAd2()
            } else {
                val layout = requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                layout.visibility = View.GONE
            }
        }
    }

    /**
     * 广点通聚合广告
     */
    //第一个参数：上下文；第二个参数：广告id；第三个：广告请求监听类。
    fun getAd2() {
        isAdShow = true
        // The earlier banner is destroyed before its reference is replaced, so onDestroyView only
        // has to release the newest one.
        bannerView?.destroy()
        bannerView = UnifiedBannerView(
                activity,
                AdUtils.YOULIANGHUI_BANNER_ID,
                object : UnifiedBannerADListener {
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

                    override fun onNoAD(adError: AdError?) {
                        MyLogUtils.testLog("广告加载失败")
                        // Resetting the flag lets the next onHiddenChanged try again.
                        isAdShow = false
                        if (view == null) return
                        requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
                    }

                    // The banner is already in the container, so showing the container is enough.
                    // The view check guards against a callback that arrives after onDestroyView.
                    override fun onADReceive() {
                        if (view == null) return
                        requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility =
                                View.VISIBLE
                        MyLogUtils.testLog("广告加载成功")
                    }

                    override fun onADCloseOverlay() {
                        MyLogUtils.testLog("浮层关闭!")
                    }

                    override fun onADClicked() {
                        MyLogUtils.testLog("广告点击!")
                    }
                })
        // The banner is attached before loadAD, while the container may still be GONE until
        // onADReceive makes it visible.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_ad)
                .addView(bannerView, getUnifiedBannerLayoutParams())
        if (bannerView != null) {
            bannerView!!.loadAD()
        }
    }

    /**
     * Returns a fixed 344×68 dp converted to pixels, so the banner's size does not depend on the
     * display. For example, at a density of 3 this gives 1032×204 px.
     */
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        return LinearLayout.LayoutParams(
                ConvertUtils.dp2px(344f),
                ConvertUtils.dp2px(68f)
        )
    }
}
