/*
 * Runs the membership purchase screen. It loads either the purchasable packages or a per-use
 * single package from the server, lets the user pick one along with a count and a payment method,
 * then requests an order and hands it to WeChat Pay or Alipay. onCreate wires every view listener
 * and starts with getPackageList. The mode radio group switches between the horizontal package
 * list (getPackageList) and the count editor (getSinglePack). The loaders and the package click
 * handler fill packId, singlePrice and the global App.payMoney, goodsId, goodsName, goodsNumber
 * and isSuperPack, which getBuyInFor and the Alipay result handler read later.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.PayResult
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Network calls here go straight through ApiManage, not through the presenter. A purchase moves
 * through the steps: choose a mode and an item, which sets packId; choose paytype; press OK, which
 * runs getBuyInFor; then the payment SDK runs. For Alipay, the result then arrives in mHandler.
 */
class OpenVipActivity : BaseActivity<BasePresent>() {
    /**
     * Loaded once in onCreate. The pay-type listener passes these to MyUtils.setTextDrawable, so
     * the chosen payment button gets drawableRightSelect and the other gets drawableRightNoSelect,
     * each next to its own brand icon.
     */
    var aliDrawable: Drawable? = null
    var drawableRightNoSelect: Drawable? = null
    var drawableRightSelect: Drawable? = null
    var wechatDrawable: Drawable? = null

    var vipTime = ""

    var name = ""

    var isVip = "0"

    var vipTimeText = "您尚不是会员"

    var head = ""

    /**
     * Unit price string from getSinglePack. While it is empty, the count watcher only updates the
     * "份" label and skips the total. It is cleared when switching back to package mode, so the
     * package mode never multiplies by a stale price.
     */
    var singlePrice = ""
    /**
     * Replaced by the server list in getPackageList. Each item's isIscheck flag decides which row
     * is drawn highlighted. The click handler indexes this list by adapter position, so it must
     * stay the adapter's own data list.
     */
    var packList: List<PackageListBean.Data> = ArrayList()

    /**
     * Id sent to buyPack. An empty value means nothing is selected, and both the OK button and the
     * login event then refuse with a toast. It is set by a recommended package, a tapped package
     * or the single package, and cleared on every mode switch.
     */
    var packId = ""

    /**
     * Either "wechat" or "alipay", and starts as "wechat". It is sent to buyPack and picks the
     * payment branch in getBuyInFor, where any value other than "wechat" goes to Alipay.
     */
    var paytype = "wechat"

    /**
     * nameList, tagList, contentList and headList are parallel lists read with the same index in
     * onCreate. The loop runs over nameList.size, so each of the other three needs at least that
     * many entries.
     */
    var nameList: MutableList<String> = mutableListOf("小雨", "青柠", "13*******00", "Echo", "KK-", "星河湾")

    var tagList: MutableList<String> = mutableListOf("在校学生", "白领", "设计工程师", "程序员", "大学老师", "房产中介")

    var contentList: MutableList<String> = mutableListOf("APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！", "之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~", "不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。", "转转大师PDF转换器既能实现文件格式之间的转换，还能将多个PDF文件合并成1份PDF，真是太赞了！", "非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。", "PDF文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。")

    var headList: MutableList<Int> = mutableListOf(R.drawable.head6, R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head4, R.drawable.head5)

