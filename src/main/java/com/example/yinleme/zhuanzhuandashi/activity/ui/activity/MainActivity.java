/*
 * Runs the app's main screen. A radio-group tab bar swaps three tab fragments by hiding and
 * showing them, and startup requests fill static fields on App with user, upload-limit and price
 * data. Each Rx request runs on the io scheduler, delivers on the main thread, and turns a failure
 * into an empty bean so the bare subscribe() never receives an error. The config and package-list
 * requests reschedule themselves 10 seconds after each failed attempt. Image picking, update
 * downloads, phone binding and post-payment EventBus events each go through lazily created
 * AlertDialogs that are rebuilt on every show. Back must be pressed twice within 2 seconds to
 * leave, and non-VIP users may first see an ad dialog that finishes the activity when it is
 * closed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.Files;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.widget.RecordClickSpan;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on members inherited from BaseActivity: spUtils for persisted flags, mApp for the token,
 * user id and channel, and showDialog/dismissDialog for the loading indicator that checkVersion
 * and the bind dialog open and their responses close.
 */
public class MainActivity extends BaseActivity<BasePresent> {

    RadioGroup main_radiogroup;
    View layout_status_height, main_read_view;
    RadioButton main_files;
    /**
     * Index of the tab fragment now shown: 0 home, 1 files, 2 my, matching the keys put in
     * initFrag. The radio listener compares against it so that re-checking the current tab commits
     * no fragment transaction.
     */
    int oldCheckNumber = 0;     //老的被点击的位置
    /**
     * Placeholder that is never added, so the first switchFragment call has a non-null fragment to
     * pass to hide(); after that it always holds the last fragment switched to.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Tab fragments keyed 0 to 2, created once in initFrag and kept for the activity's life so
     * each tab keeps its state between switches.
     */
    private HashMap<Integer, Fragment> fragments;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt. Starting at 0 makes
     * the first press always fall into the prompt branch of onBackPressed.
     */
    long touchTime = 0;
    String[] permissions;
    /**
     * Each dialog is built on first use and reused afterwards; every show call sets its content
     * view again, so its child views and click listeners are rebound each time it opens.
     */
    AlertDialog dlg, upDataDlg, yinsiDialog, hintDialog, hint2Dialog, selectDialog, bindDialog, adDialog;
    /**
     * Eye-toggle state of the password dialog: false while the password is masked. Flipped after
     * each tap, and never reset when the dialog closes.
     */
    boolean isSelectEye = false;
    /**
     * Icon bitmap decoded by creatViewImage for the eye toggle, and recycled when the password
     * dialog is dismissed.
     */
    Bitmap bitmap = null;
    BitmapDrawable bitmapDrawable = null;
    /**
     * Whether write-storage permission is granted, refreshed in onRequestPermissionsResult. It
     * starts true, so checkVersion allows a download until a permission result says otherwise.
     */
    boolean isQuanXian = true;
    /**
     * Seconds left in the SMS code countdown of the bind dialog: set to 60 when a code is
     * requested and decreased once per interval tick.
     */
    private int time = 0;    //倒计时
    /**
     * Handle of the countdown interval. It is disposed when the countdown reaches zero or in
     * onDestroy, so no tick touches the dialog after the activity is gone.
     */
    Disposable subscribe = null;
    /**
     * Id of the radio button last selected, kept in step with oldCheckNumber by the radio listener
     * and onNewIntent.
     */
    int oldId;
    private UnifiedInterstitialAD unifiedInterstitialAD;
    /**
     * Express ad preloaded by cacheAd or loaded on demand by getAd. A cached one is rendered
     * straight away, and it is destroyed in onDestroy.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Guards the "download active" log so it is written once per activity; nothing resets it.
     */
    boolean mHasShowDownloadActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds the views, sizes the status-bar spacer, positions the unread dot, builds the tab
     * fragments and, for a share launch, opens the preview screen straight away.
     */
    private void initView() {
        main_radiogroup = findViewById(R.id.main_radiogroup);
        layout_status_height = findViewById(R.id.layout_status_height);
        main_files = findViewById(R.id.main_files);
        main_read_view = findViewById(R.id.main_read_view);
        // The spacer view takes the status bar's height so content below it is not drawn under the
        // status bar.
        layout_status_height.getLayoutParams().height = MyUtils.getStatusBarHeight(this);

        // setMargins takes pixels. On a 1080-pixel-wide screen the unread dot's left margin is
        // 1080 / 2 + 20 = 560 and its top margin is 5.
        int screenWidth = ScreenUtils.getScreenWidth(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_read_view.getLayoutParams();
        layoutParams.setMargins(screenWidth / 2 + 20, 5, 0, 0);

        fragments = new HashMap<>();
        // The home tab is the initial selection; initFrag below shows its fragment.
        oldId = R.id.main_shouye;
        initFrag();

        // A launch carrying isFenXiang forwards the incoming path and password extras to
        // TbsWebviewActivity, which opens above this screen with the fixed preview title.
        if (getIntent().getBooleanExtra("isFenXiang", false)) {

            Intent intent = new Intent(MainActivity.this, TbsWebviewActivity.class);
            intent.putExtra("path", getIntent().getStringExtra("path"));
            intent.putExtra("password", getIntent().getStringExtra("password"));
            intent.putExtra("title", "预览");
            startActivity(intent);
        }
        // isShowRead is a persisted flag that keeps the unread dot visible across launches until
        // the files tab is opened, which clears it.
        if (spUtils.getBoolean("isShowRead", false)) {
            main_read_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Precondition: position is 0, 1 or 2. Any other key makes fragments.get return null, and
     * switchFragment would then fail on isAdded().
     */
    private void checkNumber(int position) {
        switchFragment(fragments.get(position));
        oldCheckNumber = position;
    }

    /**
     * Adds the target the first time and only shows it afterwards, so fragments are never
     * recreated and their views and state survive tab switches. commitAllowingStateLoss lets the
     * switch run even after the state has been saved, for example when onNewIntent arrives.
     */
    private void switchFragment(Fragment targetFragment) {
        /*只管切换,不管添加到返回栈*/
        FragmentManager fragmentManager = getSupportFragmentManager();
        /*开启修改*/
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!targetFragment.isAdded()) {
            /*如果targetFragment没有add的话，隐藏当前Fragment，add添加targetFragment*/
            ft.hide(currentFragment).add(R.id.fragment_content, targetFragment).commitAllowingStateLoss();
        } else {//如果已经添加了，则隐藏当前的显示目标的
            /*记录添加的Fragment，并隐藏、显示*/
            ft.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // Must be updated after the commit so the next switch hides this fragment rather than the
        // one before it.
        currentFragment = targetFragment;
    }

    /**
     * The insertion order here fixes the index-to-tab mapping that the radio listener and
     * onNewIntent depend on.
     */
    private void initFrag() {
        fragments.put(0, new HomePageFragment());
        fragments.put(1, new FilesFragment());
        fragments.put(2, new MyFragment());
        // Shows home first. This hides the unattached placeholder and sets currentFragment to the
        // home fragment.
        switchFragment(fragments.get(0));
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    /**
     * Example: a press at 10000 ms with touchTime 0 gives 10000 ≥ 2000, so the prompt is shown and
     * touchTime becomes 10000. A press at 11500 gives 1500 < 2000 and the activity finishes. A
     * press at 12500 instead would give 2500 and show the prompt again.
     */
    @Override
    public void onBackPressed() {
        //双击退出页面
        long newTime = System.currentTimeMillis();
        if (newTime - touchTime >= 2000) {
            MyToastUtils.showToast("再按一次退出软件!");
            // The ad dialog shown here finishes the activity when it is dismissed, so for non-VIP
            // users closing the ad completes the exit without a second press.
            if (!"1".equals(App.isVip)) {   //没开通VIP时弹出插屏广告
                if ("normal".equals(AdUtils.ANDRIOD_LOGOUT_1) || "normal".equals(AdUtils.ANDRIOD_LOGOUT_2))
                    showAdDialog();
            }
            touchTime = newTime;
        } else {
            MainActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resetqb is set in onDestroy after a QbSdk reset. The next resume starts the
        // TbsDownloader download once and clears the flag so later resumes skip it.
        if (spUtils.getBoolean("resetqb", false)) {
            MyLogUtils.testLog("开始下载!");
            TbsDownloader.startDownload(this);
            spUtils.put("resetqb", false);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the cached express ad and stops a running countdown before the activity goes
        // away.
        super.onDestroy();
        if (mTTAd != null)
            mTTAd.destroy();
        if (subscribe != null)
            subscribe.dispose();
        // When isX5InItSuccess is false, QbSdk is reset and resetqb is persisted so the next
        // onResume triggers a fresh download.
        if (!spUtils.getBoolean("isX5InItSuccess", false) && !spUtils.getBoolean("isX5InItSuccess", false)) {     //X5内核未初始化成功，重置qbsdk
            QbSdk.reset(this);
            spUtils.put("resetqb", true);
            MyLogUtils.testLog("重置QBSDK");
        }
    }

    private void initListener() {
        // Maps each radio id to a fragment index. The oldCheckNumber guard avoids an empty
        // transaction when the current tab is checked again, for example after onNewIntent has
        // already switched.
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_shouye:
                        oldId = R.id.main_shouye;
                        if (oldCheckNumber != 0)
                            checkNumber(0);
                        break;
                    case R.id.main_files:
                        oldId = R.id.main_files;
                        if (oldCheckNumber != 1)
                            checkNumber(1);
                        // Opening the files tab clears the unread dot both on screen and in the
                        // persisted flag, so it stays hidden on the next launch.
                        main_read_view.setVisibility(View.GONE);
                        spUtils.put("isShowRead", false);
                        break;
                    case R.id.main_my:
                        oldId = R.id.main_my;
                        if (oldCheckNumber != 2)
                            checkNumber(2);
                        break;
                }
            }
        });
        //申请读取手机状态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        // Runtime permission requests exist only from API 23 (M) on; on older versions permissions
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyUtils.requestPermissions(this, permissions);
        }
        // Copies the persisted token into the App instance so later requests, which read
        // mApp.getToken(), carry it.
        if (!TextUtils.isEmpty(spUtils.getString("token"))) {
            mApp.setToken(spUtils.getString("token"));
        }
        // Mode "1" marks the startup fetch: a non-success response clears the stored token, and a
        // VIP on package "13" without a mobile number is asked to bind one.
        if (!TextUtils.isEmpty(mApp.getToken())) {
            getInFor("1");
        }
        //带isFlies参数进入时直接切换到文件页（选中“文件”，由监听切换页面）
        if (getIntent().getBooleanExtra("isFlies", false)) {
            main_files.setChecked(true);
        }

        // Logs each device info entry for debugging only; nothing else reads it.
        String[] deviceInfor = MyUtils.getDeviceInfor(this);
        for (int i = 0; i < deviceInfor.length; i++) {
            MyLogUtils.testLog("设备==" + deviceInfor[i]);
        }
        // These start independent requests whose results land in static App fields, followed by an
        // analytics page event and a preload of the exit ad.
        getConfig();
        getPackeList();
        MobclickAgent.onEvent(MainActivity.this, "main_page");

        //缓存广告
        cacheAd();
    }

    //请求在子线程中执行，失败后10秒重试
    private void getConfig() {
        // On code 1, copies each upload limit into App only when that entry is present, so missing
        // entries keep their previous values. doOnError sits before onErrorReturn, so it still
        // sees the failure and schedules the retry, while onErrorReturn turns the failure into an
        // empty ConfigBean that the bare subscribe() can receive.
        ApiManage.getApi()
                .getConfig("app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean bean) throws Exception {
                        if (bean != null && bean.getCode() == 1) {
                            if (bean.getData() != null) {
                                if (bean.getData().getUpload_limit_vip() != null)
                                    App.Viplimit = bean.getData().getUpload_limit_vip().getValue();
                                if (bean.getData().getUpload_limit_free() != null)
                                    App.userlimit = bean.getData().getUpload_limit_free().getValue();
                                if (bean.getData().getUpload_limit_guest() != null)
                                    App.youkelimit = bean.getData().getUpload_limit_guest().getValue();
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors arrive after observeOn, on the main thread, so this Handler posts
                        // the retry to the main looper. Retries continue every 10 seconds as long
                        // as each attempt fails; a response with a code other than 1 is not
                        // retried.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConfig();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(new Function<Throwable, ConfigBean>() {
                    @Override
                    public ConfigBean apply(@NonNull Throwable throwable) throws Exception {
                        return new ConfigBean();
                    }
                })
                .subscribe();
    }

    //请求在子线程中执行，失败后10秒重试
    private void getPackeList() {
        // Sends the token and channel, then looks for the entry named 周会员 to fill the weekly
        // price, the per-day file limit text and the maximum file size. If several entries share
        // that name, the last one wins; with no match, the App fields are left unchanged.
        ApiManage.getApi()
                .getPackageList(mApp.getToken(), mApp.getAppChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<PackageListBean>() {
                    @Override
                    public void accept(PackageListBean bean) throws Exception {
                        if (bean != null && bean.getCode() == 1) {
                            if (bean.getData() != null && bean.getData().size() > 0) {
                                List<PackageListBean.Data> data = bean.getData();
                                for (int i = 0; i < data.size(); i++) {
                                    if ("周会员".equals(data.get(i).getName())) {
                                        App.WeekPrice = data.get(i).getMoney();
                                        // A limit of "0" is shown as unlimited text; any other
                                        // value gets a per-day suffix, so "5" becomes "5份/日".
                                        if ("0".equals(data.get(i).getFile_limit_num())) {
                                            App.WeekNumber = "无限制";
                                        } else {
                                            App.WeekNumber = data.get(i).getFile_limit_num() + "份/日";
                                        }
                                        App.WeekSize = data.get(i).getFile_maxsize();
                                    }
                                }
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same retry scheme as getConfig: the request is repeated 10 seconds after
                        // each failure until one succeeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPackeList();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(new Function<Throwable, PackageListBean>() {
                    @Override
                    public PackageListBean apply(@NonNull Throwable throwable) throws Exception {
                        return new PackageListBean();
                    }
                })
                .subscribe();
    }

    /**
     * The title decides where the picked image goes: the image-format-conversion title routes it
     * to 188 and any other title to 199. Both pick paths dismiss the dialog after launching the
     * picker.
     */
    public void showSelectDialog(final String title) {
        if (selectDialog == null) {
            selectDialog = new AlertDialog.Builder(this).create();
        }
        // show() comes before setContentView on the window so the AlertDialog's own layout,
        // installed when it is first shown, does not replace the custom one.
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(true);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = selectDialog.getWindow();
        window.setContentView(R.layout.dialog_image_select);
        // Gravity, zero decor padding and MATCH_PARENT width make the dialog a full-width panel
        // pinned to the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_image_select_paizhao = window.findViewById(R.id.dialog_image_select_paizhao);
        TextView dialog_image_select_xiangce = window.findViewById(R.id.dialog_image_select_xiangce);
        TextView dialog_image_select_cancel = window.findViewById(R.id.dialog_image_select_cancel);

        dialog_image_select_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paizhao(title);
                selectDialog.dismiss();
            }
        });
        dialog_image_select_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiangce(title);
                selectDialog.dismiss();
            }
        });
        dialog_image_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });
    }

    private void paizhao(String title) {
        // 188 and 199 are this activity's own request codes, read back in onActivityResult: 188
        // opens format conversion and 199 opens image compression.
        int requestCode = "图片格式转换".equals(title) ? 188 : 199;
        //单独拍照
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)// 是否裁剪
                .showCropFrame(false)
                .showCropGrid(false)
                .circleDimmedLayer(false)
                .compress(true)
                .forResult(requestCode);//结果回调onActivityResult code
    }

    private void xiangce(String title) {
        // Same request-code choice as paizhao, so camera and gallery results take the same route
        // in onActivityResult.
        int requestCode = "图片格式转换".equals(title) ? 188 : 199;
        //pietureSelector多媒体图片选择
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false)// 是否裁剪
                .isCamera(false)
                .previewImage(false)// 否可预览图片
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .compress(true)  //是否压缩 true or false
                .selectionMode(PictureConfig.SINGLE)
                .forResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the app's own request code is handled. The write-storage grant is stored in
        // isQuanXian, which decides whether checkVersion may offer a download.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            //记录存储权限是否已授予
            PackageManager pm = getPackageManager();
            isQuanXian = (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            pm.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so nothing opens. Unknown
        // request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Only the first item is used, which matches the single-selection and
                    // single-shot pickers above. The file's path, name, length and modified time
                    // are sent to the next screen as JSON.
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    String realPath = result.get(0).getPath();
                    File file = new File(realPath);
                    FileInForBean fileInForBean = new FileInForBean();
                    fileInForBean.setPath(realPath);
                    fileInForBean.setName(file.getName());
                    fileInForBean.setSize(FileUtils.getLength(file));
                    fileInForBean.setTime(file.lastModified());
                    //跳转至图片格式转换页面
                    Intent intent = new Intent(this, ImageGeShiActivity.class);
                    intent.putExtra("data", new Gson().toJson(fileInForBean));
                    intent.putExtra("password", "");
                    intent.putExtra("title", "图片格式转换");
                    startActivity(intent);
                    break;
                case 199:
                    List<LocalMedia> result2 = PictureSelector.obtainMultipleResult(data);
                    String realPath2 = result2.get(0).getPath();
                    File file2 = new File(realPath2);
                    FileInForBean fileInForBean2 = new FileInForBean();
                    fileInForBean2.setPath(realPath2);
                    fileInForBean2.setName(file2.getName());
                    fileInForBean2.setSize(FileUtils.getLength(file2));
                    fileInForBean2.setTime(file2.lastModified());
                    //跳转至图片压缩页面
                    Intent intent2 = new Intent(this, PdfCompressActivity.class);
                    intent2.putExtra("data", new Gson().toJson(fileInForBean2));
                    intent2.putExtra("password", "");
                    intent2.putExtra("title", "图片压缩");
                    intent2.putExtra("type", "imagecompress");
                    startActivity(intent2);
                    break;
            }
        }
    }


    /**
     * mtype "1" is the startup call and "2" the refresh after payment. The mode only affects
     * whether a failed response clears the token and whether the bind dialog may open. Any
     * exception thrown inside doOnNext, such as a parse failure, becomes an error that doOnError
     * and onErrorReturn then handle.
     */
    private void getInFor(final String mtype) {
        ApiManage.getApi().getMy(mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<MyBean>() {
            @Override
            public void accept(MyBean bean) throws Exception {
                // Closes the loading indicator whatever the response holds. getInFor itself never
                // opens it, so this only matters if a caller opened it.
                dismissDialog();
                if (bean != null) {
                    MyLogUtils.testLog("getInFor==" + bean.getCode() + "/" + bean.getMsg());
                    if (bean.getCode() == 1) {
                        // On success the user's VIP flags, counts, id, nickname, avatar and mobile
                        // are copied into static App fields, and isVip is also persisted.
                        App.isVip = bean.getData().getIsvip();
                        App.vip_type = bean.getData().getVip_type();
                        App.vip_times = bean.getData().getVip_times();
                        App.free_times = bean.getData().getFree_times();
                        App.getApp().setUserId(bean.getData().getUser_id());
                        App.name = bean.getData().getNickname();
                        App.head = bean.getData().getAvatar();
                        App.mobile = bean.getData().getMobile();
                        spUtils.put("isVip", App.isVip);
                        if ("1".equals(App.isVip)) {    //会员信息：vip_type为1时显示到期时间，否则显示剩余次数
                            // Package limits are parsed with Integer.parseInt, so a non-numeric
                            // value throws and skips the rest of this handler, including the
                            // MyEvent post.
                            if (bean.getData().getVip() != null && bean.getData().getVip().getPackage_auth() != null) {
                                App.Viplimit = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_maxsize());
                                App.VipDayCiShu = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_limit_num());
                                App.VipShuiYin = Integer.parseInt(bean.getData().getVip().getPackage_auth().getHave_watermark());
                                App.VipHeBing = Integer.parseInt(bean.getData().getVip().getPackage_auth().getTable_merge());
                                App.VipPiLiang = Integer.parseInt(bean.getData().getVip().getPackage_auth().getBatch_process());
                            }
                            // For vip_type "1", exptime is taken as seconds, multiplied by 1000
                            // into milliseconds and formatted as yyyy-MM-dd inside red HTML text.
                            // The raw exptime string is kept in App.vipTime.
                            if (bean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                String exptime = bean.getData().getVip().getExptime();
                                SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd");
                                String vipTime = "会员：<font color=\"#FB4F4B\">" + TimeUtils.millis2String(Long.valueOf(bean.getData().getVip().getExptime()) * 1000, myFmt2) + "到期</font>";
                                App.vipTime = exptime;
                                App.vipTimeText = vipTime;
                                // Package id "13" with no mobile number prompts phone binding, but
                                // only on the startup call; after payment, mainEvent makes that
                                // decision instead.
                                if ("13".equals(bean.getData().getVip().getPackage_id())) {
                                    if (TextUtils.isEmpty(App.mobile) && "1".equals(mtype))
                                        showBindDialog();
                                }
                            } else {
                                // Other VIP types show the remaining use count, vip_times, instead
                                // of an expiry date.
                                App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                            }
                        }
                        // Posted for every successful response, VIP or not, so subscribers can
                        // refresh the user display.
                        EventBus.getDefault().post(new MyEvent("updata"));
                    } else {
                        // On startup, a non-success code means the saved token is not accepted, so
                        // it is cleared in memory and in preferences. The payment refresh keeps
                        // the token.
                        if ("1".equals(mtype)) {
                            mApp.setToken("");
                            spUtils.put("token", "");
                        }
                    }
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();
            }
        }).onErrorReturn(new Function<Throwable, MyBean>() {
            @Override
            public MyBean apply(@NonNull Throwable throwable) throws Exception {
                return new MyBean();
            }
        }).subscribe();
    }

    //检测新版本
    public void checkVersion() {
        // Shows the loading indicator, which every response and error closes. The download file
        // name includes the server version code; for version 25 it is App.APK_DOWN_PATH +
        // "zzds25.apk".
        String appChannel = mApp.getAppChannel();
        showDialog();
        ApiManage.getApi()
                .checkVersion(appChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<UpDataBean>() {
                    @Override
                    public void accept(UpDataBean bean) throws Exception {
                        dismissDialog();
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                if (bean.getData() != null) {
                                    // Only a strictly higher server version code counts as an
                                    // update; an equal code reports that the app is up to date.
                                    if (bean.getData().getVersion_code() > AppUtils.getAppVersionCode()) {
                                        String downPath = App.APK_DOWN_PATH + "zzds" + bean.getData().getVersion_code() + ".apk";
                                        File file = new File(downPath);
                                        // A previously downloaded APK that passes the MD5 check is
                                        // offered for direct install. A file that fails the check
                                        // is deleted so the download starts clean.
                                        if (file.exists() && Files.VerifyFile(file, bean.getData().getMd5(), Files.VerifierType.md5)) {
                                            //去安装
                                            showUpDataDialog("install", bean, downPath);
                                        } else {
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            // A download is offered only when a URL is present and
                                            // storage permission is held. A missing permission
                                            // shows a toast, while an empty URL with permission
                                            // does nothing visible.
                                            if (!TextUtils.isEmpty(bean.getData().getDownloadurl()) && isQuanXian) {
                                                //弹框去下载
                                                showUpDataDialog("down", bean, downPath);
                                            } else {
                                                if (!isQuanXian)
                                                    MyToastUtils.showToast("请开启存储权限!");
                                            }
                                        }
                                    } else {
                                        MyToastUtils.showToast("当前已经是最新版本!");
                                    }
                                } else {
                                    MyToastUtils.showToast("未获取到版本信息!");
                                }
                            } else {
                                MyToastUtils.showToast(bean.getMsg());
                            }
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
                .onErrorReturn(new Function<Throwable, UpDataBean>() {
                    @Override
                    public UpDataBean apply(@NonNull Throwable throwable) throws Exception {
                        return new UpDataBean();
                    }
                })
                .subscribe();
    }

    /**
     * EventBus delivers this on the main thread. For "updata" the steps are staggered: the bind
     * prompt at 400 ms, the analytics event at 500 ms and the user-info refresh at 1000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(final MainEvent event) {
        if ("updata".equals(event.getType())) {
            //延迟请求
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Mode "2" refreshes user data after payment without clearing the token on
                    // failure or opening the package-based bind prompt.
                    getInFor("2");
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("paytype", event.getPayType());
                    map1.put("money", event.getMoney());
                    // The infor value joins nickname, pay type, amount and current milliseconds
                    // with underscores, for example "name_wx_30_" followed by the timestamp.
                    map1.put("infor", App.name + "_" + event.getPayType() + "_" + event.getMoney() + "_" + System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this, "pay_vip", map1);
                }
            }, 500);

            // The finish_payment event goes out only for channels whose name contains one of these
            // two substrings. The order id is just the current time in milliseconds.
            if (mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流")) {
                Map<String, String> map = new HashMap<>();
                map.put("userid", mApp.getUserId_2());  //用户ID
                map.put("orderid", System.currentTimeMillis() + "");   //订单id
                map.put("item", event.getGoodsName());         //商品名称
                map.put("amount", event.getMoney());         //商品价格
                MobclickAgent.onEvent(this, "__finish_payment", map);        //支付完成
            }
            // After payment, users of a super pack who have no mobile number are asked to bind
            // one.
            if (TextUtils.isEmpty(App.mobile)&&App.isSuperPack) {
                //弹绑定手机号
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBindDialog();
                    }
                }, 400);
            }
        } else if ("read".equals(event.getType())) {
            main_read_view.setVisibility(View.VISIBLE);
        } else if ("unread".equals(event.getType())) {
            main_read_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isFlies", false)) {
            oldId = R.id.main_files;
            oldCheckNumber = 1;
            switchFragment(fragments.get(1));
            main_files.setChecked(true);

            // Matches what the radio listener does for the files tab: the dot is hidden and the
            // persisted flag cleared.
            main_read_view.setVisibility(View.GONE);
            spUtils.put("isShowRead", false);
        }
    }

    /**
     * Used only for validation: opening a PdfReader with the password bytes, in the platform
     * default charset, throws when the password is wrong, and the reader is then discarded.
     */
    private void checkPdfPassword(String path, String pws) throws IOException {
        PdfReader reader = new PdfReader(path, pws.getBytes());
    }

    //输入密码弹框
    private void showPwdDialog(final String path) {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_pwd_edit);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the soft keyboard appear for the EditText in the custom
        // layout, which an AlertDialog without its own editable views would otherwise block.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        final EditText dialog_pwd_edit_edit = window.findViewById(R.id.dialog_pwd_edit_edit);
        final ImageView dialog_pwd_edit_image = window.findViewById(R.id.dialog_pwd_edit_image);
        TextView dialog_pwd_edit_ok = window.findViewById(R.id.dialog_pwd_edit_ok);
        TextView dialog_pwd_edit_hint = window.findViewById(R.id.dialog_pwd_edit_hint);
        TextView dialog_pwd_edit_cancel = window.findViewById(R.id.dialog_pwd_edit_cancel);

        dialog_pwd_edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When masked, a tap switches to plain text with the open-eye icon; otherwise it
                // masks again with the closed-eye icon. The state flips after the icon is set.
                if (!isSelectEye) {
                    //选中
                    creatViewImage(R.drawable.open_eye, HideReturnsTransformationMethod.getInstance(), dialog_pwd_edit_edit);
                } else {
                    creatViewImage(R.drawable.close_eye, PasswordTransformationMethod.getInstance(), dialog_pwd_edit_edit);
                }
                // Changing the transformation method resets the selection, so the cursor is moved
                // back to the end of the text.
                dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.getText().length());
                // creatViewImage has just replaced bitmapDrawable, so it must run before this line
                // or the old icon would be shown.
                dialog_pwd_edit_image.setImageDrawable(bitmapDrawable);
                isSelectEye = !isSelectEye;
            }
        });

        dialog_pwd_edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
                dlg.dismiss();
            }
        });
        // Recycles the decoded icon when the dialog closes. The drawable's callback and the
        // ImageView are cleared first so the recycled bitmap is not drawn again.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmapDrawable.setCallback(null);
                    bitmap.recycle();
                    bitmap = null;
                    dialog_pwd_edit_image.setImageDrawable(null);
                }
            }
        });

        dialog_pwd_edit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is refused with a toast. A wrong password shows the hint only
                // when the exception message contains "password"; other failures leave the dialog
                // unchanged.
                if (dialog_pwd_edit_edit.getText().toString().isEmpty()) {
                    MyToastUtils.showToast("请输入密码!");
                } else {
                    try {
                        checkPdfPassword(path, dialog_pwd_edit_edit.getText().toString());
                        Intent intent = new Intent(MainActivity.this, TbsWebviewActivity.class);
                        intent.putExtra("path", path);
                        intent.putExtra("password", dialog_pwd_edit_edit.getText().toString());
                        intent.putExtra("title", "预览");
                        startActivity(intent);
                        dlg.dismiss();
                    } catch (Exception e) {
                        if (e.getMessage().contains("password")) {
                            dialog_pwd_edit_hint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes a new bitmap on every toggle and stores it in the bitmap and bitmapDrawable fields
     * that the dialog reads; the previous bitmap is simply replaced.
     */
    private void creatViewImage(int src, TransformationMethod method, EditText editText) {
        bitmap = BitmapFactory.decodeResource(getResources(), src);
        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        editText.setTransformationMethod(method);
    }

    /**
     * title "install" starts the button in install mode; any other value starts in download mode.
     * After that, the button's text alone decides what a tap does. The dialog cannot be cancelled
     * by touch or back, so it closes only through the hint dialog, a download error or a failed
     * MD5 check.
     */
    public void showUpDataDialog(final String title, final UpDataBean bean, final String path) {
        if (upDataDlg == null) {
            upDataDlg = new AlertDialog.Builder(this).create();
        }
        upDataDlg.show();
        upDataDlg.setCanceledOnTouchOutside(false);
        upDataDlg.setCancelable(false);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = upDataDlg.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final TextView dialog_updata_ok = window.findViewById(R.id.dialog_updata_ok);
        ImageView dialog_updata_cancel = window.findViewById(R.id.dialog_updata_cancel);

        final LinearLayout dialog_updata_progressbar_layout = window.findViewById(R.id.dialog_updata_progressbar_layout);
        final ProgressBar dialog_updata_progressbar = window.findViewById(R.id.dialog_updata_progressbar);
        final TextView dialog_updata_progressbar_txt = window.findViewById(R.id.dialog_updata_progressbar_txt);
        TextView dialog_updata_version = window.findViewById(R.id.dialog_updata_version);
        TextView dialog_updata_content = window.findViewById(R.id.dialog_updata_content);
        if ("install".equals(title)) {
            dialog_updata_ok.setText("开始安装");
        }
        dialog_updata_version.setText("V" + bean.getData().getVersion_name());
        // The release notes are server-provided HTML rendered into the content view.
        dialog_updata_content.setText(Html.fromHtml(bean.getData().getContent()));

        dialog_updata_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks for confirmation first; confirming clears downloader task data
                // and then dismisses this dialog.
                showExitHint("是否确定取消更新?", upDataDlg);
            }
        });

        dialog_updata_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the state: the install label installs the file at
                // path, and any other label starts a download and hides the button until the
                // download finishes.
                if ("开始安装".equals(dialog_updata_ok.getText().toString())) {
                    installApk(new File(path), bean.getData().getMd5(), upDataDlg);
                } else {    //立即更新
                    dialog_updata_progressbar_layout.setVisibility(View.VISIBLE);
                    dialog_updata_ok.setVisibility(View.GONE);
                    dialog_updata_ok.setEnabled(false);
                    // Forced re-download overwrites any partial or stale file at path. The
                    // listener updates the bar while bytes arrive.
                    FileDownloader.getImpl().create(bean.getData().getDownloadurl() + "")
                            .setPath(path)
                            .setForceReDownload(true)/* 强制重新下载，覆盖已存在的文件 */
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                    // The bar's maximum is the total byte count, so progress can
                                    // be set straight from soFarBytes.
                                    dialog_updata_progressbar.setMax(totalBytes);
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    dialog_updata_progressbar.setProgress(soFarBytes);
                                    upDataJinDu(dialog_updata_progressbar_txt, soFarBytes, totalBytes);
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // On completion the bar is set to 100 out of 100 and the
                                    // button is switched to install mode, so if automatic
                                    // installation is blocked the user can tap it again.
                                    dialog_updata_progressbar.setMax(100);
                                    dialog_updata_progressbar.setProgress(100);
                                    dialog_updata_ok.setText("开始安装");
                                    dialog_updata_ok.setEnabled(true);
                                    dialog_updata_progressbar_layout.setVisibility(View.GONE);
                                    dialog_updata_ok.setVisibility(View.VISIBLE);
                                    installApk(new File(path), bean.getData().getMd5(), upDataDlg);
                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // A failed download closes the whole update dialog; the next
                                    // checkVersion call starts over.
                                    MyToastUtils.showToast("下载出错!");
                                    MyLogUtils.d("下载APK错误", e + "");
                                    upDataDlg.dismiss();
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {
                                }

                                @Override
                                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                                }
                            }).start();
                }
            }
        });
    }

    /**
     * A missing file does nothing. An MD5 mismatch deletes the file and closes the dialog. On
     * Android O and later without permission to install unknown apps, the settings screen opens
     * and the method returns with the dialog still open so the user can retry.
     */
    private void installApk(File file, String md5, AlertDialog dialog) {
        if (file.exists()) {
            if (Files.VerifyFile(file, md5, Files.VerifierType.md5)) {
                //去安装
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !MyUtils.isHasInstallPermissionWithO()) {
                    MyToastUtils.showToast("请打开允许安装未知来源应用权限!");
                    MyUtils.startInstallPermissionSettingActivity();
                    return;
                }
                AppUtils.installApp(file);
            } else {
                MyToastUtils.showToast("APK文件MD5校验失败!");
                dialog.dismiss();
                file.delete();
            }
        }
    }

    /**
     * Writes whole percent text. For 512000 of 2048000 bytes, 0.25 × 100 gives "25%". When both
     * counts are zero the text is left unchanged.
     */
    private void upDataJinDu(TextView dialog_updata_progressbar_txt, int soFarBytes, int totalBytes) {
        if (soFarBytes != 0 || totalBytes != 0) {
            dialog_updata_progressbar_txt.setText((int) (((float) soFarBytes / (float) totalBytes) * 100) + "%");
        }
    }

    //提示
    private void showExitHint(final String text, final AlertDialog dialog) {
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final TextView dialog_caozuo_hint_text = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView dialog_caozuo_hint_ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView dialog_caozuo_hint_cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);
        dialog_caozuo_hint_text.setText(text);

        dialog_caozuo_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        dialog_caozuo_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                FileDownloader.getImpl().clearAllTaskData();
                dialog.dismiss();
            }
        });
    }

    /**
     * A privacy-consent dialog that cannot be cancelled. Agreeing persists isXieYi and, for a
     * share launch, opens the preview as initView does; declining asks for confirmation through
     * showHint2Dialog.
     */
    private void showYinSiDialog() {
        if (yinsiDialog == null) {
            yinsiDialog = new AlertDialog.Builder(this).create();
        }
        yinsiDialog.show();
        yinsiDialog.setCanceledOnTouchOutside(false);
        yinsiDialog.setCancelable(false);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = yinsiDialog.getWindow();
        window.setContentView(R.layout.dialog_yinsi_zhengce);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialog_yinsi_selecttext = window.findViewById(R.id.dialog_yinsi_selecttext);
        TextView dialog_yinsi_ok = window.findViewById(R.id.dialog_yinsi_ok);
        TextView dialog_yinsi_nook = window.findViewById(R.id.dialog_yinsi_nook);

        // Each bracketed title is exactly 6 characters, so the spans from 0 to 6 make the whole
        // title clickable.
        SpannableString spxieyi = new SpannableString("《服务条款》");
        SpannableString spyinsi = new SpannableString("《隐私政策》");
        RecordClickSpan clickxieyi = new RecordClickSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LookTextActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        };

        RecordClickSpan clickyinsi = new RecordClickSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LookTextActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        };
        //为字段设置单击事件
        spxieyi.setSpan(clickxieyi, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clicking either title opens LookTextActivity with a title extra that selects the text to
        // show.
        spyinsi.setSpan(clickyinsi, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        dialog_yinsi_selecttext.append("您可阅读");
        dialog_yinsi_selecttext.append(spxieyi);
        dialog_yinsi_selecttext.append("和");
        dialog_yinsi_selecttext.append(spyinsi);
        dialog_yinsi_selecttext.append("，了解详细信息。");
        //设置此方法后，点击事件才会有效果
        dialog_yinsi_selecttext.setMovementMethod(LinkMovementMethod.getInstance());

        dialog_yinsi_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yinsiDialog.dismiss();
                spUtils.put("isXieYi", true);
                // Reads the activity's launch intent, so the preview opens only when this screen
                // itself was started by a share.
                if (MainActivity.this.getIntent().getBooleanExtra("isFenXiang", false)) {
                    Intent intent = new Intent(MainActivity.this, TbsWebviewActivity.class);
                    intent.putExtra("path", MainActivity.this.getIntent().getStringExtra("path"));
                    intent.putExtra("password", MainActivity.this.getIntent().getStringExtra("password"));
                    intent.putExtra("title", "预览");
                    startActivity(intent);
                }
            }
        });
        dialog_yinsi_nook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint2Dialog();
            }
        });
    }

    /**
     * Confirming dismisses both this dialog and yinsiDialog and then finishes the activity. It
     * relies on yinsiDialog already existing, which holds when it is opened from showYinSiDialog.
     */
    private void showHint2Dialog() {
        if (hint2Dialog == null) {
            hint2Dialog = new AlertDialog.Builder(this).create();
        }
        hint2Dialog.show();
        hint2Dialog.setCanceledOnTouchOutside(true);
        hint2Dialog.setCancelable(true);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = hint2Dialog.getWindow();
        window.setContentView(R.layout.dialog_hint2);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialog_hint2_ok = window.findViewById(R.id.dialog_hint2_ok);
        TextView dialog_hint2_cancel = window.findViewById(R.id.dialog_hint2_cancel);

        dialog_hint2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy dialog cannot be cancelled, so it has to be dismissed here before
                // the activity finishes.
                yinsiDialog.dismiss();
                hint2Dialog.dismiss();
                finish();
            }
        });
        dialog_hint2_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint2Dialog.dismiss();
            }
        });
    }


    /**
     * A bottom-pinned, full-width dialog that cannot be cancelled. It closes only when a bind
     * attempt completes or a code request fails. The user id is shown so the account can be
     * identified.
     */
    public void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new AlertDialog.Builder(this).create();
        }
        bindDialog.show();
        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.setCancelable(false);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = bindDialog.getWindow();
        window.setContentView(R.layout.dialog_bind_phone);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText dialog_bind_phone_phone = window.findViewById(R.id.dialog_bind_phone_phone);
        final EditText dialog_bind_phone_code = window.findViewById(R.id.dialog_bind_phone_code);
        final TextView dialog_bind_phone_getcode = window.findViewById(R.id.dialog_bind_phone_getcode);
        TextView dialog_bind_phone_ok = window.findViewById(R.id.dialog_bind_phone_ok);
        TextView dialog_bind_phone_uid = window.findViewById(R.id.dialog_bind_phone_uid);

        dialog_bind_phone_uid.setText("USERID:" + mApp.getUserId_2());
        dialog_bind_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern accepts exactly 11 digits starting with 1; a 10-digit input or one
                // starting with another digit is refused before any request is made.
                if (TextUtils.isEmpty(dialog_bind_phone_phone.getText().toString()) || !dialog_bind_phone_phone.getText().toString().matches("^(1)\\d{10}$")) {
                    MyToastUtils.showToast("请输入正确的手机号!");
                } else if (TextUtils.isEmpty(dialog_bind_phone_code.getText().toString())) {
                    MyToastUtils.showToast("请输入验证码!");
                } else {
                    showDialog();
                    bindPhone(dialog_bind_phone_phone.getText().toString(), dialog_bind_phone_code.getText().toString());
                }
            }
        });
        dialog_bind_phone_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(dialog_bind_phone_phone.getText().toString()) || !dialog_bind_phone_phone.getText().toString().matches("^(1)\\d{10}$")) {
                    MyToastUtils.showToast("请输入正确的手机号!");
                } else {
                    // The button label is the state: a code is requested only while it shows the
                    // send label. During the countdown, taps are ignored.
                    if (dialog_bind_phone_getcode.getText().toString().equals("发送验证码")) {
                        getMcode(dialog_bind_phone_phone.getText().toString());
                        time = 60;
                        dialog_bind_phone_getcode.setText(60 + "秒后获取");
                        CountDownManager.getInstance().startCountDown();
                        // Ticks every second on the main thread. Starting from 60, the 59th tick
                        // shows 1 second left and the 60th brings time to 0, which restores the
                        // send label and disposes the interval.
                        subscribe = Observable.interval(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())//观察者更新到主线程
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        time--;
                                        if (time > 0) {
                                            dialog_bind_phone_getcode.setText(time + "秒后获取");
                                        } else {
                                            dialog_bind_phone_getcode.setText("发送验证码");
                                            subscribe.dispose();
                                        }
                                    }
                                });
                    }

                }
            }
        });
    }

    /**
     * On code 1 the number is stored in App.mobile; otherwise the server message is shown. In
     * every outcome, including errors, the loading indicator and the bind dialog are closed.
     */
    private void bindPhone(final String mobile, String code) {
        ApiManage.getApi().bindPhone(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BaseSocketBean>() {
            @Override
            public void accept(BaseSocketBean bean) throws Exception {
                dismissDialog();
                if (bean != null) {
                    if (bean.getCode() == 1) {
                        App.mobile = mobile;
                        MyToastUtils.showToast("绑定成功!");
                    } else {
                        MyToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    MyToastUtils.showToast("服务异常!");
                }
                bindDialog.dismiss();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();
                MyToastUtils.showToast("服务异常!");
                bindDialog.dismiss();
            }
        }).onErrorReturn(new Function<Throwable, BaseSocketBean>() {
            @Override
            public BaseSocketBean apply(@NonNull Throwable throwable) throws Exception {
                return new BaseSocketBean();
            }
        }).subscribe();
    }

    /**
     * The server's message is shown whether the code was sent or not. Only a missing response or
     * an error closes the bind dialog; a countdown already running keeps ticking.
     */
    private void getMcode(String mobile) {
        ApiManage.getApi().getCode(mobile, "bind")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BaseSocketBean>() {
            @Override
            public void accept(BaseSocketBean bean) throws Exception {
                if (bean != null) {
                    MyToastUtils.showToast(bean.getMsg());
                } else {
                    MyToastUtils.showToast("服务异常!");
                    bindDialog.dismiss();
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MyToastUtils.showToast("服务异常!");
                bindDialog.dismiss();
            }
        }).onErrorReturn(new Function<Throwable, BaseSocketBean>() {
            @Override
            public BaseSocketBean apply(@NonNull Throwable throwable) throws Exception {
                return new BaseSocketBean();
            }
        }).subscribe();
    }

    /**
     * Chooses which ad fills the dialog. When both switches are "normal", a random 0 or 1 picks
     * the provider; index 0 still falls back to getAd2 when the first SDK did not initialise. With
     * only the first switch on and no successful initialisation, or with neither switch on, the
     * dialog is dismissed at once.
     */
    private void showAdDialog() {
        if (adDialog == null) {
            adDialog = new AlertDialog.Builder(this).create();
        }
        adDialog.show();
        adDialog.setCanceledOnTouchOutside(true);
        adDialog.setCancelable(true);
        /*添加下面一句代码，来设置dialog背景为无偏移背景*/
        Window window = adDialog.getWindow();
        window.setContentView(R.layout.dialog_chaping_ad);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final LinearLayout dialog_chaping_ad_layout = window.findViewById(R.id.dialog_chaping_ad_layout);

        //随机数展示广告
        if ("normal".equals(AdUtils.ANDRIOD_LOGOUT_1) && "normal".equals(AdUtils.ANDRIOD_LOGOUT_2)) {
            Random rand = new Random();
            int index = rand.nextInt(2);
            if (index == 0) {
                if (AdUtils.initAd1Success) {
                    getAd(dialog_chaping_ad_layout);
                } else {
                    getAd2(dialog_chaping_ad_layout);
                }
            } else {
                getAd2(dialog_chaping_ad_layout);
            }
        } else if ("normal".equals(AdUtils.ANDRIOD_LOGOUT_1)) {
            if (AdUtils.initAd1Success) {
                getAd(dialog_chaping_ad_layout);
            } else {
                adDialog.dismiss();
            }
        } else if ("normal".equals(AdUtils.ANDRIOD_LOGOUT_2)) {
            getAd2(dialog_chaping_ad_layout);
        } else {
            adDialog.dismiss();
        }

        // Once attached, every dismissal of adDialog, including back or an outside tap, finishes
        // the activity, which is how the exit flow in onBackPressed completes.
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Preloads one 270×180 dp express ad into mTTAd so the exit dialog can render it without
     * waiting. A failed preload is only logged, and getAd then loads in real time.
     */
    private void cacheAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdUtils.XINXI_LIU) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(270, 180)//期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.PRELOAD)//预加载，用于缓存
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                MyLogUtils.testLog("banner广告请求失败回调");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                MyLogUtils.testLog("banner广告请求成功");
                mTTAd = ads.get(0);
            }
        });
    }

    /*
      有缓存的广告直接展示，否则实时加载后展示
     */
    private void getAd(final LinearLayout dialog_chaping_ad_layout) {
        // A cached ad is rendered at once; its view reaches the layout only in onRenderSuccess
        // inside bindAdListener.
        if (mTTAd != null) {
            mTTAd.render();
            bindAdListener(mTTAd, dialog_chaping_ad_layout);
        } else {
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdUtils.XINXI_LIU) //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setExpressViewAcceptedSize(270, 180)//期望模板广告view的size,单位dp
                    .setAdLoadType(TTAdLoadType.LOAD)//实时加载
                    .build();
            // Real-time fallback with the same slot settings. A failure clears the layout, and an
            // empty list leaves the dialog open with nothing inside.
            mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    MyLogUtils.testLog("banner广告请求失败回调");
                    dialog_chaping_ad_layout.removeAllViews();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    MyLogUtils.testLog("banner广告请求成功");
                    mTTAd = ads.get(0);
                    if (mTTAd != null) {
                        mTTAd.render();
                        bindAdListener(mTTAd, dialog_chaping_ad_layout);
                    }
                }
            });
        }
    }

    private void getAd2(final LinearLayout dialog_chaping_ad_layout) {
        // The interstitial is shown by the SDK as soon as it is received, separately from the
        // dialog's layout.
        unifiedInterstitialAD = new UnifiedInterstitialAD(this, AdUtils.YOULIANGHUI_CHA_PING_ID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                //插屏广告加载成功后调用
                unifiedInterstitialAD.show();
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onNoAD(AdError e) {

            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        });
        unifiedInterstitialAD.loadAD();
    }

    private void getAd(TTAdLoadType loadType) {
    }

    /**
     * Attaches the interaction, dislike and, for download ads, download listeners. The rendered
     * view replaces anything already in the layout and makes the layout visible.
     */
    private void bindAdListener(TTNativeExpressAd ad, final LinearLayout dialog_chaping_ad_layout) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                String tip = "广告被点击";
                MyLogUtils.testLog(tip);
            }

            @Override
            public void onAdShow(View view, int type) {
                String tip = "广告展示";
                MyLogUtils.testLog(tip);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                MyLogUtils.testLog(msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                MyLogUtils.testLog("渲染成功");
                dialog_chaping_ad_layout.setVisibility(View.VISIBLE);
                dialog_chaping_ad_layout.removeAllViews();
                dialog_chaping_ad_layout.addView(view);
            }
        });

        // Uses the SDK's built-in dislike UI; the custom DislikeDialog branch is not taken from
        // here.
        bindDislike(ad, false, dialog_chaping_ad_layout);
        //只有下载类广告（交互类型4）才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                MyLogUtils.testLog("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Logs only on the first active-download callback; later progress callbacks write
                // nothing.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    MyLogUtils.testLog("下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                MyLogUtils.testLog("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                MyLogUtils.testLog("下载失败，点击重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                MyLogUtils.testLog("点击安装");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                MyLogUtils.testLog("安装完成，点击图片打开");
            }
        });
    }

    /**
     * With customStyle set, a DislikeDialog is built only when the ad offers at least one filter
     * word, and the method returns without any callback otherwise. Without it, the SDK's own
     * dislike dialog is wired to callbacks that only log.
     */
    private void bindDislike(final TTNativeExpressAd ad, boolean customStyle, final LinearLayout dialog_chaping_ad_layout) {
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    MyLogUtils.testLog("点击 " + filterWord.getName());
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    MyLogUtils.testLog("点击了为什么看到此广告");
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                String tip = "感谢您的反馈!我们将为您带来更优质的广告体验";
                MyLogUtils.testLog(tip);
                // enforce tells that the SDK itself closed the ad view after the selection; here
                // this is only logged.
                if (enforce) {
                    MyLogUtils.testLog("InteractionExpressActivity 模版插屏，穿山甲sdk强制将view关闭了 ");
                }
            }

            @Override
            public void onCancel() {
                MyLogUtils.testLog("点击取消 ");
            }

            @Override
            public void onShow() {

            }
        });
    }
}
