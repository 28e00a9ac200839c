/*
 * Runs one single-file conversion behind a full-screen progress dialog. The caller's multipart
 * body is uploaded, the server is polled every five seconds until the job reports state 2 or 3 or
 * 120 polls pass, and the converted file is then downloaded through DownLoadManager before
 * ConvertSuccessActivity opens. The manager is a process-wide singleton, so each showFileUpDialog
 * call overwrites the shared context, file bean, hint view, title and type that later callbacks
 * read. One progressNumber field is moved by three RxJava interval timers in turn (upload up to
 * 120, conversion up to 240, download up to 358, then 360 on success), and upJinDu shows it as a
 * percentage of 360. Network requests go into mCompositeDisposable while the timers keep their own
 * Disposable fields, and cleanData or pasueZhuanHuan cancel both kinds. Non-VIP users also get a
 * banner ad inside the dialog from one of two ad SDKs, picked from AdUtils flags.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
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
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

/*
上传单个文件管理类
 */
public class UpSingleFileManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile UpSingleFileManager mInstance = null;

    /**
     * Context of the latest showFileUpDialog call; it builds the dialogs, ad views and the success
     * Intent, and it is cast to Activity in several places, so callers must pass an Activity.
     */
    private Context context;

    private UpSingleFileManager() {

    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static UpSingleFileManager getInstance() {
        if (mInstance == null) {
            synchronized (UpSingleFileManager.class) {
                if (mInstance == null) {
                    mInstance = new UpSingleFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Progress dialog, created lazily in showFileUpDialog and shown again on later runs until
     * cleanData sets it to null.
     */
    private AlertDialog fileUpDialog;
    /**
     * Cancel-confirmation dialog, likewise reused until cleanData clears it.
     */
    private AlertDialog hintDialog;

    /**
     * Shared simulated progress on a 0 to 360 scale; the upload timer, the polling loop and the
     * download timer each raise it only while it is below their own ceiling, and the stage
     * switches set it to 120, 240 or 360 directly.
     */
    private int progressNumber = 0;

    /**
     * Handle of the five-second polling interval started in startCheck; disposing it stops further
     * result checks.
     */
    private Disposable mDisposable;
    /**
     * Handle of the one-second upload progress timer, disposed as soon as the upload answer or
     * error arrives.
     */
    private Disposable upFileDisposable;
    /**
     * Handle of the one-second download progress timer, disposed when the download finishes, fails
     * or cannot start.
     */
    private Disposable downDisposable;
    /**
     * This holds the upload, result-check and download-address requests. clear() in cleanData and
     * pasueZhuanHuan cancels them and keeps the container usable for the next run.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Source file description; its name builds the zip download path and, with its size, the
     * server record.
     */
    private FileInForBean mBean;

    /**
     * Optional caller view for error text; when it is null, failures are reported only by toast.
     */
    private TextView hintView;

    /**
     * Title and type are forwarded to ConvertSuccessActivity, and type also labels the
     * YouMengManager events.
     */
    private String title = "";
    private String type = "";

    //显示文件上传的dialog
    public void showFileUpDialog(Context context, FileInForBean bean, ServiceAddressBean server,
                                 TextView jg, String title, MultipartBody body, String url, String type) {
        // Per-run state is stored first, because the upload, polling and download callbacks read
        // mBean, context, hintView, title and type from these fields rather than from parameters.
        this.mBean = bean;
        this.context = context;
        this.hintView = jg;
        this.title = title;
        this.type = type;

        // Reports the start of a conversion of this type before any UI is built.
        YouMengManager.getInstance().sendConvert(context, type);

        //初始化dialog
        if (fileUpDialog == null) {
            // Built only when absent, so the same dialog instance is shown again on later runs
            // until cleanData drops it.
            fileUpDialog = new AlertDialog.Builder(context).create();
        }
        // Showing on a finishing Activity is skipped; the window setup below still runs.
        if (!((Activity) context).isFinishing()) {
            fileUpDialog.show();
        }

        //设置弹框点其他地方不可消失
        fileUpDialog.setCanceledOnTouchOutside(false);
        // Neither outside touches nor Back close the dialog, leaving the exit icon and its
        // confirmation as the user's way to cancel.
        fileUpDialog.setCancelable(false);//禁止返回键
        //设置全屏显示
        final Window window = fileUpDialog.getWindow();
        // Hides the navigation bar at once; the listener below re-applies the full immersive flags
        // each time the system UI visibility changes, for example when a swipe brings the bars
        // back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // From KITKAT on, IMMERSIVE_STICKY lets bars reappear briefly and hide again by
                // themselves; older versions use LOW_PROFILE instead, since the sticky flag exists
                // only from that level.
                int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });

        // Content is set after show(), and every findViewById below depends on this layout having
        // been installed.
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Full width, zero margin and a transparent background let the layout itself define the
        // visible area across the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the dialog window take focus and input-method interaction, and
        // turns off the background blur.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        ImageView imageView = window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView exitView = window.findViewById(R.id.dialog_up_file_progressbar_exit);
        final ProgressBar progres = window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        final TextView textView = window.findViewById(R.id.dialog_up_file_progressbar_text);
        final TextView jindu = window.findViewById(R.id.dialog_up_file_jindu);
        // Ad container, filled by getAd or getAd2 or hidden for VIP users; upFile below starts the
        // progress timer and the request before any ad is requested.
        final LinearLayout layout = window.findViewById(R.id.dialog_up_file_progressbar_ad);
        //显示gif动画
        ImageLoadUtils.loadImage2(R.drawable.up_g, imageView, context);
        //开始文件上传
        upFile(server, progres, textView, imageView, fileUpDialog, body, url, jindu);

        //退出按钮
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stage is read back from the status text that upFile and checkJieGuo set, so
                // those texts must keep containing these phrases; any other text, including the
                // layout's initial text, counts as the upload stage.
                if (textView.getText().toString().contains("正在下载文件")) {
                    showHintDialog(fileUpDialog, "文件正在下载，是否确定取消?");
                } else if (textView.getText().toString().contains("正在转换文件")) {
                    showHintDialog(fileUpDialog, "文件正在转换，是否确定取消?");
                } else {
                    showHintDialog(fileUpDialog, "文件正在上传，是否确定取消?");
                }
            }
        });

        // Any dismissal, whether success, failure or user cancel, releases the banner objects and
        // the animation image held by this dialog.
        fileUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageView.setImageBitmap(null);
                Drawable drawable = imageView.getDrawable();
                // Both ad objects are fields, so a run that never loaded one of them simply skips
                // its destroy call.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                if (null != unifiedBannerView) {
                    unifiedBannerView.destroy();
                }
                // The bitmap is recycled only if the current drawable still wraps one that is not
                // yet recycled, avoiding a double recycle.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bmpDra = (BitmapDrawable) drawable;
                    Bitmap bmp = bmpDra.getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        });

        //判断是不是会员
        if (!"1".equals(SPUtils.getInstance().getString("isVip"))) {
            // Banner ads are requested only when the stored isVip flag is not "1"; a missing flag
            // reads as an empty string and counts as non-VIP.
            getAdPanDuan(layout);
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    /*
     * 文件上传
     */
    private void upFile(ServiceAddressBean server, ProgressBar progres, TextView textView, ImageView imageView,
                        AlertDialog fileUpDialog, MultipartBody body, String url, TextView jindu) {
        progressNumber = 0;//进度条清零
        //模拟上传进度 0-120
        Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the upload answer or a cancel can stop this timer; it is not
                        // part of mCompositeDisposable.
                        upFileDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Example: ticks raise 0 to 3, 6, … 120, so the bar stops after 40 seconds
                        // and the label reads 33% until the upload answers.
                        if (progressNumber < 120) {//当进度条没到120的时候，默认进度增长
                            progressNumber += 3;//每秒增加3
                            progres.setProgress(progressNumber);
                            upJinDu(jindu, progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Uploads to the server base address from ServiceAddressBean plus the caller's url,
        // sending that bean's referer.
        Disposable dis = ApiManage.getApi2().upFile2(body, server.getData().getServer() + url, server.getData().getReferer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, UpFilesBean>() {
                    @Override
                    public UpFilesBean apply(Throwable throwable) throws Exception {
                        // Any upload error becomes a freshly built bean, so doOnNext handles it
                        // and judges it by isSuccess() just like a server refusal.
                        UpFilesBean bean = new UpFilesBean();
                        return bean;
                    }
                })
                .doOnNext(new Consumer<UpFilesBean>() {
                    @Override
                    public void accept(UpFilesBean bean) throws Exception {
                        // The simulated upload progress stops first in every branch, success or
                        // failure.
                        cancelDisposable(upFileDisposable);
                        if (bean != null) {
                            if (bean.isSuccess()) {//成功
                                textView.setText("正在转换文件…");
                                // Jumps to the conversion stage at 120 whatever the timer had
                                // reached, e.g. from 45 straight to 120, shown as 33%.
                                progressNumber = 120;//修改进度条为固定转换时间
                                progres.setProgress(progressNumber);
                                upJinDu(jindu, progressNumber);
                                ImageLoadUtils.loadImage2(R.drawable.zhuanghuan_g, imageView, context);//切换为转换动画
                                //创建上传文件的记录
                                createRecord(bean, server.getData().getServer());
                                //开始定时查询结果
                                startCheck(server.getData().getServer(), bean, progres, textView, imageView, fileUpDialog, jindu);
                            } else {// 失败

                                // Failure path: report the event, show the retry message in
                                // hintView if there is one, otherwise a toast, then close the
                                // dialog, which also destroys the ads.
                                YouMengManager.getInstance().sendUpFileFail(context);
                                if (hintView != null) {
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    MyToastUtils.showToast("文件上传失败!");
                                } else {
                                    MyToastUtils.showToast("文件上传遇到点问题，请重试");
                                }
                                fileUpDialog.dismiss();
                            }
                        } else {//失败
                            YouMengManager.getInstance().sendUpFileFail(context);
                            if (hintView != null) {
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("服务异常!");
                            } else {
                                MyToastUtils.showToast("文件上传遇到点问题，请重试");
                            }
                            fileUpDialog.dismiss();
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        cancelDisposable(upFileDisposable);
                        // Failures reaching here are reported with the service-failure event
                        // rather than the upload-failure event used above.
                        YouMengManager.getInstance().sendUpFileServiceFail(context);
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            MyToastUtils.showToast("服务异常!");
                        } else {
                            MyToastUtils.showToast("文件上传遇到点问题，请重试");
                        }
                        fileUpDialog.dismiss();
                    }
                }).subscribe();
        // The upload, result-check and download-address requests are kept in mCompositeDisposable,
        // so cancelling drops their answers even when they are already in flight.
        mCompositeDisposable.add(dis);
    }


    /*
     * 创建上传文件的记录
     */
    private void createRecord(UpFilesBean bean, String server) {
        // Records the uploaded file (key, original name, size as text, server, handle type,
        // channel and IMEI) without waiting; the response is ignored and the request is not added
        // to mCompositeDisposable, so cancelling does not stop it.
        ApiManage.getApi()
                .createFileRecord(bean.getFile_key(), mBean.getName(), server, bean.getHandle_type(), mBean.getSize() + "", App.getApp().getAppChannel(), App.getApp().getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        BaseSocketBean bean = new BaseSocketBean();
                        return bean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean bean) throws Exception {

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe();
    }


    /*
     * 修改上传文件的状态
     */
    private void upRecord(String type, String file_key) {
        // Reports the final state for file_key; callers pass "2" after a failed or timed-out
        // conversion and "3" after success. Like createRecord, its answer is ignored and it is not
        // tracked for cancelling.
        ApiManage.getApi()
                .upFileRecord(file_key, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        BaseSocketBean bean = new BaseSocketBean();
                        return bean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean bean) throws Exception {

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe();
    }


    /*
     * 开始定时查询结果(每隔5秒查询一次)
     */
    private void startCheck(final String serverUrl, final UpFilesBean bean, final ProgressBar progres,
                            final TextView textView, final ImageView imageView, final AlertDialog fileUpDialog, final TextView jindu) {
        // interval emits 0, 1, 2, … every 5 s, the first at 5 s; each tick below 120 raises
        // progress and fires one checkJieGuo, so checks go out about every 5 s whether or not the
        // previous one has answered.
        Observable
                .interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so checkJieGuo can stop polling once a final state arrives.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Tick 120 arrives about 605 s after polling starts, after 120 checks
                        // (ticks 0 to 119), and ends the run as a timeout.
                        if (aLong >= 120) {//轮询次数达到120次判定为超时，飘红提示用户联系客服
                            cancelDisposable(mDisposable);
                            //友盟
                            YouMengManager.getInstance().sendConvertFailureTimeout(context, type);
                            if (hintView != null) {
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("转换失败!");
                            } else {
                                MyToastUtils.showToast("文件转换遇到点问题，请重试");
                            }
                            // The dialog closes and the server is told state "2", the same value
                            // sent when the server itself reports a failed conversion.
                            fileUpDialog.dismiss();
                            //向服务器发送文件转换失败的状态
                            upRecord("2", bean.getFile_key());
                        } else {
                            // Example: starting at 120, each poll adds 3, so 40 polls (about 200
                            // s) reach 240, shown as 66%; later polls leave it there.
                            if (progressNumber < 240) {//当进度条没到240的时候，默认进度增长
                                progressNumber += 3;//每次查询增加3
                                progres.setProgress(progressNumber);
                                upJinDu(jindu, progressNumber);
                            }

                            //开始判断转换
                            checkJieGuo(serverUrl, bean, progres, textView, imageView, fileUpDialog, jindu);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*
     * 判断转换结果
     */
    private void checkJieGuo(String serverUrl, UpFilesBean bean, final ProgressBar progres,
                             final TextView textView, final ImageView imageView, final AlertDialog fileUpDialog, final TextView jindu) {
        // Polls serverUrl + "/pollings" with the key and handle type from the upload answer; only
        // the first element of data is read.
        mCompositeDisposable.add(ApiManage.getApi()
                .checkJieGuo(serverUrl + "/pollings", bean.getFile_key(), bean.getHandle_type())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, CheckFileResultBean>() {
                    @Override
                    public CheckFileResultBean apply(Throwable throwable) throws Exception {
                        CheckFileResultBean bean = new CheckFileResultBean();
                        return bean;
                    }
                })
                .doOnNext(new Consumer<CheckFileResultBean>() {
                    @Override
                    public void accept(CheckFileResultBean result) throws Exception {
                        if (result != null) {
                            if (result.isSuccess()) {
                                // State "2" is a failed conversion and "3" a finished one; any
                                // other state, or an unsuccessful answer, changes nothing and
                                // waits for the next tick.
                                if ("2".equals(result.getData().get(0).getState())) {//转换失败
                                    cancelDisposable(mDisposable);
                                    fileUpDialog.dismiss();
                                    //友盟
                                    YouMengManager.getInstance().sendConvertFailure(context, type);
                                    //告知服务器转换失败
                                    upRecord("2", bean.getFile_key());
                                    if (hintView != null) {
                                        hintView.setVisibility(View.VISIBLE);
                                        hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                        MyToastUtils.showToast("转换失败!");
                                    } else {
                                        MyToastUtils.showToast("文件转换遇到点问题，请重试");
                                    }
                                } else if ("3".equals(result.getData().get(0).getState())) {//转换成功
                                    // Polling stops before the download stage begins, so no
                                    // further checks are scheduled.
                                    cancelDisposable(mDisposable);
                                    //开始下载文件
                                    textView.setText("正在下载文件…");
                                    // Fixed at 240, shown as 66%, as the download stage's starting
                                    // point whatever value polling had reached.
                                    progressNumber = 240;//修改进度条为固定下载时间
                                    progres.setProgress(progressNumber);
                                    upJinDu(jindu, progressNumber);
                                    ImageLoadUtils.loadImage2(R.drawable.down_g, imageView, context);
                                    //告知服务器文件转换已经成功
                                    upRecord("3", bean.getFile_key());

                                    // Success is reported to the server before the download
                                    // request, and the download goes ahead whatever that report
                                    // returns.
                                    getDownFile(bean.getFile_key(), progres, textView, imageView, fileUpDialog, jindu);
                                }
                            }
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe());
    }

    /*
     * 开始下载文件
     */
    private void getDownFile(String file_key, final ProgressBar progres, final TextView textView,
                             final ImageView imageView, final AlertDialog fileUpDialog, final TextView jindu) {
        //模拟进度条进度 241---358
        Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so every ending of the download stage can stop this timer.
                        downDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (progressNumber < 358)//当进度条没到358的时候，默认进度增长
                        {
                            // Example: from 240 the bar goes 242, 244, … 358, i.e. 59 one-second
                            // ticks, and then holds at 99% until the real download reports
                            // success.
                            progressNumber += 2;
                            progres.setProgress(progressNumber);
                            upJinDu(jindu, progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Asks the API for download info for file_key; an error becomes an empty bean that
        // doOnNext handles like a refusal.
        mCompositeDisposable.add(ApiManage.getApi()
                .getDownFile(file_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) throws Exception {
                        DownFileInForBean downFileInForBean = new DownFileInForBean();
                        return downFileInForBean;
                    }
                })
                .doOnNext(new Consumer<DownFileInForBean>() {
                    @Override
                    public void accept(final DownFileInForBean bean) throws Exception {
                        if (bean != null) {
                            // A download starts only when code is 1 and data is present; otherwise
                            // the timer stops and the server's msg is shown.
                            if (bean.getCode() == 1 && bean.getData() != null) {
                                // An empty fileurl selects downloadurl, saved as a zip named after
                                // the source file; a non-empty fileurl is saved under the name
                                // MyUtils.getUrlFileName derives from it.
                                if (TextUtils.isEmpty(bean.getData().getFileurl())) {
                                    //开始下载转换后的文件
                                    String downloadPath = App.APP_DOWN_PATH + mBean.getName();
                                    // Drops the extension after the last dot: a source named
                                    // report.docx becomes APP_DOWN_PATH + report, to which the zip
                                    // suffix is appended below.
                                    downloadPath = downloadPath.substring(0, downloadPath.lastIndexOf("."));

                                    DownLoadManager.getInstance().startDown(downloadPath + "_转转大师.zip", bean.getData().getDownloadurl());
                                    // The outcome comes back through DownLoadManager's listener
                                    // rather than this Rx chain, so the dialog stays open until
                                    // one of these callbacks runs.
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String path) {
                                            // Success forces 360, shown as 100%, stops the timer
                                            // and hands the saved path to gotoSuccess.
                                            progressNumber = 360;//修改进度条为固定下载时间
                                            progres.setProgress(progressNumber);
                                            cancelDisposable(downDisposable);
                                            upJinDu(jindu, progressNumber);
                                            textView.setText("下载完成");
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();
                                            // downloadurl and file_key come from the download-info
                                            // answer, not from the upload bean.
                                            gotoSuccess(path, bean.getData().getDownloadurl(), bean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A download failure stops the timer, shows the
                                            // message and closes the dialog; no state record is
                                            // sent to the server here.
                                            cancelDisposable(downDisposable);
                                            if (hintView != null) {
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                                MyToastUtils.showToast("下载失败!" + e.toString());
                                            } else {
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                } else {
                                    //开始下载转换后的文件
                                    DownLoadManager.getInstance().startDown(App.APP_DOWN_PATH + MyUtils.getUrlFileName(bean.getData().getFileurl()), bean.getData().getFileurl());
                                    // Same success and failure handling as the zip branch; only
                                    // the saved file name and the source URL differ.
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String path) {
                                            progressNumber = 360;//修改进度条为固定下载时间
                                            progres.setProgress(progressNumber);
                                            cancelDisposable(downDisposable);
                                            upJinDu(jindu, progressNumber);
                                            textView.setText("下载完成");
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();

                                            gotoSuccess(path, bean.getData().getDownloadurl(), bean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            cancelDisposable(downDisposable);
                                            if (hintView != null) {
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                                MyToastUtils.showToast("下载失败!" + e.toString());
                                                MyLogUtils.testLog("下载失败!" + e.toString());
                                            } else {
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                // Code other than 1 or missing data: stop the timer, close the
                                // dialog and show the server's msg.
                                cancelDisposable(downDisposable);
                                fileUpDialog.dismiss();
                                if (hintView != null) {
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    MyToastUtils.showToast(bean.getMsg());
                                } else {
                                    MyToastUtils.showToast("文件下载遇到点问题:" + bean.getMsg());
                                }
                            }
                        } else {
                            cancelDisposable(downDisposable);
                            fileUpDialog.dismiss();
                            if (hintView != null) {
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("服务异常!");
                            } else {
                                MyToastUtils.showToast("文件下载遇到点问题");
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        cancelDisposable(downDisposable);
                        fileUpDialog.dismiss();
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            MyToastUtils.showToast("服务异常!");
                        } else {
                            MyToastUtils.showToast("文件下载遇到点问题");
                        }
                    }
                })
                .subscribe());
    }

    /*
     * 取消订阅
     */
    private void cancelDisposable(Disposable disposable) {
        // Null-safe and harmless on an already disposed handle, so the same timer can be stopped
        // from several endings without checks at the call sites.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /*
     * 跳转转换成功的页面
     */
    private void gotoSuccess(String path, String downloadurl, String key) {
        // Extras carry the saved path, title, download URL, file key and type to the success
        // screen.
        Intent intent = new Intent(context, ConvertSuccessActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("down", downloadurl);
        intent.putExtra("filekey", key);
        intent.putExtra("type", type);
        context.startActivity(intent);
        // cleanData runs after the Intent is sent and before the calling Activity finishes, so
        // timers, requests and downloads are released and the next run builds fresh dialogs.
        cleanData();
        ((Activity) context).finish();
    }

    /*
     * 清理数据
     */
    public void cleanData() {
        // The three interval timers are outside mCompositeDisposable and have to be disposed one
        // by one.
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        // Nulling the dialogs makes the next showFileUpDialog and showHintDialog build new ones
        // for the new context.
        fileUpDialog = null;
        hintDialog = null;
        mCompositeDisposable.clear();
        // Also clears DownLoadManager's downloads, which no Disposable here covers.
        DownLoadManager.getInstance().clearDown();
    }

    /*
     * 取消转换(取消上传、下载时调用这个，清除订阅、销毁所有下载)
     */
    private void pasueZhuanHuan() {
        // Same cancellation as cleanData but keeps both dialog references, so they are reused if
        // another run starts in the same context.
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        mCompositeDisposable.clear();
        DownLoadManager.getInstance().clearDown();
    }

    /*
     * 提示弹框
     * dialog : 需要消失的弹框
     */
    private void showHintDialog(final AlertDialog dialog1, String hint) {
        // Built once and re-shown; its text and button listeners are set again on every call.
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(context).create();
        }
        hintDialog.show();

        // Unlike the progress dialog, this prompt closes on Back or an outside touch, and the run
        // keeps going.
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        //设置全屏显示
        final Window window = hintDialog.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        // As with the progress dialog, the layout is installed after show() and the views are
        // looked up afterwards.
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView tv = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);

        // hint carries the stage-specific question chosen by the exit button.
        tv.setText(hint);
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the prompt; timers and requests continue.
                hintDialog.dismiss();
            }
        });
        //确定
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm order: close the prompt, stop every timer, request and download, then
                // dismiss dialog1, whose dismiss listener releases the ads.
                hintDialog.dismiss();
                pasueZhuanHuan();
                dialog1.dismiss();
            }
        });
    }

    /*
     * 更新进度信息
     */
    private void upJinDu(TextView textView, int number) {
        // Maps the 0 to 360 scale to percent and truncates: 120 gives 33.3 shown as 33%, 240 gives
        // 66%, 358 gives 99%, and only 360 gives 100%.
        float jindu = number / 360f * 100f;

        int jd = (int) jindu;
        textView.setText(jd + "%");
    }


    //banner广告部分
    private TTNativeExpressAd mTTAd;
    private long startTime = 0;
    /**
     * Lets the download-active log fire only once; nothing in this class resets it.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Kept so the progress dialog's dismiss listener can destroy it.
     */
    private UnifiedBannerView unifiedBannerView;
    /**
     * 判断展示哪家广告
     */
    private void getAdPanDuan(LinearLayout linearLayout) {
        // Each AdUtils flag must equal "normal" for its SDK to be used, and the openadsdk banner
        // also needs initAd1Success.
        if ("normal".equals(AdUtils.ANDRIOD_CONVERT_1) && "normal".equals(AdUtils.ANDRIOD_CONVERT_2)) {
            //哪个成功用哪个
            if (AdUtils.initAd1Success) {
                //穿山甲配置成功，随机选择一家
                Random random = new Random();
                // nextInt(2) returns 0 or 1 with equal chance, so each SDK serves about half of
                // the runs when both are available.
                int num = random.nextInt(2);
                if (num == 0) {
                    getAd(linearLayout);
                } else {
                    getAd2(linearLayout);
                }
            } else {
                //只能是优量汇
                getAd2(linearLayout);
            }
        } else if ("normal".equals(AdUtils.ANDRIOD_CONVERT_1)) {
            //穿山甲配置状态良好
            if (AdUtils.initAd1Success) {
                getAd(linearLayout);
            } else {
                // First SDK enabled but not initialised while the second is disabled: no ad, and
                // the container is hidden.
                linearLayout.setVisibility(View.GONE);
            }
        } else if ("normal".equals(AdUtils.ANDRIOD_CONVERT_2)) {
            //优量汇配置状态良好
            getAd2(linearLayout);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one express banner for AdUtils.BANNER_ID2 at an accepted size of 344 by 68, the
     * same size getAd2 uses; the view appears only after rendering succeeds in bindAdListener.
     */
    private void getAd(final LinearLayout linearLayout) {
        TTAdSdk.getAdManager().createAdNative(context)
                .loadBannerExpressAd(new AdSlot.Builder()
                        .setCodeId(AdUtils.BANNER_ID2)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(344, 68)
                        .setAdLoadType(TTAdLoadType.LOAD)//标注此次广告请求为实时加载
                        .build(), new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        MyLogUtils.testLog("banner广告请求失败回调");
                        linearLayout.removeAllViews();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty or null result leaves the container as it is.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        MyLogUtils.testLog("banner广告请求成功");
                        // Kept in mTTAd so the dismiss listener can destroy it.
                        mTTAd = ads.get(0);
                        if (mTTAd != null) {
                            mTTAd.render();//调用render开始渲染广告
                            bindAdListener(mTTAd, linearLayout);
                        }
                        startTime = System.currentTimeMillis();
                    }
                });
    }

    /**
     * Wires render results, dislike handling and, for download-type ads, app-download callbacks
     * onto the loaded banner.
     */
    private void bindAdListener(TTNativeExpressAd ad, final LinearLayout linearLayout) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view replaces whatever the container held and makes it visible.
                linearLayout.setVisibility(View.VISIBLE);
                MyLogUtils.testLog("渲染成功");
                linearLayout.removeAllViews();
                linearLayout.addView(view);//将view添加到广告容器中
            }
        });
        // false selects the SDK's default dislike pop-up, so the custom-style branch of
        // bindDislike is not taken from here.
        bindDislike(ad, linearLayout, false);
        // Only ads whose interaction type is download get the download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    MyLogUtils.testLog("下载中，点击暂停");
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * With customStyle true a DislikeDialog is built from the ad's filter words; otherwise the
     * SDK's default pop-up is attached to the Activity context.
     */
    private void bindDislike(TTNativeExpressAd ad, final LinearLayout linearLayout, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            // Without any filter words no custom dialog is attached.
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    MyLogUtils.testLog("点击 " + filterWord.getName());
                    linearLayout.removeAllViews();
                    linearLayout.setVisibility(View.GONE);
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
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                MyLogUtils.testLog("点击 $value");
                //用户选择不喜欢原因后，移除广告展示
                linearLayout.removeAllViews();
                // Choosing a reason removes and hides the banner for the rest of this dialog's
                // life.
                linearLayout.setVisibility(View.GONE);
                if (enforce) {
                    MyLogUtils.testLog("模版Banner 穿山甲sdk强制将view关闭了");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * 优量汇广告
     */
    private void getAd2(LinearLayout linearLayout) {
        // Builds the UnifiedBannerView for AdUtils.YOULIANGHUI_BANNER_ID on the Activity and
        // stores it for destruction on dismiss.
        unifiedBannerView = new UnifiedBannerView((Activity) context, AdUtils.YOULIANGHUI_BANNER_ID, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // No ad: the container is emptied; it becomes visible only in onADReceive.
                linearLayout.removeAllViews();
                MyLogUtils.testLog("onNoAD");
            }

            @Override
            public void onADReceive() {
                linearLayout.setVisibility(View.VISIBLE);
                MyLogUtils.testLog("onADReceive");
            }

            @Override
            public void onADExposure() {
                MyLogUtils.testLog("onADExposure");
            }

            @Override
            public void onADClosed() {
                MyLogUtils.testLog("onADClosed");
            }

            @Override
            public void onADClicked() {
                MyLogUtils.testLog("onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                MyLogUtils.testLog("onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                MyLogUtils.testLog("onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                MyLogUtils.testLog("onADCloseOverlay");
            }
        });

        // Added to the container with the 344 by 68 dp params first, then loadAD starts the
        // request.
        linearLayout.addView(unifiedBannerView, getUnifiedBannerLayoutParams());
        unifiedBannerView.loadAD();
    }

    /**
     * Converts 344 by 68 dp to pixels for the current screen density with ConvertUtils.
     */
    private LinearLayout.LayoutParams getUnifiedBannerLayoutParams() {
        return new LinearLayout.LayoutParams(ConvertUtils.dp2px(344), ConvertUtils.dp2px(68));
    }

}