    /**
     * Filled from the four parallel lists in onCreate and used as the data of the review
     * RecyclerView adapter.
     */
    var pingjiaList: MutableList<PingJiaBean> = ArrayList()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Sets up the whole screen in one pass. It sizes the status spacer, loads the drawables, fills
     * the size and limit labels, builds both lists, attaches the count buttons, the count watcher,
     * both radio groups, the OK button and the terms link, and finally starts the first package
     * load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        // App.isSuperPack is global state. Clearing it here means this screen counts as not super
        // pack until a package whose id is "13" is picked.
        App.isSuperPack = false
        // The spacer view is given the status bar's height so the content starts below it.
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this as Context)
        this.drawableRightSelect = ContextCompat.getDrawable(this as Context, R.drawable.yuan_select_12)
        this.drawableRightNoSelect = ContextCompat.getDrawable(this as Context, R.drawable.yuan_noselect_12)
        this.wechatDrawable = ContextCompat.getDrawable(this as Context, R.drawable.wechat2)
        this.aliDrawable = ContextCompat.getDrawable(this as Context, R.drawable.alipay2)
        // These labels read App values once when the screen is created. For example, WeekSize 10
        // shows "≤10M". The package year and super rows both use App.Viplimit.
        findViewById<TextView>(R.id.activity_open_vip_week_size).setText("≤" + App.WeekSize + "M")
        findViewById<TextView>(R.id.activity_open_vip_year_size).setText("≤" + App.Viplimit + "M")
        findViewById<TextView>(R.id.activity_open_vip_sup_size).setText("≤" + App.Viplimit + "M")
        findViewById<TextView>(R.id.activity_open_vip_week_number).setText(App.WeekNumber)
        findViewById<View>(R.id.activity_open_vip_back).setOnClickListener {
            finish()
        }
        object : GridLayoutManager(this, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // This list never scrolls vertically by itself, so its rows scroll with the surrounding
        // page instead.
        val linearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).setLayoutManager(linearLayoutManager)
        // The review list gets 1dp dividers (converted to pixels by ConvertUtils) in the theme_bg
        // colour.
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1.0f), ContextCompat.getColor(this, R.color.theme_bg)))
        // The package list scrolls horizontally, with 8dp white dividers between cards.
        val linearLayoutManager2 = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.activity_open_vip_rv).setLayoutManager(linearLayoutManager2)
        findViewById<RecyclerView>(R.id.activity_open_vip_rv).addItemDecoration(MyRecyclerViewDivider(this, 1, ConvertUtils.dp2px(8.0f), ContextCompat.getColor(this, R.color.white)))
        // Builds one PingJiaBean per index. For example, index 0 pairs "小雨" with "在校学生", the first
        // review text and R.drawable.head6.
        for (i in 0 until this.nameList.size) {
            val addBean = PingJiaBean()
            addBean.name = this.nameList.get(i)
            addBean.tag = this.tagList.get(i)
            addBean.content = this.contentList.get(i)
            addBean.url = this.headList.get(i)
            this.pingjiaList.add(addBean)
        }
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).setAdapter(object : BaseQuickAdapter<PingJiaBean, BaseViewHolder>(R.layout.item_open_vip_pingjia, this.pingjiaList) {
            override fun convert(p0: BaseViewHolder?, p1: PingJiaBean?) {
                p0?.setText(R.id.item_open_vip_pingjia_name, p1?.name)
                p0?.setText(R.id.item_open_vip_pingjia_tag, p1?.tag)
                p0?.setText(R.id.item_open_vip_pingjia_content, p1?.content)
                val imageView = p0?.getView<ImageView>(R.id.item_open_vip_pingjia_image)
                // Here url holds a drawable resource id taken from headList, not a web address. It
                // is passed to ImageLoadUtils together with R.drawable.head_icon.
                ImageLoadUtils.loadImage(p1?.url, imageView, R.drawable.head_icon)
            }
        })
        // Minus button rules. If the field is empty, it becomes "1". If the value is greater than
        // 1, it decreases by one, so "5" becomes "4". If the value is 1 or lower, a minimum-one
        // toast is shown and the text stays. Each setText fires the watcher below, so the total is
        // recomputed.
        findViewById<TextView>(R.id.activity_open_vip_cishu_minus).setOnClickListener {
            if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length > 0) {
                if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().toInt() > 1) {
                    (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("" + ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().toInt() - 1))
                    // Moves the cursor to the end so further typing appends digits instead of
                    // inserting them before the new value.
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length)
                    return@setOnClickListener
                }
                MyToastUtils.showLongToast("最少购买一次!")
                return@setOnClickListener
            }
            (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("1")
            findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length)
        }
        // Plus button rules. If the field is empty, it becomes "1". Values below 999 increase by
        // one, so "998" becomes "999". At 999 or above, a maximum toast is shown and the value is
        // left unchanged.
        findViewById<TextView>(R.id.activity_open_vip_cishu_add).setOnClickListener {
            if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length > 0) {
                val count = (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().toInt()
                if (count < 999) {
                    (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("" + (count + 1))
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length)
                    return@setOnClickListener
                }
                MyToastUtils.showLongToast("一次最多购买999份!")
                return@setOnClickListener
            }
            (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("1")
            findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length)
        }
        findViewById<EditText>(R.id.activity_open_vip_cishu_number).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Recomputes after every edit, including the setText calls from the plus and minus
            // buttons and from the mode switch. Empty text clears both summary labels. Otherwise
            // the "可使用共N份" label is updated first.
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.toString().length > 0) {
                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText(Html.fromHtml("可使用共<font color=\"#FA991B\">" + p0.toString() + "份</font>"))
                    // The total is only computed once a unit price is known. goodsNumber and
                    // payMoney are written here because the Alipay success event later reads them.
                    if (this@OpenVipActivity.singlePrice.length > 0) {
                        val multiply = BigDecimal(this@OpenVipActivity.singlePrice).multiply(BigDecimal(p0.toString()))
                        App.goodsNumber = p0.toString().toInt()
                        // Rounds to one decimal with mode 4, which is BigDecimal.ROUND_HALF_UP.
                        // For example, singlePrice "2.99" times "3" gives 8.97, which is shown as
                        // 9.0.
                        App.payMoney = multiply.setScale(1, 4)
                        (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText(App.payMoney.toString())
                        return
                    }
                    return
                }
                (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText("")
                (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText("")
            }
        })
        // Only two ids act. radiotc switches to package mode and radiocishu switches to count
        // mode; any other checked id returns without doing anything.
        findViewById<RadioGroup>(R.id.activity_open_vip_radiogroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup, p1: Int) {
                if (p1 != R.id.activity_open_vip_radiocishu) {
                    if (p1 == R.id.activity_open_vip_radiotc) {
                        App.isSuperPack = false
                        findViewById<View>(R.id.activity_open_vip_rv_layout).visibility = View.VISIBLE
                        findViewById<View>(R.id.activity_open_vip_cishu_layout).visibility = View.GONE
                        (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText("")
                        (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText("")
                        // Clearing singlePrice stops the count watcher from computing a total.
                        // Clearing packId makes OK refuse until getPackageList selects the
                        // recommended package again.
                        this@OpenVipActivity.singlePrice = ""
                        this@OpenVipActivity.packId = ""
                        this@OpenVipActivity.hidden()
                        // showDialog here is paired with the dismissDialog that runs in
                        // getPackageList's callbacks.
                        this@OpenVipActivity.showDialog()
                        this@OpenVipActivity.getPackageList()
                        return
                    }
                    return
                }
                // Count mode starts with no packId until getSinglePack returns. The setText("1")
                // below runs the watcher, which computes a total only if an earlier single price
                // is still stored.
                this@OpenVipActivity.packId = ""
                App.isSuperPack = false
                (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText("")
                (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText("")
                (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("1")
                findViewById<View>(R.id.activity_open_vip_rv_layout).visibility = View.GONE
                findViewById<View>(R.id.activity_open_vip_cishu_layout).visibility = View.VISIBLE
                this@OpenVipActivity.showDialog()
                this@OpenVipActivity.getSinglePack()
                // Sends a Umeng analytics event named page_vip_number, with a page attribute, each
                // time count mode is chosen.
                MobclickAgent.onEvent(this@OpenVipActivity as Context, "page_vip_number", HashMap<String, String>().apply { put("page", "按次数购买") })
            }
        })
        // Sets paytype and swaps the right-hand indicator drawables so only the chosen button
        // shows the selected circle. Any other id leaves both unchanged.
        findViewById<RadioGroup>(R.id.activity_open_vip_typegroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup, p1: Int) {
                if (p1 == R.id.activity_open_vip_weixin) {
                    this@OpenVipActivity.paytype = "wechat"
                    MyUtils.setTextDrawable(findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton, this@OpenVipActivity.wechatDrawable, this@OpenVipActivity.drawableRightSelect)
                    MyUtils.setTextDrawable(findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton, this@OpenVipActivity.aliDrawable, this@OpenVipActivity.drawableRightNoSelect)
                } else if (p1 == R.id.activity_open_vip_alipay) {
                    this@OpenVipActivity.paytype = "alipay"
                    MyUtils.setTextDrawable(findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton, this@OpenVipActivity.wechatDrawable, this@OpenVipActivity.drawableRightNoSelect)
                    MyUtils.setTextDrawable(findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton, this@OpenVipActivity.aliDrawable, this@OpenVipActivity.drawableRightSelect)
                }
            }
        })
        // Checks run in this order: login token, selected package, payment type, then mode. If
        // there is no token, the login dialog is shown instead. The same checks, without the token
        // test, run again in mainEvent for a login event.
        findViewById<TextView>(R.id.activity_open_vip_ok).setOnClickListener {
            if (this@OpenVipActivity.mApp.token.length > 0) {
                if (this@OpenVipActivity.packId.length == 0) {
                    MyToastUtils.showToast("请先选择购买的套餐!")
                } else if (this@OpenVipActivity.paytype.length == 0) {
                    MyToastUtils.showToast("请选择支付方式!")
                } else if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).getVisibility() == 8) {
                    this@OpenVipActivity.showDialog()
                    this@OpenVipActivity.getBuyInFor("1")
                } else if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length == 0) {
                    MyToastUtils.showToast("请填写购买份数!")
                } else {
                    this@OpenVipActivity.showDialog()
                    this@OpenVipActivity.getBuyInFor((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString())
                }
            } else {
                this@OpenVipActivity.showloginDialog()
            }
        }
        // Opens LookTextActivity with the title extra "用户协议".
        findViewById<View>(R.id.activity_open_vip_tiaokuan).setOnClickListener {
            val intent = Intent(this as Context, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        // The first package load runs on every creation, so the screen opens showing the package
        // list.
        showDialog()
        getPackageList()
    }

    /**
     * Fetches the package list for the user's token and app channel, and handles the result on the
     * main thread. The dialog is dismissed in both callbacks. A code other than 1 shows the server
     * message. A missing or empty data list shows a no-package toast. Otherwise the recommended
     * entries are preselected and the horizontal adapter is installed. The empty subscribe
     * handlers mean all handling lives in doOnNext and doOnError.
     */
    public final fun getPackageList() {
        ApiManage.getApi()
                .getPackageList(this.mApp.token, this.mApp.appChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(object : Consumer<PackageListBean> {
                    override fun accept(packageListBean: PackageListBean?) {
                        this@OpenVipActivity.dismissDialog()
                        if (packageListBean != null) {
                            if (packageListBean.code != 1) {
                                MyToastUtils.showToast(packageListBean.msg)
                            } else if (packageListBean.data == null || packageListBean.data.size <= 0) {
                                MyToastUtils.showToast("没有获取到套餐信息!")
                            } else {
                                this@OpenVipActivity.packList = packageListBean.data
                                // Every item with recommend equal to "1" is marked checked, but
                                // each such item overwrites packId and the App fields. If the
                                // server marks several items, the last one's id, price and expiry
                                // are what get bought and shown.
                                for (PackageListDataBean in this@OpenVipActivity.packList) {
                                    if (PackageListDataBean.recommend == "1") {
                                        PackageListDataBean.isIscheck = true
                                        this@OpenVipActivity.packId = PackageListDataBean.id
                                        (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText(PackageListDataBean.money)
                                        App.payMoney = BigDecimal(PackageListDataBean.money)
                                        // Only sets isSuperPack to true, for id "13". Any other
                                        // recommended id leaves the false value set earlier in
                                        // onCreate or by the mode switch.
                                        if (PackageListDataBean.id == "13") {
                                            App.isSuperPack = true
                                        }
                                        App.goodsId = PackageListDataBean.id
                                        App.goodsName = PackageListDataBean.name
                                        App.goodsNumber = 1
                                        (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText(Html.fromHtml("购买至<font color=\"#FA991B\">" + PackageListDataBean.expdate + "</font>"))
                                    }
                                }
                                // convert runs every time a row is bound or rebound, so its writes
                                // to App and to page-level labels repeat on each scroll and each
                                // notifyDataSetChanged.
                                val adapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_buy_pack_list, this@OpenVipActivity.packList) {
                                    override fun convert(viewHolder: BaseViewHolder?, packageListDataBean: PackageListBean.Data?) {
                                        val textView: TextView?
                                        viewHolder?.setText(R.id.item_buy_pack_list_title, packageListDataBean?.name)
                                        if (viewHolder != null) {
                                            textView = viewHolder.getView<TextView>(R.id.item_buy_pack_list_yuanjia)
                                        } else {
                                            textView = null
                                        }
                                        // Binding the "周会员" row stores its price, size and daily
                                        // limit in App. For example, file_limit_num "0" gives
                                        // "无限制" and "5" gives "5份/日".
                                        if ("周会员" == packageListDataBean?.name) {
                                            App.WeekPrice = packageListDataBean?.money
                                            if ("0" == packageListDataBean?.file_limit_num) {
                                                App.WeekNumber = "无限制"
                                            } else {
                                                App.WeekNumber = "" + packageListDataBean?.file_limit_num + "份/日"
                                            }
                                            App.WeekSize = packageListDataBean?.file_maxsize
                                        }
                                        // For "超级会员" the large price is money divided by 156, to
                                        // two decimals, using mode 4 (ROUND_HALF_UP). For example,
                                        // "312" shows 2.00, and the full money with exptime_text
                                        // goes in the yuanjia field. Other rows show money
                                        // directly, with "元/" plus exptime_text.
                                        if (packageListDataBean?.name == "超级会员") {
                                            val moneyPrice = BigDecimal(packageListDataBean?.money).divide(BigDecimal(156), 2, 4)
                                            viewHolder?.setText(R.id.item_buy_pack_list_youhui, moneyPrice.toString())
                                            textView?.text = "" + packageListDataBean?.money + "元/" + packageListDataBean?.exptime_text
                                        } else {
                                            viewHolder?.setText(R.id.item_buy_pack_list_youhui, packageListDataBean?.money)
                                            viewHolder?.setText(R.id.item_buy_pack_list_time, "元/" + packageListDataBean?.exptime_text)
                                        }
                                        val jiaobiaoImage: ImageView?
                                        if (viewHolder != null) {
                                            jiaobiaoImage = viewHolder.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
                                        } else {
                                            jiaobiaoImage = null
                                        }
                                        if (viewHolder != null) {
                                            viewHolder.getView<LinearLayout>(R.id.item_buy_pack_list_zengsong_layout)
                                        }
                                        val sonlayout: RelativeLayout?
                                        if (viewHolder != null) {
                                            sonlayout = viewHolder.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)
                                        } else {
                                            sonlayout = null
                                        }
                                        // The corner badge shows only on rows the server marked as
                                        // recommended.
                                        if (packageListDataBean?.recommend == "1") {
                                            if (jiaobiaoImage != null) {
                                                jiaobiaoImage.visibility = View.VISIBLE
                                            }
                                        } else if (jiaobiaoImage != null) {
                                            jiaobiaoImage.visibility = View.GONE
                                        }
                                        // A checked row gets the orange-bordered background and
                                        // also rewrites the page-level gift label. A non-empty
                                        // include list shows the multi-platform text. An empty or
                                        // missing list hides rv_zengsong2 and shows "无".
                                        if (packageListDataBean?.isIscheck!! == true) {
                                            if (sonlayout != null) {
                                                sonlayout.background = ContextCompat.getDrawable(this@OpenVipActivity as Context, R.drawable.btn_fa991b_bk_5)
                                            }
                                            if (packageListDataBean?.include != null && packageListDataBean?.include!!.size > 0) {
                                                (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_rv_zengsong) as TextView).setText("购买后，会员在小程序、电脑网页端、电脑客户端同时生效~")
                                            } else {
                                                this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_rv_zengsong2).visibility = View.GONE
                                                (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_rv_zengsong) as TextView).setText("无")
                                            }
                                        } else if (sonlayout != null) {
                                            sonlayout.background = ContextCompat.getDrawable(this@OpenVipActivity as Context, R.drawable.btn_eee_bk_5)
                                        }
                                        // A tap makes this package the purchase. It copies the id,
                                        // the money (as the total and App.payMoney), the name and
                                        // the expiry label, sets goodsNumber to 1, and sets
                                        // isSuperPack only for id "13".
                                        viewHolder?.itemView?.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                this@OpenVipActivity.packId = packageListDataBean?.id!!
                                                (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText(packageListDataBean?.money)
                                                App.payMoney = BigDecimal(packageListDataBean?.money)
                                                App.isSuperPack = packageListDataBean?.id == "13"
                                                App.goodsId = packageListDataBean?.id
                                                App.goodsName = packageListDataBean?.name
                                                App.goodsNumber = 1
                                                (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).setText(Html.fromHtml("购买至<font color=\"#FA991B\">" + packageListDataBean?.expdate + "</font>"))
                                                // only the tapped package stays selected
                                                this@OpenVipActivity.packList.forEachIndexed { i, child ->
                                                    child.isIscheck = viewHolder != null && i == viewHolder.layoutPosition
                                                }
                                                // RecyclerView refuses adapter change notifications
                                                // while it is computing a layout. In that case the
                                                // refresh is posted to run afterwards; otherwise the
                                                // rows are redrawn at once.
                                                if (this@OpenVipActivity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.isComputingLayout!!) {
                                                    this@OpenVipActivity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.post(Runnable {
                                                        notifyDataSetChanged()
                                                    })
                                                } else {
                                                    notifyDataSetChanged()
                                                }
                                            }
                                        })
                                    }
                                }
                                (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).setAdapter(adapter)
                            }
                        } else {
                            // A null response reaches this branch and gets the generic service
                            // error toast.
                            MyToastUtils.showToast("服务异常!")
                        }
                    }
                }).doOnError(object : Consumer<Throwable> {
                    // Dismisses the loading dialog and shows the generic service error toast.
                    override fun accept(th: Throwable?) {
                        this@OpenVipActivity.dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }).subscribe({}, {})
    }

    /**
     * Fetches the per-use package with the token and handles it on the main thread. On success it
     * stores the unit price and makes the single package the purchase target (packId, goodsId,
     * goodsName). The total label and App.payMoney start at one unit's price, matching the count
     * of "1" set by the mode switch. Further count edits rescale them through the watcher.
     */
    public final fun getSinglePack() {
        ApiManage.getApi().getSinglePackage(this.mApp.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { null }.doOnNext(object : Consumer<SinglePackageBean> {
            override fun accept(singlePackageBean: SinglePackageBean?) {
                this@OpenVipActivity.dismissDialog()
                if (singlePackageBean != null) {
                    if (singlePackageBean.code != 1) {
                        MyToastUtils.showToast(singlePackageBean.msg)
                    } else if (singlePackageBean.data != null) {
                        this@OpenVipActivity.singlePrice = singlePackageBean.data.price
                        (this@OpenVipActivity.findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).setText(this@OpenVipActivity.singlePrice)
                        App.payMoney = BigDecimal(this@OpenVipActivity.singlePrice)
                        App.goodsId = singlePackageBean.data.id
                        App.goodsName = singlePackageBean.data.name
                        App.goodsNumber = 1
                        this@OpenVipActivity.packId = singlePackageBean.data.id
                    } else {
                        MyToastUtils.showToast("没有获取到套餐信息!")
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
        }).doOnError(object : Consumer<Throwable> {
            // Same failure handling as in getPackageList: the dialog is dismissed and the generic
            // service error toast is shown.
            override fun accept(th: Throwable?) {
                this@OpenVipActivity.dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
        }).subscribe({}, {})
    }

    /**
     * Creates the order from packId, num, paytype and the channel. num is "1" in package mode and
     * the typed count in count mode. For WeChat, the data is read into WechatBackInForBean and
     * sent as a PayReq through mApp.msgApi. This method does not wait for that result. Any other
     * paytype passes data.toString() as the Alipay order string.
     */
    public final fun getBuyInFor(num: String) {
        ApiManage.getApi().buyPack(this.packId, num, this.paytype, this.mApp.appChannel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { null }.doOnNext(object : Consumer<BuyPackBean> {
            override fun accept(buyPackBean: BuyPackBean?) {
                this@OpenVipActivity.dismissDialog()
                if (buyPackBean != null) {
                    if (buyPackBean.code != 1) {
                        MyToastUtils.showToast(buyPackBean.msg)
                    } else if (buyPackBean.data != null) {
                        if (this@OpenVipActivity.paytype == "wechat") {
                            // The WeChat branch first checks that WeChat is installed, then that
                            // it supports payment. Each failed check shows its own toast and stops
                            // before the request is sent.
                            if (MyUtils.isWXAppInstalled()) {
                                if (MyUtils.isWXSupport()) {
                                    // data.toString() must produce JSON whose fields map onto
                                    // WechatBackInForBean. The package field is read through
                                    // getmPackage().
                                    val wechatBackInForBean = Gson().fromJson(buyPackBean.data.toString(), WechatBackInForBean::class.java)
                                    val msgApi = this@OpenVipActivity.mApp.msgApi
                                    val req = PayReq()
                                    req.appId = wechatBackInForBean.appid
                                    req.partnerId = wechatBackInForBean.partnerid
                                    req.prepayId = wechatBackInForBean.prepayid
                                    req.packageValue = wechatBackInForBean.getmPackage()
                                    req.nonceStr = wechatBackInForBean.noncestr
                                    req.timeStamp = wechatBackInForBean.timestamp
                                    req.sign = wechatBackInForBean.sign
                                    msgApi.sendReq(req)
                                    return
                                }
                                MyToastUtils.showToast("当前微信版本不支持支付功能,请升级!")
                                return
                            }
                            MyToastUtils.showToast("该设备没有安装微信!")
                            return
                        }
                        this@OpenVipActivity.zhifubaoPay(buyPackBean.data.toString())
                    } else {
                        MyToastUtils.showToast("获取支付信息失败!")
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
        }).doOnError(object : Consumer<Throwable> {
            override fun accept(th: Throwable?) {
                this@OpenVipActivity.dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
        }).subscribe({}, {})
    }

    /**
     * Runs on the main thread and receives the Map that payV2 returned. A resultStatus of "9000"
     * is handled as success: it sets App.isVip, posts MainEvent, OrderRecordEvent and MyEvent,
     * then closes the screen. Any other status shows a failure toast with the status and memo.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            val result = PayResult(message.obj as Map<String, String>)
            result.result
            val resultStatus = result.resultStatus
            if (TextUtils.equals(resultStatus, "9000")) {
                MyToastUtils.showToast("支付成功")
                App.isVip = "1"
                // The event carries App.payMoney, goodsId, goodsName and goodsNumber as they were
                // set by the latest selection or count edit, along with the tag "alibaba".
                EventBus.getDefault().post(MainEvent("updata", App.payMoney.toString(), "alibaba", App.goodsId, App.goodsName, App.goodsNumber))
                EventBus.getDefault().post(OrderRecordEvent("pay"))
                EventBus.getDefault().post(MyEvent("pay"))
                this@OpenVipActivity.finish()
                return
            }
            MyToastUtils.showToast("支付失败$resultStatus/${result.memo}")
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * goes back to the main thread through mHandler, using what = 1.
     */
    public final fun zhifubaoPay(orderInfo: String) {
        Thread(object : Runnable {
            override fun run() {
                val result = PayTask(this@OpenVipActivity).payV2(orderInfo, true)
                val message = Message()
                message.what = 1
                message.obj = result
                this@OpenVipActivity.mHandler.sendMessage(message)
            }
        }).start()
    }

    /**
     * Receives OpenVipEvent on the main thread. "exit" closes the screen. "login" repeats the OK
     * button's checks and purchase without testing the token. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final fun mainEvent(event: OpenVipEvent) {
        if (event.type == "exit") {
            finish()
        } else if (event.type == "login") {
            if (this.packId.length == 0) {
                MyToastUtils.showToast("请先选择购买的套餐!")
            } else if (this.paytype.length == 0) {
                MyToastUtils.showToast("请选择支付方式!")
            } else if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).getVisibility() == 8) {
                showDialog()
                getBuyInFor("1")
            } else if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString().length == 0) {
                MyToastUtils.showToast("请填写购买份数!")
            } else {
                showDialog()
                getBuyInFor((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).getText().toString())
            }
        }
    }

    /**
     * Resets the global App.payMoney to 0 once this screen is destroyed. The other App goods
     * fields keep their last values.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.payMoney = BigDecimal(0)
    }
}
