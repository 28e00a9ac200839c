/*
 * These tests run the VIP purchase, WeChat login and pay callbacks, order list, profile, phone
 * binding, account cancellation, feedback and the small info screens against the test server.
 * setUp installs the HTTP client and WeChat API the way the start screen does and resets the
 * static VIP flags that several tests change. signIn logs in through the real API and stores the
 * token in the App and in preferences, as the screens expect. fromWeChat delivers a WeChat
 * response through the SDK's message channel and opens the activity it starts. Each test signs in
 * with its own phone number, which keeps per-user counts such as orders apart, because the
 * server's state stays across tests.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.request.MyInterceptor;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXEntryActivity;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import server.TestServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VIP purchase, WeChat callbacks, orders, profile, phone binding, cancellation, feedback and the small screens. */
public class VipAccountTest extends AppTest {
    /**
     * Controllers of every screen opened in a test, destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private App app;
    private String userId;

    /**
     * Runs before each test so that isVip and Viplimit, which are static and changed by the
     * purchase tests, start from the same values.
     */
    @Before
    public void setUp() {
        app = App.getApp();
        // as StartPageActivity sets them up
        app.setClient(new OkHttpClient.Builder().addInterceptor(new MyInterceptor()).build());
        app.setMsgApi(WXAPIFactory.createWXAPI(app, null));
        App.isVip = "0";
        // The first test checks that loading the plans leaves this value at 100.
        App.Viplimit = 100;
    }

    @After
    public void tearDown() {
        // Destroys every opened screen, so none of them can still handle events in the next test.
        for (ActivityController<?> c : opened) c.destroy();
    }

    /**
     * Builds the activity and runs it through setup() up to the resumed state, and records it for
     * teardown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    /** Signs in through the API (phone code, or a WeChat code when mobile is null) and keeps the token as BaseActivity does. */
    private MyBean.Data signIn(String mobile) {
        // On the phone path, a "register" code is requested and then read back from the test
        // server rather than from an SMS.
        MyApi api = ApiManage.getApi();
        LoginBean login;
        if (mobile != null) {
            api.getCode(mobile, "register").blockingFirst();
            login = api.getLoginInfor(mobile, TestServer.smsCode(mobile, "register"), app.getAppChannel()).blockingFirst();
        } else {
            // A new code from nanoTime on each call, so no two WeChat sign-ins share a code.
            login = api.getWxLoginInfor("wx" + System.nanoTime(), "wechat", app.getAppChannel()).blockingFirst();
        }
        // The token and user id go both to the App and to the "token" and "userid" preferences,
        // the two places the screens read them from.
        String token = login.getData().getUserInfo().getToken();
        userId = login.getData().getUserInfo().getUser_id();
        app.setToken(token);
        app.setUserId(userId);
        SPUtils.getInstance().put("token", token);
        SPUtils.getInstance().put("userid", userId);
        // Returns the profile the server reports for the new token.
        return api.getMy(token).blockingFirst().getData();
    }

    /** The extras MyFragment sends to the profile and order screens. */
    private Intent withProfile(Intent intent, MyBean.Data me) {
        // The VIP fields are fixed to the non-member values whatever the profile says.
        return intent.putExtra("name", me.getNickname()).putExtra("isVip", me.getIsvip()).putExtra("vipTime", "")
                .putExtra("vipTimeText", "您尚不是会员").putExtra("head", me.getAvatar()).putExtra("phone", me.getMobile());
    }

