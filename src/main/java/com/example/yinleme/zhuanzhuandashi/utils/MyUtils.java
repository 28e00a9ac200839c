/*
 * Static helpers used across the app, with no fields and no state kept between calls. They format
 * sizes, read device and channel identifiers, check installed apps and permissions, turn content
 * Uris into file paths and unzip archives. Several reach the application object through
 * App.getApp().
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 常用工具方法
 */
public class MyUtils {

    /**
     * 文件后缀（不带点），没有后缀时返回""
     */
    public static String getFileType(String path) {
        return FileUtils.getFileExtension(path);
    }

    /**
     * 文件大小格式化
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Zero and negative sizes both print as "0B".
        if (fileS <= 0) {
            return "0B";
        }
        // Each band divides by its own unit and keeps two decimals: 1023 gives "1023B", 1536 gives
        // "1.50KB", 1048576 gives "1.00MB", and 1073741824 falls to the last branch as "1.00GB".
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        return BarUtils.getStatusBarHeight();
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getApp());
    }

    /**
     * 是否有虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // getIdentifier returns 0 when the framework has no such resource, so the id > 0 check
        // keeps getBoolean from throwing Resources.NotFoundException.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    /**
     * 状态栏需要特殊处理的机型，目前没有
     */
    public static boolean isPhoneScreenException() {
        return false;
    }

    /**
     * 设备信息
     */
    public static String[] getDeviceInfor(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new String[]{"品牌:" + Build.BRAND, "型号:" + Build.MODEL, "系统版本:" + Build.VERSION.RELEASE,
                "SDK:" + Build.VERSION.SDK_INT, "分辨率:" + dm.widthPixels + "x" + dm.heightPixels};
    }

    /**
     * 申请权限，结果在onRequestPermissionsResult里以App.MY_PERMISSION_REQUEST_CODE返回；
     * 已全部授权时直接回调
     */
    public static void requestPermissions(final Activity activity, final String[] permissions) {
        // A single missing permission sends the whole array to the system dialog, and the answer
        // then arrives through the activity's own onRequestPermissionsResult.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (!allGranted) {
            ActivityCompat.requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
            return;
        }
        // A fresh int array is all zeros and PERMISSION_GRANTED is 0, so every entry reads as
        // granted.
        final int[] grantResults = new int[permissions.length];
        // Posting makes the already-granted path answer after this method returns, as the system
        // path does. An activity that is finishing or does not implement the callback gets
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback && !activity.isFinishing()) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                            .onRequestPermissionsResult(App.MY_PERMISSION_REQUEST_CODE, permissions, grantResults);
                }
            }
        });
    }

    /**
     * 8.0以上是否允许安装未知来源应用
     */
    public static boolean isHasInstallPermissionWithO() {
        // Before Android 8.0 there is no per-app install permission to check, so the method
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return App.getApp().getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 打开允许安装未知来源应用的设置页
     */
    public static void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + App.getApp().getPackageName()));
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getApp().startActivity(intent);
    }

    /**
     * 从下载地址取文件名
     */
    public static String getUrlFileName(String url) {
        // Returns the last path segment without query or fragment, so a path ending
        // /files/report.pdf?id=1 gives report.pdf. Returns null when there are no path segments.
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * 广告位id
     */
    public static String getAdId(String key) {
        // BANNER_TWO reads BANNER_ID2, and any unknown key falls to the default branch.
        switch (key) {
            case "KAI_PING_ID":
                return AdUtils.KAI_PING_ID;
            case "BANNER_ID":
                return AdUtils.BANNER_ID;
            case "BANNER_TWO":
                return AdUtils.BANNER_ID2;
            case "CHA_PING_ID":
                return AdUtils.CHA_PING_ID;
            case "JI_LI_ID":
                return AdUtils.JI_LI_ID;
            case "XINXI_LIU":
                return AdUtils.XINXI_LIU;
            default:
                return "";
        }
    }

    /**
     * 渠道号，取清单里的UMENG_CHANNEL，没有时为"default"
     */
    public static String getQuDao() {
        String channel = null;
        try {
            ApplicationInfo info = App.getApp().getPackageManager()
                    .getApplicationInfo(App.getApp().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getString returns null when the manifest value was parsed as a number, so
                // a purely numeric channel also ends up as "default".
                channel = info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            // Any lookup failure is logged and falls back to "default" below.
            MyLogUtils.testLog("获取渠道失败:" + e);
        }
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getIMEI() {
        String id = Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 备用设备标识（随机生成，由调用方保存）
     */
    public static String getIMEI2() {
        // A UUID's 36 characters minus its 4 dashes leave 32 hex characters. Each call gives a new
        // value, so keeping one is up to the caller.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 把外部传入的Uri复制成缓存文件，返回文件路径
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file Uris already name a real path and are returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // DISPLAY_NAME is the provider's name for the file, not a path.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            MyLogUtils.testLog("读取文件名失败:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            // Falls back to the Uri's last segment when the provider gives no name.
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // getName drops any directory part, so x/y.pdf becomes y.pdf and the copy sits directly
        // inside the cache's open folder. Two sources with the same name land at the same path.
        name = new File(name).getName();
        File file = new File(new File(context.getCacheDir(), "open"), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A stream that cannot be opened or a failed write returns null rather than the path.
            if (in == null || !FileIOUtils.writeFileFromIS(file, in)) {
                return null;
            }
        } catch (Exception e) {
            MyLogUtils.testLog("复制文件失败:" + e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 从媒体库取Uri对应的真实路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // MediaStore's DATA column holds the stored file path when the provider exposes it;
            // otherwise the result stays null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            MyLogUtils.testLog("读取文件路径失败:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected();
    }

    /**
     * 是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context context) {
        return AppUtils.isAppInstalled("com.tencent.mobileqq");
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWXAppInstalled() {
        IWXAPI api = App.getApp().getMsgApi();
        return api != null && api.isWXAppInstalled();
    }

    /**
     * 微信版本是否支持支付
     */
    public static boolean isWXSupport() {
        IWXAPI api = App.getApp().getMsgApi();
        // Compares the installed client's supported API level with the minimum the SDK needs for
        // payment; with no API object it reports false.
        return api != null && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 设置文字左右两边的图标
     */
    public static void setTextDrawable(TextView textView, Drawable left, Drawable right) {
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so each drawable is
        // sized to its intrinsic width and height first; the top and bottom slots are cleared.
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(left, null, right, null);
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(String text) {
        ClipboardUtils.copyText(text);
        MyToastUtils.showToast("复制成功!");
    }

    /**
     * 图片保存目录
     */
    public static String getSaveImagePath() {
        File dir = App.getApp().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // are used instead.
        if (dir == null) {
            dir = App.getApp().getFilesDir();
        }
        // The trailing slash lets callers append a file name directly, and mkdirs does nothing
        // when the folder already exists.
        String path = dir.getAbsolutePath() + "/zzds/image/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * 解压zip到指定目录，文件名不是UTF-8时按GBK读取
     */
    public static void unZipFiles(File zipFile, String descDir) throws Exception {
        File dir = new File(descDir);
        dir.mkdirs();
        // ZipFile decodes the names of entries flagged as UTF-8 as UTF-8 and uses GBK only for the
        // rest.
        ZipFile zip = new ZipFile(zipFile, Charset.forName("GBK"));
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are used as given, relative to dir, so nested entries keep the
                // archive's folder layout.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The first entry that fails aborts with an IOException naming it, and entries
                // written before it stay on disk.
                if (!FileIOUtils.writeFileFromIS(out, zip.getInputStream(entry))) {
                    throw new IOException("解压失败: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }
}
