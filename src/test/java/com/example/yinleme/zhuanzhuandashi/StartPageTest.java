/*
 * These Robolectric tests drive the start screen (StartPageActivity) through its entry paths: a
 * first launch with the consent dialog, a later launch with consent already stored, and PDFs
 * handed over by VIEW or SEND intents, including password-protected, damaged and offline cases.
 * Consent is stored under the "isXieYi" preference. Each test checks which screen the start screen
 * launches next, or that it finishes without launching one. Background work is awaited with
 * ScreenTest's polling helpers and by advancing the Robolectric main looper.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPageTest extends ScreenTest {
    @Test
    public void refusingConsentAsksAgainThenExits() throws Exception {
        // With no "isXieYi" stored, a launch from the launcher shows the consent dialog first.
        StartPageActivity start = open(launcher());
        Dialog consent = dialog();
        TextView text = consent.findViewById(R.id.dialog_yinsi_selecttext);
        Spanned spanned = (Spanned) text.getText();
        // Each pair holds the link text inside the consent message and the title the text screen
        // should receive for it, so both agreements are checked in one loop.
        for (String[] link : new String[][]{{"《服务条款》", "用户协议"}, {"《隐私政策》", "隐私政策"}}) {
            int at = spanned.toString().indexOf(link[0]);
            // The clickable span covering the link's first character is found and clicked
            // directly, as a tap on that text would do.
            spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
            Intent look = next(start, link[1]);
            assertEquals(LookTextActivity.class.getName(), look.getComponent().getClassName());
            assertEquals(link[1], look.getStringExtra("title"));
        }

        // A first refusal does not exit; it opens a second, different dialog asking again.
        consent.findViewById(R.id.dialog_yinsi_nook).performClick();
        Dialog ask = dialog();
        assertNotSame(consent, ask);
        // Cancelling the second question returns to the still-visible consent dialog, and the
        // start screen stays open.
        ask.findViewById(R.id.dialog_hint2_cancel).performClick();
        assertTrue(consent.isShowing());
        assertFalse(start.isFinishing());

        consent.findViewById(R.id.dialog_yinsi_nook).performClick();
        // Refusing again and confirming closes everything without launching any screen, and
        // consent is not stored.
        ask.findViewById(R.id.dialog_hint2_ok).performClick();
        assertTrue(start.isFinishing());
        assertFalse(consent.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(SPUtils.getInstance().getBoolean("isXieYi"));
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreenAndSkipGoesOnOnce() throws Exception {
        // Stored consent and granted permissions make this a later start, so no dialog may appear.
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        StartPageActivity start = open(launcher());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        start.findViewById(R.id.activity_start_page_in).performClick();
        assertEquals(MainActivity.class.getName(), next(start, "the main screen").getComponent().getClassName());
        assertTrue(start.isFinishing());
        // the ad decision still running in the background must not start the main screen a second time
        long until = System.currentTimeMillis() + 3000;
        // The condition turns true only after the three-second deadline, so this wait acts as a
        // fixed pause before checking that nothing else was started.
        waitUntil("the ad decision", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aPdfFromAnotherAppOpensInThePreviewAskingItsPassword() throws Exception {
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        // A PDF protected by the password "secret", placed in the app cache so the intent can
        // point at it with a file Uri.
        File locked = FileListTest.pdf(new File(app().getCacheDir(), "locked.pdf"), "locked", "secret");
        StartPageActivity start = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(locked), "application/pdf"));
        // The prompt is recognised by its password field, since another dialog may be showing
        // first.
        waitUntil("the password prompt", () -> dialog() != null && dialog().findViewById(R.id.dialog_pwd_edit_edit) != null);
        Dialog prompt = dialog();
        ((EditText) prompt.findViewById(R.id.dialog_pwd_edit_edit)).setText("wrong");
        prompt.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        // A wrong password keeps the prompt open and makes its hint visible.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        ((EditText) prompt.findViewById(R.id.dialog_pwd_edit_edit)).setText("secret");
        prompt.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        // The right password starts the preview with the file path, the password and the title 预览.
        Intent preview = next(start, "the preview");
        assertEquals(TbsWebviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(locked.getPath(), preview.getStringExtra("path"));
        assertEquals("secret", preview.getStringExtra("password"));
        assertEquals("预览", preview.getStringExtra("title"));

        // shared (SEND) with no password: straight to the preview, a second later
        File open = FileListTest.pdf(new File(app().getCacheDir(), "open.pdf"), "open", null);
        StartPageActivity shared = open(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(open)));
        // Each check advances the main looper by 200 ms, so the delayed hand-over is reached
        // without a real one-second wait.
        waitUntil("the ad decision", () -> {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(shared).peekNextStartedActivity() != null;
        });
        preview = next(shared, "the preview");
        assertEquals(open.getPath(), preview.getStringExtra("path"));
        // An unprotected file is passed with an empty password, not a missing one.
        assertEquals("", preview.getStringExtra("password"));
    }

    @Test
    public void offlineFirstStartStillGoesOnToTheMainScreen() throws Exception {
        grantAll();
        offline();   // the privacy page's action logs fail
        StartPageActivity start = open(launcher());
        // Accepting consent starts the set-up that replaces the app's HTTP client.
        dialog().findViewById(R.id.dialog_yinsi_ok).performClick();
        // the set-up after consent gives the app a new client: the ad switches must fail too
        OkHttpClient before = App.getApp().getClient();
        while (App.getApp().getClient() == before) shadowOf(Looper.getMainLooper()).runOneTask();
        offline();
        // Even with every request failing, the start screen still goes on to the main screen.
        assertEquals(MainActivity.class.getName(), next(start, "the main screen").getComponent().getClassName());
    }

    @Test
    public void aDamagedPdfGoesOnToTheMainScreenAndDismissingThePasswordPromptLeaves() throws Exception {
        SPUtils.getInstance().put("isXieYi", true);
        grantAll();
        File damaged = new File(app().getCacheDir(), "damaged.pdf");
        Files.write(damaged.toPath(), "not a pdf".getBytes());
        // The same non-PDF file is opened once by VIEW and once by SEND.
        StartPageActivity viewed = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(damaged), "application/pdf"));
        StartPageActivity shared = open(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(damaged)));
        // Neither path can read the file, so each must fall back to the main screen and finish.
        for (StartPageActivity start : new StartPageActivity[]{viewed, shared}) {
            waitUntil("the ad decision", () -> {
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                return shadowOf(start).peekNextStartedActivity() != null;
            });
            assertEquals(MainActivity.class.getName(), next(start, "the main screen").getComponent().getClassName());
            assertTrue(start.isFinishing());
        }

        File locked = FileListTest.pdf(new File(app().getCacheDir(), "locked.pdf"), "locked", "secret");
        StartPageActivity start = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(locked), "application/pdf"));
        waitUntil("the password prompt", () -> dialog() != null && dialog().findViewById(R.id.dialog_pwd_edit_edit) != null);
        dialog().cancel();   // as a touch outside the prompt does
        // Idling lets the cancel listener run before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
    }
}
