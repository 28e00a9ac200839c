/*
 * Downloads one file at a time with OkHttp and reports the outcome to one listener on the main
 * thread. startDown cancels any earlier call, stores the new one and enqueues it. The callback
 * writes the body to a temp file beside the target, moves it into place and hands the outcome to
 * post. post drops the outcome unless that call is still the stored one.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能概要：
 * 下载转换后的文件，结果在主线程回调给最后设置的监听
 * (回调总是异步的，所以调用方可以先 startDown 再 setOnDownStatusListen)
 */
public class DownLoadManager {
    private static volatile DownLoadManager mInstance;
    /**
     * A connect fails after 20 s, and a download fails if it stalls for 60 s between reads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so every listener call made through post runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDownStatusListen onDownStatusListen;
    private Call call;

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadManager();
                }
            }
        }
        return mInstance;
    }

    public interface OnDownStatusListen {
        void onSuccess(String path);

        void onError(Throwable e);
    }

    public void setOnDownStatusListen(OnDownStatusListen onDownStatusListen) {
        this.onDownStatusListen = onDownStatusListen;
    }

    /**
     * 开始下载，已有同名文件会被覆盖；只保留一个下载，新的下载会取消旧的
     *
     * @param path 保存路径
     * @param url  下载地址
     */
    public synchronized void startDown(final String path, String url) {
        if (call != null) {
            call.cancel();
            call = null;
        }
        final Call current;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL. The error goes through post with a null call, which matches call (just cleared
            // above) unless another startDown runs first.
            current = client.newCall(new Request.Builder().url(url).build());
        } catch (final IllegalArgumentException e) {
            post(null, null, e);
            return;
        }
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                post(current, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                File file = new File(path);
                // Writing to path + ".temp" first leaves an existing file at path untouched until
                // the whole body has been written.
                File temp = new File(path + ".temp");
                try {
                    // Any non-2xx status becomes an IOException, so a 404 reports "HTTP 404" and
                    // takes the same cleanup path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (!FileIOUtils.writeFileFromIS(temp, response.body().byteStream())) {
                        throw new IOException("write failed: " + temp);
                    }
                    // The old file is removed first because File.renameTo onto an existing target
                    // behaves differently between platforms.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed: " + path);
                    }
                    post(current, path, null);
                } catch (IOException e) {
                    // Drops the partial temp file. A download cancelled mid-stream also ends here,
                    // but post discards it because call no longer equals current.
                    temp.delete();
                    post(current, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    //回到主线程通知监听；已被取消或被新下载替换的不再通知
    private void post(final Call from, final String path, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from != call || onDownStatusListen == null) {
                    return;
                }
                call = null;
                if (e == null) {
                    onDownStatusListen.onSuccess(path);
                } else {
                    onDownStatusListen.onError(e);
                }
            }
        });
    }

    //取消下载并清除监听
    public synchronized void clearDown() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        onDownStatusListen = null;
    }
}
