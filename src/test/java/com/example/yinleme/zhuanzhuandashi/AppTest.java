package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.OkHttpClient;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Base of the app's tests: the server replacement runs on the app's base URL. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // AppTestRunner loads the server package outside Robolectric's sandboxes, so one server
        // serves every test class.
        TestServer.ensureStarted();
    }

    /** Each test has its own storage folders: FileProvider must not keep the roots of an earlier one. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Depends on the private static field name sCache; getDeclaredField throws if the support
        // library has no such field.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Errors that no subscriber handled: on a device each one crashes the app. */
    private final List<Throwable> unhandled = new CopyOnWriteArrayList<>();

    @Before
    public void recordUnhandledErrors() {
        // Installed before every test. Without it, RxJava passes an undeliverable error to the
        // thread's uncaught-exception handler instead of recording it.
        RxJavaPlugins.setErrorHandler(unhandled::add);
    }

    @After
    public void noUnhandledErrors() {
        // Run pending main-thread tasks first, so errors raised by them are still counted.
        ShadowLooper.idleMainLooper();
        // Compared as a string so a failure message lists the errors themselves.
        assertEquals("errors no subscriber handled", "[]", unhandled.toString());
    }

    /** Every request fails as with no network. */
    public static void offline() {
        // Throws IOException before any connection is made, as a lost network would. The client
        // stays in place for the rest of the test.
        App.getApp().setClient(new OkHttpClient.Builder().addInterceptor(chain -> { throw new IOException("offline"); }).build());
    }

    /** Idles the main looper until the condition holds (network answers arrive there). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // 30-second limit. Each round checks the deadline, idles the main looper, then sleeps 20
        // ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity is fully
        // shown when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, if any. */
    public static Intent started(Activity activity) {
        // Takes the intent off the queue: a second call returns the next one, or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the latest toast says the text. */
    public static void toast(String text) {
        // Passes at once if the latest toast already has this text, even if it came from an
        // earlier step.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The intent FileListAdapter / MainActivity / FilesImageManager.goToZhuanhuan send: the file as FileInForBean JSON, password, title, type. */
    public static Intent intent(Class<?> screen, File f, String title, String type) {
        FileInForBean b = new FileInForBean();
        b.setPath(f.getPath());
        b.setName(f.getName());
        b.setSize(f.length());
        b.setTime(f.lastModified());
        // password is always empty. type is added only when given, so null leaves that extra
        // absent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", new Gson().toJson(b))
                .putExtra("password", "").putExtra("title", title);
        return type == null ? i : i.putExtra("type", type);
    }
}
