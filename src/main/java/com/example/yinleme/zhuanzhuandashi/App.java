/*
 * Holds process-wide state: the singleton reference set in onCreate, login and membership values
 * in static fields, and the SDK and HTTP client instances stored through setters. onCreate must
 * run before getApp() returns non-null. It also installs a global RxJava error handler, reads the
 * channel, and creates the two download directories. Screens such as PdfToWordActivity overwrite
 * the static membership fields directly, so they hold whatever the last fetch wrote. getUserId_2
 * chooses between the logged-in id and the device identifier.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.OkHttpClient;

/**
 * 全局Application，保存登录状态、会员信息和各SDK的实例
 */
public class App extends Application {
    /**
     * Assigned in onCreate; getApp() returns null before that.
     */
    private static App app;

    public static final int MY_PERMISSION_REQUEST_CODE = 1001;
    //转换结果下载目录
    public static String APP_DOWN_PATH = "";
    //更新包下载目录
    public static String APK_DOWN_PATH = "";

    //会员信息（未登录时的值）
    public static String isVip = "0";
    public static String vip_type = "0";
    public static String vip_times = "0";
    public static String free_times = "0";
    public static String name = "";
    public static String head = "";
    public static String mobile = "";
    public static String vipTime = "";
    public static String vipTimeText = "您尚不是会员";
    /**
     * Size limits in megabytes for members, logged-in users and guests; PdfToWordActivity
     * multiplies them by 1024*1024 before comparing them with a file length, so 5 means 5242880
     * bytes.
     */
    public static int Viplimit = 100;
    public static int userlimit = 10;
    public static int youkelimit = 5;
    /**
     * Member quotas copied from the server's package_auth in PdfToWordActivity.getInfor. A
     * VipDayCiShu of 0 makes that code skip the daily-count request.
     */
    public static int VipDayCiShu = 0;
    public static int VipShuiYin = 0;
    public static int VipHeBing = 0;
    public static int VipPiLiang = 0;
    //免费文件数
    public static int mianfeiwenjian = 0;
    //游客、用户免费转换次数
    public static int youkecishu = 1;
    public static int usercishu = 1;
    //周会员套餐
    public static String WeekPrice = "";
    public static String WeekNumber = "";
    public static String WeekSize = "";
    //当前选择的套餐
    public static boolean isSuperPack = false;
    public static BigDecimal payMoney = BigDecimal.ZERO;
    public static String goodsId = "";
    public static String goodsName = "";
    public static int goodsNumber = 1;
    public static String wxCode = "";
    public static List<Bitmap> bitmaps = new ArrayList<>();
    //搜索文件用的后缀规则
    public static String allRule = FilesImageManager.pdf + "/" + FilesImageManager.word + "/" + FilesImageManager.excel + "/"
            + FilesImageManager.ppt + "/" + FilesImageManager.txt + "/" + FilesImageManager.book + "/" + FilesImageManager.cad + "/"
            + FilesImageManager.video + "/" + FilesImageManager.yasuo + "/" + FilesImageManager.html + "/" + FilesImageManager.image;

    private String token = "";
    //用字段而不是getUserId()：Context已有返回int的getUserId()，Kotlin的userId也直接读写这个字段
    public String userId = "0";
    private String imei = "";
    /**
     * Stays "default" until onCreate replaces it with MyUtils.getQuDao(). PdfToWordActivity
     * compares it with one specific channel name to decide whether to fetch the free-file count
     * first.
     */
    private String appChannel = "default";
    private IWXAPI msgApi;
    public Tencent mTencent;
    private OkHttpClient client;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        //没有onError的订阅出错时只记日志，不让应用崩溃
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("App", "RxJava未处理的错误", throwable);
            }
        });
        appChannel = MyUtils.getQuDao();
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is the fallback. Both download folders then sit under the same subfolder of
        // whichever root was chosen.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        APP_DOWN_PATH = dir.getAbsolutePath() + "/zhuanzhuandashi/down/";
        APK_DOWN_PATH = dir.getAbsolutePath() + "/zhuanzhuandashi/apk/";
        // mkdirs does nothing when the folder already exists, so files from earlier launches are
        // kept.
        new File(APP_DOWN_PATH).mkdirs();
        new File(APK_DOWN_PATH).mkdirs();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //登录后是用户id，未登录时用设备标识
    public String getUserId_2() {
        // After logout, a userId of "0" or an empty string yields imei, so requests are keyed by
        // device. imei itself stays empty until setImei is called. A real id such as "123" is
        // returned unchanged.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return imei;
        }
        return userId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public IWXAPI getMsgApi() {
        return msgApi;
    }

    public void setMsgApi(IWXAPI msgApi) {
        this.msgApi = msgApi;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void setmTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }
}
