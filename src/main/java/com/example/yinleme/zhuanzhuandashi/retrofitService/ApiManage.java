/*
 * Caches two Retrofit MyApi instances and rebuilds one whenever App hands out a different
 * OkHttpClient from the one it was built with. Both getters go through getClient, which prefers
 * App's client and otherwise builds a default client once. getClient runs only inside the two
 * synchronized getters, so that lazy default is also guarded by the class lock.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口管理。getApi() 普通接口，getApi2() 上传文件用（超时更长）。
 * 客户端取 App 里设置的 OkHttpClient（启动页设置，带 MyInterceptor），没有时用默认的。
 */
public class ApiManage {
    private static MyApi api;
    private static MyApi api2;
    private static OkHttpClient apiClient;
    private static OkHttpClient api2Client;

    public static synchronized MyApi getApi() {
        OkHttpClient client = getClient();
        if (api == null || apiClient != client) {
            apiClient = client;
            api = create(client);
        }
        return api;
    }

    public static synchronized MyApi getApi2() {
        OkHttpClient client = getClient();
        // Compared against the base client, not the derived one with longer timeouts, which is why
        // api2Client keeps the base.
        if (api2 == null || api2Client != client) {
            api2Client = client;
            // newBuilder keeps the base client's interceptors and connection pool and changes only
            // the timeouts: 30 s to connect, 120 s to write and read.
            api2 = create(client.newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build());
        }
        return api2;
    }

    private static OkHttpClient defaultClient;

    private static OkHttpClient getClient() {
        OkHttpClient client = App.getApp().getClient();
        if (client != null) return client;
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return defaultClient;
    }

    private static MyApi create(OkHttpClient client) {
        // Relative paths in MyApi such as "api/getCode" resolve against this base URL; Retrofit
        // rejects a base URL whose path does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(App.getApp().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MyApi.class);
    }
}
