/*
 * Robolectric tests that drive the main screen and the screens it starts, using ScreenTest's
 * helpers. Each test reaches MainActivity through startToMain or the launcher, clicks views, and
 * then checks outcomes: next() collects the intents each click starts, dialog() returns the latest
 * dialog, and toast checks messages. Server answers come from TestServer. Some tests swap App's
 * OkHttpClient for interceptors that hold back, fake or cut off requests. Static App fields that a
 * test changes, such as vip_type or isSuperPack, are put back in finally blocks because statics
 * outlive the test. Native graphics mode makes Bitmap drawing and JPEG encoding run real code,
 * which the image-compress test needs.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.blankj.utilcode.util.SPUtils;
import com.google.common.util.concurrent.Uninterruptibles;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends ScreenTest {
    /**
     * Reports the visibility of the first attached fragment of that type. If none is attached yet
     * the answer is false, so an assertFalse also passes for a tab never opened.
     */
    static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return !f.isHidden();
        return false;
    }

    /**
     * The click's fragment transaction is committed asynchronously, so draining the main looper
     * here makes it run before the caller checks shown().
     */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsSwitchAndBackAsksBeforeLeaving() throws Exception {
        MainActivity main = startToMain();
        assertTrue(shown(main, HomePageFragment.class));
        tab(main, R.id.main_files);
        assertTrue(shown(main, FilesFragment.class));
        assertFalse(shown(main, HomePageFragment.class));
        tab(main, R.id.main_my);
        assertTrue(shown(main, MyFragment.class));
        assertFalse(shown(main, FilesFragment.class));
        tab(main, R.id.main_shouye);
        assertTrue(shown(main, HomePageFragment.class));
        assertFalse(shown(main, MyFragment.class));

        // The first press must only warn and keep the screen open. The second press, made right
        // after it, must finish the screen.
        main.onBackPressed();
        assertEquals("再按一次退出软件!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // opened on the files tab (as the result screen does): the bar says so, and 首页 goes back home
        MainActivity files = open(new Intent(app(), MainActivity.class).putExtra("isFlies", true));
        assertTrue(shown(files, FilesFragment.class));
        // This checks that the bottom bar follows the isFlies extra as well as the visible
        // fragment.
        assertTrue(((RadioButton) files.findViewById(R.id.main_files)).isChecked());
        tab(files, R.id.main_shouye);
        assertTrue(shown(files, HomePageFragment.class));
    }

    @Test
    public void leavingTheMainScreenDropsTheHomeAndMyTabsRequests() throws Exception {
        SPUtils.getInstance().put("token", TestServer.login()[0]);   // logged in: the my tab asks for the profile too
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        // Only the intent is kept here, not opened, so the main screen can be built later under
        // the blocking client set up next.
        Intent toMain = next(open(launcher()), "the main screen");
        // the server answers once the screen is gone: the banner, profile and version answers arrive after it
        CountDownLatch gone = new CountDownLatch(1);
        // Every request waits in the interceptor on the latch for up to 30 seconds, so no answer
        // can reach the screen before destroy has run. awaitUninterruptibly keeps an interrupt on
        // the network thread from ending that wait early.
        App.getApp().setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Uninterruptibles.awaitUninterruptibly(gone, 30, TimeUnit.SECONDS);
            return chain.proceed(chain.request());
        }).build());
        // The screen is built directly instead of through open(), so this test owns its lifecycle
        // and ScreenTest's cleanup never sees this controller.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // Opening the my tab means the profile request is also pending when the screen is
        // destroyed.
        tab(c.get(), R.id.main_my);
        c.pause().stop().destroy();
        gone.countDown();
        // The network threads get a second to deliver, then the main looper is drained so the
        // callbacks they posted run against the destroyed screen. The test passes only if none of
        // them throws.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myTabPassesACountMembersTextAndSurvivesFailedProfileAndVersionRequests() throws Exception {
        // A member with five VIP times left. The only quoted "100" in this text is file_maxsize,
        // which is the value the later replace corrupts.
        String member = "{\"code\":1,\"data\":{\"isvip\":\"1\",\"vip_type\":\"2\",\"vip_times\":\"5\",\"free_times\":\"3\","
                + "\"nickname\":\"会员\",\"avatar\":\"\",\"mobile\":\"\",\"user_id\":\"1\",\"vip\":{\"exptime\":\"0\",\"package_id\":\"12\","
                + "\"package_auth\":{\"file_maxsize\":\"100\",\"file_limit_num\":\"0\",\"have_watermark\":\"0\",\"table_merge\":\"0\",\"batch_process\":\"0\"}}}}";
        // A one-element array lets the interceptor lambda read whatever the test stores later,
        // since a captured local cannot be reassigned.
        String[] profile = {member};
        SPUtils.getInstance().put("token", TestServer.login()[0]);
        MainActivity main = startToMain();
        // Requests whose path ends in /getMy get the current fake profile without reaching the
        // server, and all other requests go through unchanged.
        App.getApp().setClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.request().url().encodedPath().endsWith("/getMy")
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), profile[0])).build()
                : chain.proceed(chain.request())).build());
        try {
            tab(main, R.id.main_my);
            // The view shows plain text, while the extra sent to the profile screen keeps the font
            // markup, as the next assertion checks.
            waitUntil("the member's times", () -> text(main, R.id.fragment_my_time).equals("会员：剩余5次"));
            main.findViewById(R.id.fragment_my_head).performClick();
            assertEquals("会员：<font color=\"#FB4F4B\">剩余5次</font>", next(main, "the profile").getStringExtra("vipTimeText"));

            profile[0] = member.replace("\"100\"", "\"100MB\"");   // a limit that is no number
            // Leaving the my tab and coming back makes it ask for the profile again, this time
            // getting the broken limit.
            tab(main, R.id.main_shouye);
            tab(main, R.id.main_my);
            toast("获取我的信息失败!");
            // The toast is cleared so that the next failure must raise its own toast.
            ShadowToast.reset();
            // The same refresh with no network at all must end in the same failure toast.
            offline();
            tab(main, R.id.main_shouye);
            tab(main, R.id.main_my);
            toast("获取我的信息失败!");
        } finally {
            // App holds these values as statics, so the member values set above would otherwise
            // carry into later tests in the same process.
            App.vip_type = App.vip_times = "0";
            App.vipTimeText = "您尚不是会员";
        }
    }

    @Test
    public void homeShowsTheServersBannerAndToolsAndMenuOpenTheirScreens() throws Exception {
        MainActivity main = startToMain();
        // The banner view wraps a ViewPager as its first child. Waiting for a count of 2 means the
        // server's items have arrived before the banner is clicked.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_home_banner)).getChildAt(0);
        waitUntil("the server's banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Each row holds a view id, the expected screen, the expected type extra and the expected
        // title extra. A null expects the extra to be absent, because getStringExtra then returns
        // null. The title also serves as next()'s wait label.
        Object[][] tools = {
                {R.id.fragment_home_pdfchaifen, FileListActivity.class, "pdfsplit", "PDF拆分"},
                {R.id.fragment_home_pdftoword, FileListActivity.class, "pdftoword", "PDF转Word"},
                {R.id.fragment_home_cadbanben, FileListActivity.class, "cadversion", "CAD版本转换"},
                {R.id.fragment_home_pdfhebing, PdfMergeActivity.class, "pdfmerge", "PDF合并"},
                {R.id.fragment_home_imagetopdf, ImageToPdfActivity.class, null, null},
                {R.id.fragment_home_daoru, InToFileActivity.class, null, null}};
        for (Object[] t : tools) {
            main.findViewById((Integer) t[0]).performClick();
            Intent i = next(main, (String) t[3]);
            assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
            assertEquals(t[2], i.getStringExtra("type"));
            assertEquals(t[3], i.getStringExtra("title"));
        }
        // Clicking the first banner page must open the VIP purchase screen.
        pager.getChildAt(0).performClick();
        assertEquals(OpenVipActivity.class.getName(), next(main, "the VIP page").getComponent().getClassName());

        tab(main, R.id.main_my);
        Object[][] menu = {{R.id.fragment_my_guanyu, AboutActivity.class}, {R.id.fragment_my_fenxiang, TuiJianActivity.class},
                {R.id.fragment_my_kefu, CustomerServiceActivity.class}, {R.id.fragment_my_fankui, FeedBackActivity.class},
                {R.id.fragment_my_wenti, IssueActivity.class}};
        for (Object[] m : menu) {
            main.findViewById((Integer) m[0]).performClick();
            assertEquals(((Class<?>) m[1]).getName(), next(main, m[1].toString()).getComponent().getClassName());
        }
        main.findViewById(R.id.fragment_my_dingdan).performClick();   // orders need a login
        // No screen is started here. Instead the login sheet appears, recognised by its
        // phone-login button.
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.dialog_login_phonelogin) != null);
    }

    @Test
    public void loginBySmsCodeRefusesAWrongCode() throws Exception {
        MainActivity main = startToMain();
        tab(main, R.id.main_my);
        main.findViewById(R.id.fragment_my_head_layout).performClick();
        Dialog sheet = dialog();
        sheet.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((CheckBox) sheet.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.dialog_login_phonelogin_phone)).setText("23812345678");
        sheet.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        toast("请输入正确的手机号!");
        assertEquals("发送验证码", text(sheet, R.id.dialog_login_phonelogin_getcode));
        assertNull(TestServer.smsCode("23812345678", "register"));
        String mobile = "13800138006";
        ((EditText) sheet.findViewById(R.id.dialog_login_phonelogin_phone)).setText(mobile);
        sheet.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        toast("验证码已发送");
        String code = TestServer.smsCode(mobile, "register");

        EditText codeField = sheet.findViewById(R.id.dialog_login_phonelogin_code_text);
        // The entered code is sure to differ from the real one: 111111 when the server chose
        // 000000, otherwise 000000.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        sheet.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        toast("验证码错误或已过期");
        // A wrong code leaves the token empty and the sheet open, so the same field can be
        // retried.
        assertEquals("", App.getApp().getToken());
        assertTrue(sheet.isShowing());

        codeField.setText(code);
        sheet.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        toast("登录成功!");
        assertFalse(sheet.isShowing());
        assertNotEquals("", App.getApp().getToken());
        // The token is also stored through SPUtils, which is where a later start reads it from.
        assertEquals(App.getApp().getToken(), SPUtils.getInstance().getString("token"));
        assertTrue(text(main, R.id.fragment_my_name).startsWith("用户"));
        assertEquals("您尚不是会员", text(main, R.id.fragment_my_time));
        assertEquals("开通会员", text(main, R.id.fragment_my_vip));

        // a later start (the process gone, the token saved) restores the login, the config's limits with it
        String token = App.getApp().getToken();
        // Only in-memory state is cleared. The limits are zeroed so that the wait below can only
        // succeed once the config has been fetched again.
        App.getApp().setToken("");
        App.name = "";
        App.userlimit = App.youkelimit = 0;
        startToMain();
        waitUntil("the restored login", () -> App.name.startsWith("用户"));
        assertEquals(token, App.getApp().getToken());
        // Both limits were zeroed above, so reaching 20 and 10 proves the config was fetched on
        // this start.
        waitUntil("the config", () -> App.userlimit == 20 && App.youkelimit == 10);
        // a saved token the server no longer knows is dropped
        SPUtils.getInstance().put("token", "expired");
        // The in-memory token is emptied, so the stored "expired" value is the one this start
        // checks with the server.
        App.getApp().setToken("");
        startToMain();
        waitUntil("the stale login dropped", () -> "".equals(SPUtils.getInstance().getString("token")));
        assertEquals("", App.getApp().getToken());
    }

    @Test
    public void weChatLoginThroughItsCallbackThenLogout() throws Exception {
        MainActivity main = startToMain();
        tab(main, R.id.main_my);
        main.findViewById(R.id.fragment_my_head).performClick();
        Dialog sheet = dialog();
        ((CheckBox) sheet.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        // No WeChat client is installed under Robolectric, so the button only toasts. The login is
        // then driven by posting the callback's event directly.
        sheet.findViewById(R.id.dialog_login_weixinlogin).performClick();
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());

        // what WXEntryActivity posts once WeChat answers the sign-in with a code
        EventBus.getDefault().post(new WXLoginEvent("wx-" + System.nanoTime()));
        toast("登录成功!");
        String token = App.getApp().getToken();
        assertNotEquals("", token);
        assertTrue(text(main, R.id.fragment_my_name).startsWith("用户"));

        // paid for the super package with no phone on the account: asked to bind one
        App.isSuperPack = true;
        try {
            EventBus.getDefault().post(new MainEvent("updata", "299.00", "wechat", "13", "超级会员", 1));
            // Half a second of looper time is allowed to pass, so delayed tasks posted while the
            // event is handled, such as showing the bind dialog, get to run.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        } finally {
            App.isSuperPack = false;
        }
        Dialog bind = dialog();
        String mobile = "13900139006";
        ((EditText) bind.findViewById(R.id.dialog_bind_phone_phone)).setText(mobile);
        bind.findViewById(R.id.dialog_bind_phone_getcode).performClick();
        // The code is sent in the background, so the test polls the server until it holds a code
        // for this number under the bind purpose.
        waitUntil("the SMS code", () -> TestServer.smsCode(mobile, "bind") != null);
        ((EditText) bind.findViewById(R.id.dialog_bind_phone_code)).setText(TestServer.smsCode(mobile, "bind"));
        bind.findViewById(R.id.dialog_bind_phone_ok).performClick();
        toast("绑定成功!");
        // App.mobile is a static set by the bind. ScreenTest's freshInstall resets it before each
        // test.
        assertEquals(mobile, App.mobile);
        assertFalse(bind.isShowing());

        main.findViewById(R.id.fragment_my_head_layout).performClick();
        Intent profile = next(main, "the profile");
        assertEquals(PersonalInforActivity.class.getName(), profile.getComponent().getClassName());
        PersonalInforActivity personal = open(profile);
        // Logging out from the profile screen must clear the token in memory and in storage, and
        // reset the my tab's texts on the main screen, which stays open.
        personal.findViewById(R.id.activity_personal_infor_exit).performClick();
        assertTrue(personal.isFinishing());
        assertEquals("", App.getApp().getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals("立即登录", text(main, R.id.fragment_my_name));
        assertEquals("登录后畅享更多功能", text(main, R.id.fragment_my_time));
    }

    @Test
    public void offlineStartKeepsTheSavedLoginSaysTheBannerFailedAndLoadsConfigAndPackagesOnceBackOnline() throws Exception {
        String token = TestServer.login()[0];
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        Intent toMain = next(open(launcher()), "the main screen");
        SPUtils.getInstance().put("token", token);
        App.getApp().setToken("");
        // Limits and WeekPrice are zeroed so the final wait can only pass on fresh answers.
        App.userlimit = App.youkelimit = 0;
        App.WeekPrice = "";
        // The working client is kept so it can be put back once the offline phase is over.
        OkHttpClient online = App.getApp().getClient();
        offline();
        open(toMain);
        // A fixed second of real time passes so the failed requests have all returned before the
        // checks below.
        long until = System.currentTimeMillis() + 1000;
        waitUntil("the failed requests", () -> System.currentTimeMillis() > until);
        toast("服务异常!"); // the home banner, asked for when there is no ad
        // A network failure must not count as a rejected token: the saved login stays in memory
        // and in storage.
        assertEquals(token, App.getApp().getToken());
        assertEquals(token, SPUtils.getInstance().getString("token"));
        // the config and the packages are asked for again 10 seconds later
        App.getApp().setClient(online);
        // The real client is restored first, then the main looper clock moves 10 seconds ahead so
        // the scheduled retry runs and succeeds. WeekPrice shows that the package list loaded as
        // well.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil("the config and packages", () -> App.userlimit == 20 && App.youkelimit == 10 && "19.90".equals(App.WeekPrice));
    }

    @Test
    public void imageCompressFromTheHomeTabPicksConvertsAndShowsTheResult() throws Exception {
        MainActivity main = startToMain();
        main.findViewById(R.id.fragment_home_imagecompress).performClick();
        dialog().findViewById(R.id.dialog_image_select_xiangce).performClick();
        Intent pick = next(main, "the gallery");
        // The album choice must start a generic content picker, whose result is faked below.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 400x300 solid-colour JPEG written to the cache is what the gallery hands back.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // receiveResult delivers the result to the screen as if the picker had returned this file
        // URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent tool = next(main, "the compress screen");
        assertEquals(PdfCompressActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("imagecompress", tool.getStringExtra("type"));
        PdfCompressActivity compress = open(tool);
        // Starting the compression is expected to lead to the result screen, with the output path
        // in its extras.
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();

        Intent result = next(compress, "the converted file");
        assertEquals(ConvertSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("图片压缩", result.getStringExtra("title"));
        // The output file must exist and be non-empty.
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
        // The compress screen finishes itself once it has handed off to the result screen.
        assertTrue(compress.isFinishing());
    }

    @Test
    public void updateCheckAgainstTheServersVersion() throws Exception {
        MainActivity main = startToMain();
        tab(main, R.id.main_my);
        main.findViewById(R.id.fragment_updata).performClick();
        // With nothing published, the check must report the installed version as the latest.
        toast("当前已经是最新版本!");

        File apk = new File(app().getCacheDir(), "release.apk");
        try (OutputStream out = new FileOutputStream(apk)) {
            // 300000 zero bytes serve as the APK. Only the downloaded length is compared later.
            out.write(new byte[300000]);
        }
        // Version 2 is published with this file. withdraw in the finally block removes it, so
        // later tests see no update.
        TestServer.publish(2, apk);
        try {
            tab(main, R.id.main_shouye);
            // Coming back to the my tab repeats the version request, which now finds version 2 and
            // shows the hint.
            tab(main, R.id.main_my);
            waitUntil("the new-version hint", () -> main.findViewById(R.id.fragment_updata_hint2).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.fragment_updata).performClick();
            waitUntil("the update dialog", () -> dialog().findViewById(R.id.dialog_updata_version) != null);
            Dialog update = dialog();
            assertEquals("V2.0.0", text(update, R.id.dialog_updata_version));
            // Robolectric runs no bound service by itself: hand FileDownloader its own download service
            Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), service),
                    Robolectric.setupService(service).onBind(new Intent(app(), service)));
            // Package installs are allowed so the app can go on to start the installer once the
            // file is downloaded.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            ShadowStatFs.registerStats(App.APK_DOWN_PATH, 1000, 1000, 1000);   // free space to download into
            update.findViewById(R.id.dialog_updata_ok).performClick();
            // FileDownloader hands its progress to the main thread some milliseconds apart: let that time pass
            waitUntil("the installer", () -> {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return shadowOf(app()).peekNextStartedActivity() != null;
            });
            // The installer intent must view the APK MIME type, and the downloaded copy under
            // APK_DOWN_PATH must have the published file's length.
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.length(), new File(App.APK_DOWN_PATH + "zzds2.apk").length());
        } finally {
            TestServer.withdraw();
        }
    }
}