    /** WeChat's answer as its app delivers it: the SDK's message channel with the response bundle. */
    private Activity fromWeChat(Class<? extends Activity> target, BaseResp resp) {
        // The response is written into a bundle the way the SDK serialises it.
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The token key marks the bundle as a WeChat message.
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = target.getName();
        args.bundle = b;
        // send starts the target activity; the started intent is then read from the application's
        // shadow and used to open that activity.
        assertTrue(MMessageActV2.send(app, args));
        return open(target, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Waits until the adapter has exactly count items and at least one row is laid out, so
     * getChildAt(0) returns a row.
     */
    private static RecyclerView listed(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        waitUntil("list of " + count, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0);
        return rv;
    }

    private OpenVipActivity vipScreen() {
        OpenVipActivity vip = open(OpenVipActivity.class, intent(OpenVipActivity.class));
        // The server offers three plans.
        listed(vip, R.id.activity_open_vip_rv, 3);
        return vip;
    }

    @Test
    public void vipScreenShowsTheServersPlansAndLeavesTheMembersLimitAlone() {
        OpenVipActivity vip = vipScreen();
        RecyclerView rv = vip.findViewById(R.id.activity_open_vip_rv);
        assertEquals("周会员", text(rv.getChildAt(0), R.id.item_buy_pack_list_title));
        // the recommended plan (年会员) is preselected
        assertEquals("99.00", text(vip, R.id.activity_open_vip_buy_allmoney));
        // Pack id 12 is the preselected yearly plan at 99.00; the order test buys the same id and
        // sees 年会员 at ￥99.00.
        assertEquals("12", vip.getPackId());
        assertEquals(100, App.Viplimit);
    }

    @Test
    public void buyingSignedOutAsksForLoginAndAWeChatLoginContinuesThePurchase() {
        // An empty token means signed out, which makes the buy button ask for a login.
        app.setToken("");
        OpenVipActivity vip = vipScreen();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // The dialog is identified as the login dialog by its WeChat login button.
        assertNotNull(login.findViewById(R.id.dialog_login_weixinlogin));

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        denied.state = "ufile_wx_login";
        // A cancelled WeChat login finishes the callback screen at once and leaves the token
        // empty.
        assertTrue(fromWeChat(WXEntryActivity.class, denied).isFinishing());
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getToken());

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx" + System.nanoTime();
        ok.state = "ufile_wx_login";
        // A successful login response carries a fresh code, so the server creates a new user.
        assertTrue(fromWeChat(WXEntryActivity.class, ok).isFinishing());
        // signed in (by whichever screen handles the event first), the order is placed and WeChat pay is tried (no WeChat here)
        toast("该设备没有安装微信!");
        assertFalse(app.getToken().isEmpty());
        // Exactly one order is recorded for the user who has just signed in.
        assertEquals(1, TestServer.orders(app.getUserId_2()));
    }

    @Test
    public void alipaysUnpaidAnswerLeavesTheUserUnpaidAndAPaidAnswerGrantsVip() {
        signIn("13900000001");
        OpenVipActivity vip = vipScreen();
        vip.findViewById(R.id.activity_open_vip_alipay).performClick();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        // With no answer set on PayTask, the pay call ends in 6001, so the user stays unpaid and
        // the VIP screen stays open.
        toast("支付失败6001/用户中途取消");
        assertEquals("0", App.isVip);
        assertFalse(vip.isFinishing());

        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // The next pay call answers 9000, which counts as paid.
        PayTask.setNextResult(paid);
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        waitUntil("success", vip::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", App.isVip);
        // Two orders: each buy click placed one, including the unpaid attempt.
        assertEquals(2, TestServer.orders(userId));
    }

    @Test
    public void weChatPayAnswersReachTheVipScreen() {
        signIn("13900000002");
        OpenVipActivity vip = vipScreen();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled WeChat payment finishes the callback screen, shows a toast and keeps the VIP
        // screen open.
        assertTrue(fromWeChat(WXPayEntryActivity.class, cancelled).isFinishing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        fromWeChat(WXPayEntryActivity.class, paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", App.isVip);
        // A successful payment sets VIP and closes the VIP screen that is still open.
        assertTrue(vip.isFinishing());
    }

    @Test
    public void orderListShowsTheUsersOrders() {
        MyBean.Data me = signIn("13900000003");
        // An order for pack 12 is placed directly through the API, so the list has exactly one
        // row.
        ApiManage.getApi().buyPack("12", "1", "alipay", app.getAppChannel()).blockingFirst();
        OrderRecordActivity orders = open(OrderRecordActivity.class, withProfile(intent(OrderRecordActivity.class), me));
        View row = listed(orders, R.id.activity_order_record_rv, 1).getChildAt(0);
        assertEquals("年会员", text(row, R.id.item_order_record_name));
        assertEquals("￥99.00", text(row, R.id.item_order_record_money));
        // The header shows the nickname passed in the extras.
        assertEquals(me.getNickname(), text(orders, R.id.activity_order_record_id));
    }

    @Test
    public void orderListOfflineSaysServiceError() {
        MyBean.Data me = signIn("13900000008");
        // The network goes down after sign-in, so only the order list request fails.
        offline();
        open(OrderRecordActivity.class, withProfile(intent(OrderRecordActivity.class), me));
        toast("服务异常!");
    }

    @Test
    public void bindPhoneWithACodeFromTheServer() {
        // A WeChat sign-in has no phone number, so the profile offers 绑定手机.
        MyBean.Data me = signIn(null);
        PersonalInforActivity profile = open(PersonalInforActivity.class, withProfile(intent(PersonalInforActivity.class), me));
        assertEquals("绑定手机", text(profile, R.id.activity_personal_infor_phone_text));
        profile.findViewById(R.id.activity_personal_infor_phone).performClick();
        // The intent the profile started for a result opens the bind screen and is later used to
        // deliver the result back.
        Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
        BindPhoneActivity bind = open(BindPhoneActivity.class, asked);
        ((EditText) bind.findViewById(R.id.activity_bind_phone_phone)).setText("13900000005");
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        // Waits until the server has issued a "bind" code for the number, then types that code.
        waitUntil("sms code", () -> TestServer.smsCode("13900000005", "bind") != null);
        ((EditText) bind.findViewById(R.id.activity_bind_phone_code)).setText(TestServer.smsCode("13900000005", "bind"));
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        waitUntil("bound", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The bind screen's result is handed back to the profile by hand, as the framework would.
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("13900000005", text(profile, R.id.activity_personal_infor_phone_text));
        // The server now also reports the bound number.
        assertEquals("13900000005", ApiManage.getApi().getMy(app.getToken()).blockingFirst().getData().getMobile());
    }

    @Test
    public void accountCancellationEndsSignedOut() {
        MyBean.Data me = signIn("13900000006");
        // The token is kept so that the server's rejection of it can be checked after
        // cancellation.
        String token = app.getToken();
        PersonalInforActivity profile = open(PersonalInforActivity.class, withProfile(intent(PersonalInforActivity.class), me));
        assertEquals(me.getNickname(), text(profile, R.id.activity_personal_infor_id));
        assertEquals(userId, text(profile, R.id.activity_personal_infor_uid_text));
        assertEquals("13900000006", text(profile, R.id.activity_personal_infor_phone_text));
        assertEquals("开通会员", text(profile, R.id.activity_personal_infor_openvip));
        profile.findViewById(R.id.activity_personal_infor_zhuxiao).performClick();
        LogOutActivity confirm = open(LogOutActivity.class, shadowOf(profile).getNextStartedActivity());
        confirm.findViewById(R.id.activity_logout_ok).performClick();
        // With the two conditions unchecked, the confirm button only shows a toast.
        assertEquals("请先确认上述条件是否满足", ShadowToast.getTextOfLatestToast());
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck2)).setChecked(true);
        confirm.findViewById(R.id.activity_logout_ok).performClick();
        LogOutSuccessActivity reasons = open(LogOutSuccessActivity.class, shadowOf(confirm).getNextStartedActivity());
        // Five reasons are listed; the third is chosen, and the server logs its text with the user
        // id.
        listed(reasons, R.id.activity_logout_success_rv, 5).getChildAt(2).performClick();
        reasons.findViewById(R.id.activity_logout_success_tijiao).performClick();
        // The logout button becomes visible only after the server accepts the cancellation.
        waitUntil("cancelled", () -> reasons.findViewById(R.id.activity_logout_success_logout).getVisibility() == View.VISIBLE);
        assertTrue(TestServer.logged("logOff " + userId + " 不经常使用"));
        // Leaving the result screen closes it and the profile, clears the token everywhere, and
        // the old token now gets 401.
        reasons.onBackPressed();
        assertTrue(reasons.isFinishing());
        assertTrue(profile.isFinishing());
        assertEquals("", app.getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals(401, ApiManage.getApi().getMy(token).blockingFirst().getCode());
    }

    /** Taps the add tile and answers the picker with a small PNG. */
    void pickImage(FeedBackActivity feedback) throws Exception {
        // The only tile shown before an image is picked opens the image picker.
        listed(feedback, R.id.factivity_feed_back_rv, 1).getChildAt(0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        File png = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40×40 bitmap written as PNG into the cache gives the picker result a real file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is delivered with a file Uri to the PNG.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void feedbackIsSentWithAContactAndOneImageAndRefusedWithoutText() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class, intent(FeedBackActivity.class));
        // The count is taken first because the server keeps feedback from earlier tests.
        int before = TestServer.feedbacks().size();
        feedback.findViewById(R.id.factivity_feed_back_ok).performClick();
        assertEquals("请输入要反馈的问题!", ShadowToast.getTextOfLatestToast());

        pickImage(feedback);
        // After the pick, the list grows from one tile to two.
        listed(feedback, R.id.factivity_feed_back_rv, 2);

        ((EditText) feedback.findViewById(R.id.factivity_feed_back_phone)).setText("13900000007");
        // blank text passes the screen's check but the server refuses it; the retry must not resend the first upload
        ((EditText) feedback.findViewById(R.id.activity_feed_back_wenti)).setText("  ");
        feedback.findViewById(R.id.factivity_feed_back_ok).performClick();
        // The server refuses the blank text with this message.
        toast("请填写问题和联系方式");
        ((EditText) feedback.findViewById(R.id.activity_feed_back_wenti)).setText("转换后的Word打不开");
        feedback.findViewById(R.id.factivity_feed_back_ok).performClick();
        waitUntil("sent", feedback::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> all = TestServer.feedbacks();
        // Only one new feedback record: the first attempt stored none.
        assertEquals(before + 1, all.size());
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals("13900000007", sent.get("contact"));
        assertEquals("phone", sent.get("type"));
        String images = (String) sent.get("images");
        // No comma means exactly one image path was sent, ending in the picked file's name.
        assertFalse(images, images.contains(","));
        assertTrue(images, images.endsWith("shot.png"));
    }

    @Test
    public void offlineVipFeedbackAndCancellationSayServiceError() throws Exception {
        signIn("13900000009");
        OpenVipActivity vip = vipScreen();
        // The network goes down after the plans have loaded, so only the order request fails.
        offline();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();   // the order
        toast("服务异常!");
        // Toasts are cleared before each step so that each check sees only that step's toast.
        ShadowToast.reset();
        open(OpenVipActivity.class, intent(OpenVipActivity.class));   // the plans
        toast("服务异常!");

        FeedBackActivity feedback = open(FeedBackActivity.class, intent(FeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.activity_feed_back_wenti)).setText("打不开");
        ((EditText) feedback.findViewById(R.id.factivity_feed_back_phone)).setText("13900000009");
        ShadowToast.reset();
        feedback.findViewById(R.id.factivity_feed_back_ok).performClick();   // the text alone
        toast("服务异常!");
        pickImage(feedback);
        ShadowToast.reset();
        // With an image attached, the failure comes from the upload instead of the text-only send.
        feedback.findViewById(R.id.factivity_feed_back_ok).performClick();   // the image upload
        toast("服务异常!");
        // A failed send keeps the feedback screen open for another try.
        assertFalse(feedback.isFinishing());

        LogOutSuccessActivity reasons = open(LogOutSuccessActivity.class, intent(LogOutSuccessActivity.class));
        listed(reasons, R.id.activity_logout_success_rv, 5).getChildAt(2).performClick();
        ShadowToast.reset();
        reasons.findViewById(R.id.activity_logout_success_tijiao).performClick();
        toast("服务异常!");
        // A failed cancellation keeps the logout button hidden.
        assertEquals(View.GONE, reasons.findViewById(R.id.activity_logout_success_logout).getVisibility());
    }

    @Test
    public void aboutFaqShareAndWebScreensOpen() {
        AboutActivity about = open(AboutActivity.class, intent(AboutActivity.class));
        // The version text comes from the app's version name.
        assertEquals("版本号：1.0.0", text(about, R.id.activity_about_version));
        about.findViewById(R.id.activity_about_zhengce).performClick();
        assertEquals("隐私政策", shadowOf(about).getNextStartedActivity().getStringExtra("title"));

        IssueActivity faq = open(IssueActivity.class, intent(IssueActivity.class));
        assertTrue(text(faq, R.id.activity_issue_content).startsWith("1. 转换后的文件在哪里？"));

        TuiJianActivity share = open(TuiJianActivity.class, intent(TuiJianActivity.class));
        share.findViewById(R.id.activity_tui_jian_share).performClick();
        // The share button starts a chooser that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("转转大师"));

        // The URL is built from the base_url resource, so the web screen must load exactly this
        // string.
        String url = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "static/banner1.png";
        WebViewActivity web = open(WebViewActivity.class, intent(WebViewActivity.class).putExtra("url", url));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_web_view_webview)).getLastLoadedUrl());

        CustomerServiceActivity service = open(CustomerServiceActivity.class, intent(CustomerServiceActivity.class));
        service.findViewById(R.id.activity_customer_service_feedback).performClick();
        // The customer service screen's feedback entry opens the feedback screen.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }
}
