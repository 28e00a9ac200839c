/*
 * Retrofit interface for the account, package, order, config and file-record endpoints, plus the
 * conversion server. Every method is a POST that returns an RxJava2 Observable, so nothing is sent
 * until something subscribes. Most methods send form fields to a path resolved against the base
 * URL that ApiManage sets. upFile2 and checkJieGuo instead take a full @Url pointing at the
 * conversion server. Numbers such as page, limit, status and file size are passed as strings, and
 * Retrofit leaves out any @Field whose value is null.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.bean.AdOpenBean;
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ReNameBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 接口定义。登录后的 token、设备 imei 由 request.MyInterceptor 放在请求头里。
 */
public interface MyApi {

    //------------------------------ 账号 ------------------------------
    //获取短信验证码 type: register / bind
    @FormUrlEncoded
    @POST("api/getCode")
    Observable<BaseSocketBean> getCode(@Field("mobile") String mobile, @Field("type") String type);

    //手机号+验证码登录
    @FormUrlEncoded
    @POST("api/getLoginInfor")
    Observable<LoginBean> getLoginInfor(@Field("mobile") String mobile, @Field("code") String code, @Field("channel") String channel);

    //微信登录
    @FormUrlEncoded
    @POST("api/getWxLoginInfor")
    Observable<LoginBean> getWxLoginInfor(@Field("code") String code, @Field("type") String type, @Field("channel") String channel);

    //我的信息
    @FormUrlEncoded
    @POST("api/getMy")
    Observable<MyBean> getMy(@Field("token") String token);

    //同步游客时的转换记录
    @FormUrlEncoded
    @POST("api/syncunLogin")
    Observable<BaseSocketBean> syncunLogin(@Field("imei") String imei);

    //绑定手机号
    @FormUrlEncoded
    @POST("api/bindPhone")
    Observable<BaseSocketBean> bindPhone(@Field("mobile") String mobile, @Field("code") String code);

    //注销账号
    @FormUrlEncoded
    @POST("api/logOff")
    Observable<BaseSocketBean> logOff(@Field("token") String token, @Field("reason") String reason);

    //意见反馈
    @FormUrlEncoded
    @POST("api/feedback")
    Observable<BaseSocketBean> feedback(@Field("content") String content, @Field("contact") String contact,
                                        @Field("images") String images, @Field("type") String type);

    //反馈图片上传
    @Multipart
    @POST("api/upFile")
    Observable<UpFileBean> upFile(@Part MultipartBody.Part file);

    //会员任务上报
    @FormUrlEncoded
    @POST("api/tackPart")
    Observable<BaseSocketBean> tackPart(@Field("type") String type, @Field("platform") String platform);

    //行为日志
    @FormUrlEncoded
    @POST("api/actionlog")
    Observable<BaseSocketBean> actionlog(@Field("channel") String channel, @Field("type") String type);

    //------------------------------ 套餐、订单 ------------------------------
    @FormUrlEncoded
    @POST("api/getPackageList")
    Observable<PackageListBean> getPackageList(@Field("token") String token, @Field("channel") String channel);

    /**
     * Sends the token as a form field as well as in the token header that MyInterceptor adds when
     * one is set; the reply is parsed into SinglePackageBean.
     */
    @FormUrlEncoded
    @POST("api/getSinglePackage")
    Observable<SinglePackageBean> getSinglePackage(@Field("token") String token);

    //下单 paytype: wechat / alipay
    @FormUrlEncoded
    @POST("api/buyPack")
    Observable<BuyPackBean> buyPack(@Field("pack_id") String packId, @Field("num") String num,
                                    @Field("paytype") String paytype, @Field("channel") String channel);

    /**
     * Paging values are strings, for example page "1" with limit "20". No token field is sent
     * here, so the only token in the request is the header from MyInterceptor.
     */
    @FormUrlEncoded
    @POST("api/getOrderList")
    Observable<OrderListBean> getOrderList(@Field("page") String page, @Field("limit") String limit);

