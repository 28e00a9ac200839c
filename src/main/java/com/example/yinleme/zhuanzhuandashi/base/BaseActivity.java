/*
 * Base activity for the app's screens. onCreate registers the activity with EventBus and
 * ActivityCollector, builds the subclass presenter and styles the system bars; onDestroy undoes
 * each step. It also provides shared dialogs: a loading spinner, a bottom-sheet login, file-size
 * and daily-count limit hints, and a VIP hint. Login runs through ApiManage on RxJava: phone login
 * goes from getCode to startLogin, and WeChat login arrives as a WXLoginEvent handled by wxLogin
 * and startWxLogin. Both login paths end in getInFor, which fills the App statics, closes the
 * loading dialog and posts login events. The VIP hint can also start a reward video from one of
 * two ad SDKs; a granted reward writes a counter into SPUtils.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.event.BaseEvent;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent;
import com.example.yinleme.zhuanzhuandashi.manager.ActivityCollector;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.manager.MyAlertDialogManager;
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply their presenter through createPresenter. Most dialogs are created once per
 * activity and then reused; their content view is set again on every show.
 */
public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {
    private static AlertDialog dialog;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Loading dialog shared by showDialog and dismissDialog. Network callbacks call dismissDialog
     * whether or not it was shown.
     */
    private AlertDialog dlg;
    private AlertDialog loginDlg;
    /**
     * Default SPUtils store. This class reads and writes the keys token, userid, isLogin, isVip,
     * isconvertsuccess, usercishu and youkecishu in it.
     */
    public SPUtils spUtils;
    /**
     * Seconds left on the verification-code countdown. Both interval consumers in showloginDialog
     * count this one field down.
     */
    private int time = 0;
    /**
     * Current countdown subscription. Each new countdown replaces it; the login dialog's dismiss
     * listener and onDestroy dispose it.
     */
    Disposable subscribe = null;
    private AlertDialog vipHintDlg;
    private AlertDialog sizeHintDlg;
    private AlertDialog numberDig;
    protected App mApp;
    protected String mDeviceId;
    /**
     * Ad delivered by onRewardVideoAdLoad in getAd. The no-argument onRewardVideoCached shows it
     * once and then clears it.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    private RewardVideoAD rewardVideoAD;
    /**
     * Set while a download from the ad is running, so that the "downloading" log is written once
     * until onIdle resets it.
     */
    private boolean mHasShowDownloadActive = false;
    private boolean mIsLoaded = false;

    /**
     * SPUtils.getInstance() with no name returns the default store, so spUtils is ready before
     * onCreate runs.
     */
    public BaseActivity() {
        spUtils = SPUtils.getInstance();
    }

    /**
     * 注册EventBus
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first, so a WXLoginEvent posted while this activity exists reaches
        // wxLogin. onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        mApp = App.getApp();
        // The entry added here is removed in onDestroy. closeApp uses the collector to finish
        // every activity still listed.
        ActivityCollector.addActivity(this);
        // The presenter is created after super.onCreate, so subclasses can use context in
        // createPresenter. onDestroy calls unSubscribe on it if it is not null.
        mvpPresenter = createPresenter();
        // initWindows runs before any subclass sets content. If the content frame has no child
        // yet, its fits-system-windows step does nothing.
        initWindows();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so the bus drops its
        // reference to the finished activity.
        EventBus.getDefault().unregister(this);
        // Stops the countdown interval, which would otherwise keep ticking and updating a dialog
        // view after the activity is gone.
        if (subscribe != null)
            subscribe.dispose();
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();
        }
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd = null;
        }
        // Removes the activity from ActivityCollector and from MyAlertDialogManager, matching the
        // addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
        MyAlertDialogManager.getInstance().remove(this);
    }

    /**
     * Called once from onCreate; the result is stored in mvpPresenter. Returning null is allowed,
     * because onDestroy checks for it.
     */
    protected abstract P createPresenter();

    public P mvpPresenter;

    /**
     * 显示进度对话框
     */
    public void showDialog() {
        // The dialog is built once and reused. Later calls only show it again and rebuild its
        // content.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }

        // Shows only while the activity is not finishing. Otherwise the call does nothing and dlg
        // stays hidden.
        if (!isFinishing()) {
            dlg.show();

            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            // The content view is set after show(), once AlertDialog has built its own content, so
            // the custom loading layout replaces it.
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these two flags lets views inside the dialog take focus and the soft
            // keyboard, which AlertDialog blocks by default.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            final ImageView imageView = window.findViewById(R.id.loading);


            // Loads the animated load22 drawable into the spinner and skips Glide's memory cache.
            // The same drawable is the placeholder, so it appears while loading.
            RequestOptions options = new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.load22);
            Glide.with(BaseActivity.this).load(R.drawable.load22)
                    .apply(options)
                    .into(imageView);

            // On dismiss, every image source on the spinner is cleared, so the drawable is not
            // kept by the reused dialog. The listener is set again on each show.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imageView.setImageBitmap(null);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(0);
                }
            });
        }
    }

    /**
     * Builds the login bottom sheet. The WeChat path sends a SendAuth request; the phone path
     * sends a code through getCode, then logs in through startLogin.
     */
    public void showloginDialog() {
        if (loginDlg == null) {
            loginDlg = new AlertDialog.Builder(this).create();
        }
        // Unlike showDialog, this method does not check isFinishing before show().
        loginDlg.show();
        loginDlg.setCanceledOnTouchOutside(true);
        Window window = loginDlg.getWindow();
        // The layout is inflated again on each call, so all click listeners and view lookups below
        // are rebound to fresh views.
        window.setContentView(R.layout.dialog_login);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        window.setWindowAnimations(R.style.dialogWindowAnim);    // 添加动画
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0f;//设置Window水平间距占屏幕宽度的比例
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_login_exit = window.findViewById(R.id.dialog_login_exit);
        TextView dialog_login_phonelogin = window.findViewById(R.id.dialog_login_phonelogin);
        LinearLayout dialog_login_weixinlogin = window.findViewById(R.id.dialog_login_weixinlogin);
        EditText dialog_login_phonelogin_phone = window.findViewById(R.id.dialog_login_phonelogin_phone);
        LinearLayout dialog_login_phonelogin_code = window.findViewById(R.id.dialog_login_phonelogin_code);
        TextView dialog_login_phonelogin_ok = window.findViewById(R.id.dialog_login_phonelogin_ok);
        EditText dialog_login_phonelogin_code_text = window.findViewById(R.id.dialog_login_phonelogin_code_text);
        final TextView dialog_login_phonelogin_getcode = window.findViewById(R.id.dialog_login_phonelogin_getcode);
        TextView dialog_login_phonelogin_xieyi = window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        TextView dialog_login_phonelogin_zhengce = window.findViewById(R.id.dialog_login_phonelogin_zhengce);
        CheckBox dialog_login_phonelogin_xieyi_ok = window.findViewById(R.id.dialog_login_phonelogin_xieyi_ok);
        // CountDownManager holds the countdown across dialog openings. A non-zero value resumes
        // the label from there; for example, 42 shows "41秒后获取" after the first second.
        time = CountDownManager.getInstance().getTime();
        if (time != 0) {
            subscribe = Observable.interval(1, TimeUnit.SECONDS)//每隔一秒发送一条数据
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Each tick lowers time by one. When it reaches 0, the label goes back
                            // to "发送验证码" and the interval disposes itself.
                            time--;
                            if (time > 0) {
                                dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                            } else {
                                dialog_login_phonelogin_getcode.setText("发送验证码");
                                subscribe.dispose();
                            }
                        }
                    });
        }

        dialog_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDlg.dismiss();
            }
        });

        // Switches the sheet from the two login choices to the phone form by showing the phone,
        // code and OK views and hiding both choice buttons.
        dialog_login_phonelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_login_phonelogin_code.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_phone.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_ok.setVisibility(View.VISIBLE);
                dialog_login_phonelogin.setVisibility(View.GONE);
                dialog_login_weixinlogin.setVisibility(View.GONE);
            }
        });

        // Opens LookTextActivity with the title extra, which selects the document text to show.
        // The sheet stays open behind it.
        dialog_login_phonelogin_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });

        dialog_login_phonelogin_zhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        // WeChat login requires the agreement box to be checked and the WeChat app to be
        // installed; otherwise the user gets a toast and nothing is sent.
        dialog_login_weixinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    if (!mApp.getMsgApi().isWXAppInstalled()) {
                        MyToastUtils.showToast("您还未安装微信客户端!");
                        return;
                    }
                    // The auth result does not come back here; it arrives later as a WXLoginEvent,
                    // which wxLogin turns into startWxLogin.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ufile_wx_login";
                    mApp.getMsgApi().sendReq(req);
                    loginDlg.dismiss();
                } else {
                    MyToastUtils.showToast("请先同意协议内容");
                }
            }
        });
        // Send-code click: the agreement must be checked and the phone must match the regex, which
        // means "1" followed by ten more digits, 11 in all. "12345" fails.
        dialog_login_phonelogin_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    if (!TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())
                            && dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")) {

                        // The label doubles as the lock. While it shows a countdown, clicks do
                        // nothing, so only one code request can run per 60 seconds.
                        if (dialog_login_phonelogin_getcode.getText().toString().equals("发送验证码")) {
                            // The request is sent before the countdown starts, and the countdown
                            // does not wait for the server's answer.
                            getCode(dialog_login_phonelogin_phone.getText().toString());
                            // 设置倒计时常量
                            final int COUNT_DOWN_TIME = 60;

                            // The label shows "60秒后获取" at once. After 60 one-second ticks time
                            // reaches 0, the label returns to "发送验证码" and the button works again.
                            time = COUNT_DOWN_TIME;
                            dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                            // Starts the shared CountDownManager timer, so a reopened sheet picks
                            // up the remaining seconds through getTime().
                            CountDownManager.getInstance().startCountDown();
                            subscribe = Observable.interval(1, TimeUnit.SECONDS)//每隔一秒发送一条数据
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            time--;
                                            if (time > 0) {
                                                dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                                            } else {
                                                dialog_login_phonelogin_getcode.setText("发送验证码");
                                                subscribe.dispose();
                                            }
                                        }
                                    });
                        }
                    } else {
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }
                } else {
                    MyToastUtils.showToast("请先同意协议内容");
                }
            }
        });


        // OK click uses the same agreement and phone checks as send-code, then also requires a
        // non-empty code.
        dialog_login_phonelogin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    if (!TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())
                            && dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")) {
                        if (TextUtils.isEmpty(dialog_login_phonelogin_code_text.getText().toString())) {
                            MyToastUtils.showToast("请输入验证码!");
                        } else {
                            // The loading dialog stays up through startLogin. It is closed by a
                            // failure branch there, or by getInFor after a successful login.
                            showDialog();
                            startLogin(dialog_login_phonelogin_phone.getText().toString(), dialog_login_phonelogin_code_text.getText().toString());
                        }
                    } else {
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }
                } else {
                    MyToastUtils.showToast("请先同意协议内容");
                }
            }
        });

        // Closing the sheet stops the local ticker only. CountDownManager keeps its own time for
        // the next opening.
        loginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (subscribe != null) {
                    if (!subscribe.isDisposed()) {
                        subscribe.dispose();
                    }
                }
            }
        });
    }


    /**
     * Shares sizeHintDlg and dialog_size_hint with showSizeHintDialog2. This version shows the
     * limit for guests or for logged-in users.
     */
    public void showSizeHintDialog() {
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        final ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        LinearLayout dialog_size_hint_login_text = window.findViewById(R.id.dialog_size_hint_login_text);

        // The login row closes this hint and opens the login sheet in its place; it is shown only
        // in the guest branch below.
        dialog_size_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                showloginDialog();
            }
        });

        // An empty token means a guest, so the message uses App.youkelimit and shows the login
        // row. With a token it uses App.userlimit. Html.fromHtml turns the <br /> tag into a line
        // break.
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.youkelimit + "M" + "<br />需要开通会员才能继续转换"));
            dialog_size_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.userlimit + "M" + "<br />需要开通会员才能继续转换"));
        }

        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
            }
        });

        // Both the cancel and the open buttons dismiss the hint first. The open button then starts
        // OpenVipActivity.
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same dialog and layout as showSizeHintDialog, for users who already have a membership. The
     * text uses App.Viplimit and the button is relabelled as an upgrade.
     */
    public void showSizeHintDialog2() {
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        final ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.Viplimit + "M" + "<br />需要升级会员才能继续转换"));
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
            }
        });

        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Daily-count hint with its own numberDig instance. It reuses the size-hint layout and fills
     * it with App.VipDayCiShu.
     */
    public void showNumberHintDialog() {
        if (numberDig == null) {
            numberDig = new AlertDialog.Builder(this).create();
        }
        numberDig.show();
        numberDig.setCanceledOnTouchOutside(false);
        numberDig.setCancelable(false);
        Window window = numberDig.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        final ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_text.setText(Html.fromHtml("周卡会员每天可免费转换" + App.VipDayCiShu + "份文档" + "<br />如需转换更多文档，请升级到高级会员"));
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDig.dismiss();
            }
        });

        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDig.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * VIP hint bottom sheet. type is passed to YouMengManager when the open button is clicked, and
     * the ad button hands off to getAdPanDuan.
     */
    public void showVipHintDialog(final String type) {
        if (vipHintDlg == null) {
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);
        Window window = vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        window.setWindowAnimations(R.style.dialogWindowAnim);    // 添加动画
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0f;//设置Window水平间距占屏幕宽度的比例
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_hint_exit);
        final TextView dialog_vip_hint_login = window.findViewById(R.id.dialog_vip_hint_login);
        final TextView dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_hint_open);
        TextView dialog_vip_hint_ad = window.findViewById(R.id.dialog_vip_hint_ad);
        TextView dialog_vip_hint_text = window.findViewById(R.id.dialog_vip_hint_text);
        TextView dialog_vip_hint_year_size = window.findViewById(R.id.dialog_vip_hint_year_size);
        TextView dialog_vip_hint_week_size = window.findViewById(R.id.dialog_vip_hint_week_size);
        TextView dialog_vip_hint_week_number = window.findViewById(R.id.dialog_vip_hint_week_number);

        TextView dialog_vip_hint_file_size = window.findViewById(R.id.dialog_vip_hint_file_size);

        // Fills the comparison table from App statics: week size and count, VIP size, guest size
        // and logged-in user size.
        dialog_vip_hint_week_size.setText("≤" + App.WeekSize + "M");
        dialog_vip_hint_week_number.setText(App.WeekNumber);

        dialog_vip_hint_year_size.setText("文件大小≤" + App.Viplimit + "M");
        dialog_vip_hint_file_size.setText("≤" +App.youkelimit + "M");
        // One particular channel value gets the vip_hint_text1 string and, further down, shows
        // "≤1次" for the three count cells.
        if ("华为应用市场".equals(mApp.getAppChannel())) {
            dialog_vip_hint_text.setText(getResources().getString(R.string.vip_hint_text1));
        }

        // The ad button is made visible only if at least one reward source is "normal" and the
        // channel is not the one checked above. If neither source is "normal", it is hidden.
        if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2) || "normal".equals(AdUtils.ANDRIOD_STIMULATE_1)) {
            if (!"华为应用市场".equals(mApp.getAppChannel())) {
                dialog_vip_hint_ad.setVisibility(View.VISIBLE);
            }
        } else {
            dialog_vip_hint_ad.setVisibility(View.GONE);
        }
        TextView dialog_vip_hint_zhuanhuancishu = window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
        TextView dialog_vip_hint_wenjiandaxiao = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
        TextView dialog_vip_hint_wenjiandaxiaovip = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
        TextView dialog_vip_hint_imagehebingcishu = window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
        TextView dialog_vip_hint_pdfhebingcishu = window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);
        if ("华为应用市场".equals(mApp.getAppChannel())) {
            dialog_vip_hint_zhuanhuancishu.setText("≤1次");
            dialog_vip_hint_imagehebingcishu.setText("≤1次");
            dialog_vip_hint_pdfhebingcishu.setText("≤1次");
        }
        dialog_vip_hint_wenjiandaxiao.setText("≤" + App.userlimit + "M");
        dialog_vip_hint_wenjiandaxiaovip.setText("≤" + App.Viplimit + "M");


        LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_hint_login_text);
        LinearLayout dialog_vip_hint_login_layout = window.findViewById(R.id.dialog_vip_hint_login_layout);
        // The login prompt appears only when there is no token. The login layout's click handler
        // checks the token again before opening the sheet.
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_login_text.setVisibility(View.GONE);
        }
        // Html.fromHtml renders the App.WeekPrice figure in red inside the button label.
        dialog_vip_hint_open.setText(Html.fromHtml("开通会员，低至<font color=\"#FF0000\">" + App.WeekPrice + "元</font>"));
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The branch depends on the button's current text. Text containing "会员" reports
                // the click with type and opens OpenVipActivity; any other text opens the login
                // sheet. Either way the hint is then dismissed.
                if (dialog_vip_hint_open.getText().toString().contains("会员")) {
                    YouMengManager.getInstance().sendVipHintToVip(BaseActivity.this, type);
                    Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                } else {
                    showloginDialog();
                }

                vipHintDlg.dismiss();
            }
        });

        // This click does nothing once a token exists, so a logged-in user cannot reopen the login
        // sheet from this row.
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }

            }
        });

        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipHintDlg.dismiss();
            }
        });

        dialog_vip_hint_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showloginDialog();
                vipHintDlg.dismiss();
            }
        });

        // The hint stays open while the ad loads. The reward callbacks in getAd and getAd2 dismiss
        // it after a reward is verified or granted.
        dialog_vip_hint_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdPanDuan();
            }
        });

        vipHintDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    /**
     * Picks which SDK plays the reward video. It does not fall back to the other source: if the
     * chosen source's flag is not "normal", nothing is shown.
     */
    private void getAdPanDuan() {
        if (AdUtils.initAd1Success) {
            // nextInt(2) returns 0 or 1 with equal odds. 0 uses getAd; 1 uses getAd2.
            int nextInt = new Random().nextInt(2);
            if (nextInt == 0) {//头条看广告
                if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_1)) {
                    getAd();
                }
            } else {//优量汇看广告
                if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2)) {
                    getAd2();
                }
            }
        } else {//优量汇看广告
            // When the first SDK did not initialise, getAd2 is the only option, and it runs only
            // if its flag is "normal".
            if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2)) {
                getAd2();
            }
        }

    }

    //激励广告的启动方法
    private void getAd() {
        // A new TTAdNative is made per request, and the ad is requested with AdUtils.JI_LI_ID as
        // the code id.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(BaseActivity.this);
        //穿山甲的广告id
        String rewardADid;

        rewardADid = AdUtils.JI_LI_ID;
        // The reward name, amount, user id and media extra are fixed values sent with the slot.
        // setAdLoadType(LOAD) asks for a real-time load, not a preload.
        adNative.loadRewardVideoAd(
                new AdSlot.Builder()
                        .setCodeId(rewardADid)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(1)  //奖励的数量
                        .setExpressViewAcceptedSize(360F, 720F)
                        .setUserID("tag123")//用户id
                        .setMediaExtra("media_extra") //附加参数
                        .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                        .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                        .build(),
                new TTAdNative.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        MyLogUtils.testLog(message);
                    }

                    //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
                    @Override
                    public void onRewardVideoCached() {
                        // The ad is shown in this callback, after its video is cached locally,
                        // rather than in onRewardVideoAdLoad, so playback does not have to wait on
                        // the network.
                        mIsLoaded = true;
                        if (mttRewardVideoAd != null) {
                            //该方法直接展示广告
                            MobclickAgent.onEvent(BaseActivity.this, "look_ad");
                            mttRewardVideoAd.showRewardVideoAd(BaseActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                            // Clearing the reference means a later cache callback for the same ad
                            // logs instead of showing the ad again.
                            mttRewardVideoAd = null;
                        } else {
                            MyLogUtils.testLog("请先加载广告");
                        }
                    }

                    //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                        mIsLoaded = true;
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        MyLogUtils.testLog("rewardVideoAd loaded 广告类型：" + getAdType(ad.getRewardVideoAdType()));
                        // Load fires before caching. The ad is stored here with its listeners
                        // attached, so onRewardVideoCached can show it.
                        mIsLoaded = false;
                        mttRewardVideoAd = ad;
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                MyLogUtils.testLog("rewardVideoAd show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                MyLogUtils.testLog("rewardVideoAd bar click");
                            }

                            @Override
                            public void onAdClose() {
                                MyLogUtils.testLog("rewardVideoAd close");
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                MyLogUtils.testLog("rewardVideoAd complete");
                            }

                            @Override
                            public void onVideoError() {
                                MyLogUtils.testLog("rewardVideoAd error");
                            }

                            //奖励的校验回调
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                                MyLogUtils.testLog("verify:" + rewardVerify + " amount:" + rewardAmount +
                                        " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg);

                                // A verified reward stores -1 under usercishu when a token exists,
                                // or under youkecishu for a guest, and logs
                                // ad_distribution_success. A failed verification only logs
                                // ad_distribution_failure.
                                if (rewardVerify) {
                                    //奖励验证成功
                                    MobclickAgent.onEvent(BaseActivity.this, "ad_distribution_success");
                                    if (!TextUtils.isEmpty(mApp.getToken())) {
                                        spUtils.put("usercishu", -1);
                                    } else {
                                        spUtils.put("youkecishu", -1);
                                    }
                                } else {
                                    //奖励验证失败
                                    MobclickAgent.onEvent(BaseActivity.this, "ad_distribution_failure");
                                }
                                // The VIP hint closes whether the reward verified or not, once the
                                // SDK reports the verification result.
                                if (vipHintDlg != null && vipHintDlg.isShowing()) {
                                    vipHintDlg.dismiss();
                                }

                            }

                            //视频中途跳过回调
                            @Override
                            public void onSkippedVideo() {
                                MyLogUtils.testLog("Callback --> " + "rewardVideoAd has onSkippedVideo");
                            }
                        });
                        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                mHasShowDownloadActive = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                                // The flag keeps the "downloading" log from repeating on every
                                // progress callback until onIdle clears it.
                                if (!mHasShowDownloadActive) {
                                    mHasShowDownloadActive = true;
                                    MyLogUtils.testLog("下载中，点击下载区域暂停");
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                                MyLogUtils.testLog("下载暂停，点击下载区域继续");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                                MyLogUtils.testLog("下载失败，点击下载区域重新下载");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                                MyLogUtils.testLog("下载完成，点击下载区域重新下载");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                Log.d("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName);
                                MyLogUtils.testLog("安装完成，点击下载区域打开");
                            }
                        });
                    }
                });
    }


    //激励广告的启动方法
    private void getAd2() {
        // 初始化激励视频
        rewardVideoAD = new RewardVideoAD(this, AdUtils.YOULIANGHUI_JI_LI_ID, new RewardVideoADListener() {
            // The constructor call stores rewardVideoAD before loadAD runs, so this callback can
            // call showAD on the same instance.
            @Override
            public void onADLoad() {
                // The ad plays as soon as it loads, without waiting for onVideoCached, and the
                // look_ad event is logged at that moment.
                MobclickAgent.onEvent(BaseActivity.this, "look_ad");
                rewardVideoAD.showAD(BaseActivity.this);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Same reward bookkeeping as onRewardVerify in getAd, but this SDK gives no verify
                // flag, so every onReward call counts.
                if (!TextUtils.isEmpty(mApp.getToken())) {
                    spUtils.put("usercishu", -1);
                } else {
                    spUtils.put("youkecishu", -1);
                }
                if (vipHintDlg != null && vipHintDlg.isShowing()) {
                    vipHintDlg.dismiss();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onError(AdError error) {
            }

            @Override
            public void onADClose() {
            }
        });
        // Starts the request. An error goes to onError, which is empty, so a failed load shows
        // nothing.
        rewardVideoAD.loadAD();
    }


    public void dismissDialog() {
        // Any exception from dismiss is swallowed, so network callbacks can call this no matter
        // what state the window is in.
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {

        }
    }







    /**
     * Makes the status bar take the transparency colour. From API 21 it draws the bar background
     * directly; on API 19 to 20 it uses a translucent bar plus a tinted view.
     */
    private void initWindows() {
        final Window window = this.getWindow();
        int color = this.getResources().getColor(R.color.transparency);
        //安卓5.0 lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !MyUtils.isPhoneScreenException()) {
            // Used only when MyUtils.isPhoneScreenException() is false. Otherwise control falls to
            // the KitKat branch, which also runs on newer SDKs.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int visibility;
            // Devices with a navigation bar get immersive layout with the bar hidden. Others get a
            // light status bar and full-screen layout only.
            if (MyUtils.checkDeviceHasNavigationBar(this)) {
                visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            window.getDecorView().setSystemUiVisibility(visibility);

            // Any change in system UI visibility, such as the user swiping the bars in, reapplies
            // the hiding flags, with IMMERSIVE_STICKY added.
            if (MyUtils.checkDeviceHasNavigationBar(this)) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int visibility2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            visibility2 = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        } else {
                            visibility2 = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        }
                        window.getDecorView().setSystemUiVisibility(visibility2);
                    }
                });
            }

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // The first child of android.R.id.content is the activity's own layout.
            // fitsSystemWindows pads it so content does not sit under the status bar.
            ViewGroup ParentView = findViewById(android.R.id.content);
            View mChildOfContent = ParentView.getChildAt(0);
            if (mChildOfContent != null) {
                ViewCompat.setFitsSystemWindows(mChildOfContent, true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//安卓4.4 kitkat
            // A translucent status bar lets the layout draw behind it. The view added below fills
            // the bar area with the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup ParentView = findViewById(android.R.id.content);
            View mChildOfContent = ParentView.getChildAt(0);
            if (mChildOfContent != null) {
                ViewCompat.setFitsSystemWindows(mChildOfContent, true);
            }

            //添加状态栏高度的着色View
            View mWeChatStatusBarTintView = new View(this);
            // The tint view is MyUtils.getStatusBarHeight() tall, full width, and is added to the
            // content frame after any existing child.
            mWeChatStatusBarTintView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtils.getStatusBarHeight()));
            mWeChatStatusBarTintView.setBackgroundColor(color);
            ParentView.addView(mWeChatStatusBarTintView);
        }
    }


    protected boolean isAcquireWakeLock() {
        return true;
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) (this.getSystemService(Context.POWER_SERVICE));
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Finishes every activity held by ActivityCollector, then ends the process. killProcess is
     * called before System.exit.
     */
    public static void closeApp() {
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * 隐藏底部导航栏
     */

    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // API 12 to 18 can hide only the navigation bar, and it comes back on the next touch.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19, the navigation and status bars are both hidden. IMMERSIVE_STICKY lets a
            // swipe show them briefly, after which they hide again.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //    重新定制圆角
    public GradientDrawable getGradientDrawable(float[] radius, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // setCornerRadii expects eight values, an x and y radius pair for each corner, starting
        // top-left and going clockwise.
        gradientDrawable.setCornerRadii(radius);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //设置颜色
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }

    /**
     * Uses the device's display density through ConvertUtils. For example, at density 2.0,
     * dpTopx(10) gives about 20.
     */
    public int dpTopx(int value) {
        return ConvertUtils.dp2px(value);
    }

    /**
     * Converts by the scaled font density, so the result follows the user's font-size setting as
     * well as the screen density.
     */
    public int pxTosp(int value) {
        return ConvertUtils.px2sp(value);
    }

    public int spTopx(int value) {
        return ConvertUtils.sp2px(value);
    }


    /* 取消数据请求时候调用 */
    public void cancelData() {
    }


    public void hidden() {
        // Hides the soft keyboard only when the decor view exists and is attached to a window,
        // which means it has a window token.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();
        if (null != view) {
            if (null != view.getWindowToken()) {
                try {
                    // If nothing has focus, getCurrentFocus() is null; the exception that follows
                    // is caught, and the keyboard is left as it is.
                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        }
    }


    //获取验证码
    private void getCode(final String phone) {
        // A failed request runs doOnError ("服务异常!"); onErrorReturn, last, then ends the stream quietly.
        ApiManage.getApi().getCode(phone, "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean objectBaseSocketBean) throws Exception {
                        // The server's message is shown as returned. A null bean falls back to the
                        // generic "服务异常!" toast.
                        dismissDialog();
                        if (objectBaseSocketBean != null) {
                            MyToastUtils.showToast(objectBaseSocketBean.getMsg());
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .onErrorReturn(throwable -> new BaseSocketBean())
                .subscribe();
    }

    //手机验证码登录
    private void startLogin(String mobile, String msgcode) {
        // Phone login with the app channel. On success it persists the session and chains into
        // getInFor, which shows the final result to the user.
        ApiManage.getApi().getLoginInfor(mobile, msgcode, mApp.getAppChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if (loginBean != null) {
                            // Code 1 with user info counts as success. Code 1 without user info
                            // shows "登录异常!", and any other code shows the server's msg; both close
                            // the loading dialog.
                            if (loginBean.getCode() == 1) {
                                if (loginBean.getData() != null && loginBean.getData().getUserInfo() != null) {
                                    // The token and user id go both into App, for use now, and
                                    // into SPUtils, so they are still there after a restart.
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                    // FilesEvent is posted as soon as the token is set, before the
                                    // user profile arrives from getInFor.
                                    EventBus.getDefault().post(new FilesEvent());
                                    // isLogin makes login_register fire only on the device's first
                                    // successful login; later logins skip it.
                                    if (!spUtils.getBoolean("isLogin", false)) {
                                        spUtils.put("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    // For channels containing either of these two markers, an
                                    // extra __register event is logged with the user id.
                                    if (mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流")) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", map);
                                    }
                                    // If a conversion succeeded while the user was a guest,
                                    // syncunData runs once and the flag is cleared, so the next
                                    // login does not sync again.
                                    if (spUtils.getBoolean("isconvertsuccess")) {
                                        syncunData();
                                        spUtils.put("isconvertsuccess", false);
                                    }
                                    // The loading dialog stays open here; getInFor closes it when
                                    // the profile request finishes.
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                } else {
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            } else {
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        } else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .onErrorReturn(throwable -> new LoginBean())
                .subscribe();
    }


    //微信登录
    private void startWxLogin(String code) {
        // Same success handling as startLogin, but authenticated with the WeChat code and "wechat"
        // instead of phone and SMS code.
        ApiManage.getApi().getWxLoginInfor(code, "wechat", mApp.getAppChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if (loginBean != null) {
                            if (loginBean.getCode() == 1) {
                                if (loginBean.getData() != null && loginBean.getData().getUserInfo() != null) {
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                    EventBus.getDefault().post(new FilesEvent());
                                    if (!spUtils.getBoolean("isLogin", false)) {
                                        spUtils.put("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    if (mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流")) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", map);
                                    }
                                    if (spUtils.getBoolean("isconvertsuccess")) {
                                        syncunData();
                                        spUtils.put("isconvertsuccess", false);
                                    }
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                } else {
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            } else {
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());

                            }
                        } else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .onErrorReturn(throwable -> new LoginBean())
                .subscribe();
    }

    //获取用户信息
    private void getInFor(String token) {
        // Loads the profile for the new token and copies it into App statics; the login succeeds
        // for the user only when this returns code 1.
        ApiManage.getApi().getMy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    MyBean myBean = new MyBean();
                    if (throwable.toString().contains("401")) {
                        myBean.setCode(401);
                    }
                    return myBean;
                })
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) throws Exception {
                        // The loading dialog started for login is closed here on every outcome of
                        // this request.
                        dismissDialog();
                        if (myBean != null) {
                            if (myBean.getCode() == 1) {
                                App.isVip = myBean.getData().getIsvip();
                                App.vip_type = myBean.getData().getVip_type();
                                App.vip_times = myBean.getData().getVip_times();
                                App.free_times = myBean.getData().getFree_times();
                                App.name = myBean.getData().getNickname();
                                App.head = myBean.getData().getAvatar();
                                App.mobile = myBean.getData().getMobile();
                                // Only isVip is persisted. The other profile fields live in App
                                // statics for this process only.
                                spUtils.put("isVip", App.isVip);

                                // Limits are parsed from package_auth only for members ("1").
                                // Integer.parseInt expects plain decimal strings for all five
                                // values.
                                if ("1".equals(App.isVip)) {

                                    if (myBean.getData().getVip() != null && myBean.getData().getVip().getPackage_auth() != null) {
                                        App.Viplimit = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.VipDayCiShu = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.VipShuiYin = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.VipHeBing = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.VipPiLiang = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getBatch_process());
                                    }

                                    if (myBean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                        // exptime is read as seconds. For example, "86400" becomes
                                        // 86,400,000 ms, one day after the epoch, formatted as
                                        // yyyy-MM-dd in the device time zone.
                                        String exptime = myBean.getData().getVip().getExptime();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String date = TimeUtils.millis2String(Long.valueOf(myBean.getData().getVip().getExptime()) * 1000,simpleDateFormat);
                                        String s = "会员：<font color=\"#FB4F4B\">" + date + "到期</font>";
                                        App.vipTime = exptime;
                                        App.vipTimeText = s;
                                    } else {
                                        // Any other member type is shown by its remaining count;
                                        // for example, vip_times "3" gives "剩余3次".
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                                    }
                                }
                                // The login sheet is closed only after the profile has loaded. On
                                // earlier failures it stays open so the user can retry.
                                if (loginDlg != null) {
                                    loginDlg.dismiss();
                                }
                                // Both events carry "login", so subscribers can refresh their
                                // views after the App statics are filled.
                                EventBus.getDefault().post(new MyEvent("login"));
                                EventBus.getDefault().post(new OpenVipEvent("login"));
                                MyToastUtils.showToast("登录成功!");
                            } else if (myBean.getCode() == 401) {
                                MyToastUtils.showToast("请重新登录!");
                            } else {
                                MyToastUtils.showToast(myBean.getMsg());
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent event) {
    }

    //微信授权回调后登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WXLoginEvent event) {
        // A code equal to the last one handled is ignored, so the same auth result is not sent to
        // the server twice. The code is stored before the request starts.
        if (!App.wxCode.equals(event.getCode())) {
            App.wxCode = event.getCode();
            showDialog();
            startWxLogin(event.getCode());
        }
    }


    //显示广告类型
    private String getAdType(int type) {
        // Turns the SDK's reward-video type into a label for the load log; values other than 0 to
        // 3 are logged as unknown with the number.
        switch (type) {
            case 0:
                return "普通激励视频，type=" + type;
            case 1:
                return "Playable激励视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;
            default:
                return "未知类型+type=" + type;
        }

    }

    //同步未登录时的数据
    private void syncunData() {
        // Sends mApp.getImei() so the server can link guest data to the new account. The result is
        // not used, and errors become an empty bean.
        ApiManage.getApi().syncunLogin(mApp.getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> new BaseSocketBean())
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean objectBaseSocketBean) throws Exception {

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {


                    }
                })
                .subscribe();
    }

}
