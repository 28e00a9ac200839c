/*
 * Runs the first launch under Robolectric and records it. The test checks the application object,
 * opens the launcher activity with its consent dialog showing, and accepts the dialog. It then
 * answers the runtime permission request as granted and follows the next started activity into
 * MainActivity, waiting for the banner before the second capture. Each capture draws the activity
 * window, plus an optional dialog window over it, into one bitmap and writes it as a PNG.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app as its manifest declares it (App, then the launcher), a first start through the
 * privacy consent into the main screen, printing each screen's activity and saving a PNG of it under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartRun extends ScreenTest {
    @Test
    public void firstStartGoesThroughConsentToTheMainScreen() throws Exception {
        // Printed before the assertion, so a failing run still reports which application class was
        // loaded.
        say("application: " + app().getClass().getName());
        assertTrue(app() instanceof App);

        StartPageActivity start = open(launcher());
        // Screen 1 is taken while the consent dialog is showing over the start page, so both
        // windows go into the capture.
        Dialog consent = dialog();
        assertTrue(consent.isShowing());
        screen(1, start, consent);

        consent.findViewById(R.id.dialog_yinsi_ok).performClick();
        // the system's permission prompt, answered "allow"
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // Granting in the shadow application first means a later permission check by the activity
        // agrees with the results passed on the next line.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted: two permissions give {0, 0}.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertFalse(consent.isShowing());
        // Accepting must both close the dialog and store true under isXieYi in SPUtils.
        assertTrue(SPUtils.getInstance().getBoolean("isXieYi"));

        // The start page must have launched the main screen and be finishing itself.
        MainActivity main = open(next(start, "the main screen"));
        assertTrue(start.isFinishing());
        // The banner container's first child is taken as its ViewPager; a different child order
        // would make this cast throw.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_home_banner)).getChildAt(0);
        // Keeps idling the main looper, where network answers are delivered, until the adapter
        // exists and holds exactly two pages.
        waitUntil("the server's banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        long until = System.currentTimeMillis() + 2000;   // its images, loaded by Glide
        // A time-only condition turns waitUntil into a 2 s pause that still idles the main looper,
        // which Thread.sleep would not do, so image callbacks posted there are handled before the
        // capture.
        waitUntil("the banner images", () -> System.currentTimeMillis() > until);
        screen(2, main, null);
    }

    static void say(String line) {
        // Every line of run output gets the [start] prefix so the steps are easy to find in the
        // test log.
        System.out.println("[start] " + line);
    }

    /** Prints the screen's activity and draws its window (and a dialog over it) into target/start/N-Activity.png. */
    static void screen(int n, Activity activity, Dialog over) throws IOException {
        // Under the w360dp-h720dp-xhdpi qualifier a full-window decor measures about 720 × 1440
        // px, so the ARGB_8888 bitmap takes 4 bytes a pixel, roughly 4 MB.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With the native graphics mode set on the class, this draw produces real pixels in the
        // bitmap.
        decor.draw(canvas);
        // A dialog has its own window, so its decor view is drawn separately on top of the same
        // canvas.
        if (over != null) over.getWindow().getDecorView().draw(canvas);
        // Relative to the working directory: the first capture of this run is
        // target/start/1-StartPageActivity.png.
        File png = new File("target/start/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/start on the first capture; later calls find it already there.
        png.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printed only after the stream is closed, so a printed path means the PNG has been
        // written.
        say("screen " + n + ": " + activity.getClass().getName() + (over != null ? " (with its dialog)" : "") + " -> " + png);
    }
}