    //------------------------------ 配置 ------------------------------
    @FormUrlEncoded
    @POST("api/getConfig")
    Observable<ConfigBean> getConfig(@Field("name") String name);

    /**
     * Form-encoded with platform and channel; the reply is parsed into AdOpenBean.
     */
    @FormUrlEncoded
    @POST("api/getAdOpen")
    Observable<AdOpenBean> getAdOpen(@Field("platform") String platform, @Field("channel") String channel);

    /**
     * Takes the same platform field as getAdOpen but no channel; the reply is parsed into
     * BannerBean.
     */
    @FormUrlEncoded
    @POST("api/getBanner")
    Observable<BannerBean> getBanner(@Field("platform") String platform);

    @POST("api/getStartImage")
    Observable<BannerBean> getStartImage();

    /**
     * Sends only the channel field; the reply is parsed into UpDataBean.
     */
    @FormUrlEncoded
    @POST("api/checkVersion")
    Observable<UpDataBean> checkVersion(@Field("channel") String channel);

    //转换服务器地址
    @POST("api/getServiceAddress")
    Observable<ServiceAddressBean> getServiceAddress();

    //已转换文件数 today为1时只算今天
    @FormUrlEncoded
    @POST("api/getCount")
    Observable<FileCountBean> getCount(@Field("imei") String imei, @Field("status") String status,
                                       @Field("free") String free, @Field("today") String today);

    //------------------------------ 文件记录 ------------------------------
    @FormUrlEncoded
    @POST("api/createFileRecord")
    Observable<BaseSocketBean> createFileRecord(@Field("file_key") String fileKey, @Field("file_name") String fileName,
                                                @Field("server") String server, @Field("handle_type") String handleType,
                                                @Field("file_size") String fileSize, @Field("channel") String channel,
                                                @Field("imei") String imei);

    //status: 2 失败 3 成功
    @FormUrlEncoded
    @POST("api/upFileRecord")
    Observable<BaseSocketBean> upFileRecord(@Field("file_key") String fileKey, @Field("status") String status);

    /**
     * Keyed by the same file_key that createFileRecord registers and upFileRecord, setRead, reName
     * and checkJieGuo also take; the reply is parsed into DownFileInForBean.
     */
    @FormUrlEncoded
    @POST("api/getDownFile")
    Observable<DownFileInForBean> getDownFile(@Field("file_key") String fileKey);

    /**
     * Takes only file_key and returns the generic BaseSocketBean.
     */
    @FormUrlEncoded
    @POST("api/setRead")
    Observable<BaseSocketBean> setRead(@Field("file_key") String fileKey);

    /**
     * Sends file_key and new_name; the reply type is ReNameBean rather than the generic
     * BaseSocketBean that the other record calls use.
     */
    @FormUrlEncoded
    @POST("api/reName")
    Observable<ReNameBean> reName(@Field("file_key") String fileKey, @Field("new_name") String newName);

    //ids 逗号分隔
    @FormUrlEncoded
    @POST("api/delFile")
    Observable<BaseSocketBean> delFile(@Field("ids") String ids);

    //文件库列表
    @FormUrlEncoded
    @POST("api/getFilesList")
    Observable<FilesListBean> getFilesList(@Field("imei") String imei, @Field("page") String page, @Field("limit") String limit);

    //------------------------------ 转换服务器 ------------------------------
    //上传文件 url = 转换服务器地址 + 路径
    @POST
    Observable<UpFilesBean> upFile2(@Body MultipartBody body, @Url String url, @Header("Referer") String referer);

    //查询转换结果 url = 转换服务器地址 + "/pollings"
    @FormUrlEncoded
    @POST
    Observable<CheckFileResultBean> checkJieGuo(@Url String url, @Field("file_key") String fileKey, @Field("handle_type") String handleType);
}
