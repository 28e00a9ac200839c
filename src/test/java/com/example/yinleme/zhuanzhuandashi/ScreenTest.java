package com.example.yinleme.zhuanzhuandashi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Base of the start and main-screen tests: a fresh install each test; screens opened from the intents the app sends. */
public abstract class ScreenTest extends AppTest {
    /**
     * Every screen opened in this test, so closeScreens can tear them down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshInstall() {
        // Stored preferences and the App statics the tests change are reset, so each test starts
        // like a fresh install.
        SPUtils.getInstance().clear(true);
        App.isVip = "0";
        App.name = App.head = App.mobile = App.wxCode = "";
    }

    @After
    public void closeScreens() throws ReflectiveOperationException {
        // the SMS countdown singleton counts on SystemClock, which starts over in the next test
        Field countDown = CountDownManager.class.getDeclaredField("mInstance");
        countDown.setAccessible(true);
        countDown.set(null, null);
        // Newest screen first, the reverse of the order they were opened in.
        Collections.reverse(screens);
        for (ActivityController<?> c : screens) {
            try {
                // Screens already destroyed are skipped. A failure while closing one is ignored so
                // the rest still get closed.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the screen the intent names or, for an implicit intent, the one the manifest's filters give it to. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            // An implicit intent is given its target from the manifest's filters first.
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // Recorded before setup so the screen is still closed if setup throws.
        screens.add(c);
        return c.setup().get();
    }

    /** The launcher intent the manifest declares (MAIN/LAUNCHER). */
    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The next screen the given one starts (waits for it; the system's permission prompt is not one). */
    static Intent next(Activity from, String what) {
        ShadowActivity s = shadowOf(from);
        waitUntil(what, () -> {
            Intent i = s.peekNextStartedActivity();
            // A permission request is dropped because it is not a screen of the app.
            if (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) s.getNextStartedActivity();
            return s.peekNextStartedActivity() != null;
        });
        // Consumes the intent, so the next call sees the screen started after it.
        return s.getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** A later start (consent given before): the launcher goes on to the main screen. */
    MainActivity startToMain() throws ClassNotFoundException {
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        return open(next(open(launcher()), "the main screen"));
    }
}
