/*
 * Drives the PDF conversion screens end to end against the test server that AppTest starts. Most
 * tests build a small PDF with PDFBox in the cache directory and open a screen with the same
 * extras the file lists send. They pick an option row, tap start and follow the started
 * ConvertSuccessActivity, checking the form the server received, the result file and the preview
 * or save action. Other tests cover offline failures, a failed or lost server result, cancelling
 * while a result is on its way, the result screen's error paths and the download notification.
 * convert consumes the started intent, so later started() calls see only activities launched after
 * it.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.manager.MyNotificationManager;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared conversion flow (UpSingleFileManager) from PdfToImageActivity and PdfSplitActivity to ConvertSuccessActivity. */
public class ConvertFlowTest extends AppTest {
    @Before
    public void freeConversionLeft() {
        // Writes 0 to both stored counters before each test, so every test begins from the same
        // stored counts.
        SPUtils.getInstance().put("youkecishu", 0);
        SPUtils.getInstance().put("usercishu", 0);
    }

    /**
     * Writes a PDF of the given number of A6 pages under the given name, replacing any earlier
     * file of that name. With image true each page gets one 40×30 RGB picture at (20, 20), black
     * because a fresh BufferedImage is all zero. The tests read the server's records back by this
     * same file name.
     */
    static File pdf(String name, int pages, boolean image) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the PDFBox document after the save, and also when building a
        // page throws.
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage p = new PDPage(PDRectangle.A6);
                d.addPage(p);
                if (image) try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.drawImage(LosslessFactory.createFromImage(d, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)), 20, 20);
                }
            }
            d.save(f);
        }
        return f;
    }

    /** Starts the screen with the intent FileListAdapter / FilesImageManager.goToZhuanhuan send. */
    static <T extends Activity> T open(Class<T> cls, File f, String title, String type) {
        // A null type leaves the type extra out of the intent altogether, as intent() returns it
        // without one.
        return start(cls, intent(cls, f, title, type));
    }

    static View row(Activity a, int rv, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // works only for rows already on screen and throws otherwise.
        return ((RecyclerView) a.findViewById(rv)).findViewHolderForAdapterPosition(pos).itemView;
    }

    static int rows(Activity a, int rv) {
        // Counts adapter items, including rows not laid out, unlike row above.
        return ((RecyclerView) a.findViewById(rv)).getAdapter().getItemCount();
    }

    /** Taps start, waits for the result screen and checks the result is on disk. */
    static Intent convert(Activity a, int ok) {
        a.findViewById(ok).performClick();
        // peekNextStartedActivity looks without consuming, so the intent is still there for
        // started() on the next line.
        waitUntil("the result screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = started(a);
        assertEquals(ConvertSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The path extra must name an existing regular file; a missing or directory result fails
        // here.
        assertTrue(new File(next.getStringExtra("path")).isFile());
        return next;
    }

    @Test
    public void pdfToImageOfOddPagesOpensThePagesAndSavesThem() throws Exception {
        // Three pages, so the odd-pages option covers pages 1 and 3, which is why the preview
        // later lists two images.
        PdfToImageActivity a = open(PdfToImageActivity.class, pdf("p2i.pdf", 3, false), "PDF转图片", "pdftoimage");
        row(a, R.id.activity_pdf_to_image_rv, 1).performClick(); // 转换奇数页
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, convert(a, R.id.activity_pdf_to_image_ok));
        // The server keeps each upload's form fields under the file name; page_type carries the
        // option picked on row 1.
        assertEquals("odd", TestServer.form("p2i.pdf").get("page_type"));
        assertEquals("保存至相册", text(s, R.id.activity_convert_success_yulan_text));
        s.findViewById(R.id.activity_convert_success_yulan).performClick();
        // started(s) gives exactly the intent the preview button sent, so the preview opens as the
        // app would open it.
        ImageYuLanActivity y = start(ImageYuLanActivity.class, started(s));
        assertEquals(2, rows(y, R.id.activity_image_yu_lan_rv));
        y.findViewById(R.id.activity_image_yu_lan_save).performClick();
        // Album copies are named after the PDF with the image index, so the second image of
        // p2i.pdf must exist as p2i_2.jpg.
        assertTrue(new File(MyUtils.getSaveImagePath(), "p2i_2.jpg").isFile());
    }

    @Test
    public void pdfToImageOfflineToastsEachFailure() throws Exception {
        // From here every request throws IOException("offline") from the interceptor that
        // offline() installs.
        offline();
        ConvertersTest.channel("华为应用市场");
        PdfToImageActivity a = open(PdfToImageActivity.class, pdf("off.pdf", 1, false), "PDF转图片", "pdftoimage");
        ConvertersTest.offlineToastsEachFailure(a.findViewById(R.id.activity_pdf_to_image_ok));
        // After the failures the screen shows its hint view instead of starting a result screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_pdf_to_image_hint).getVisibility());
    }

    @Test
    public void pdfSplitSendsTheCheckedAllPagesModeAndListsTheParts() throws Exception {
        // No row is tapped, so the mode sent is the one checked by default, which the server must
        // record as all.
        PdfSplitActivity a = open(PdfSplitActivity.class, pdf("split.pdf", 2, false), "PDF拆分", "pdfsplit");
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, convert(a, R.id.activity_pdf_split_ok));
        assertEquals("all", TestServer.form("split.pdf").get("page_type"));
        // For a split result the button reads 解压文件 and opens a list of the parts: two pages give
        // two rows.
        assertEquals("解压文件", text(s, R.id.activity_convert_success_yulan_text));
        s.findViewById(R.id.activity_convert_success_yulan).performClick();
        CadListActivity list = start(CadListActivity.class, started(s));
        assertEquals(2, rows(list, R.id.activity_cad_list_rv));
    }

    @Test
    public void pdfRotateOfALoggedInUserNotifiesPreviewsAndShares() throws Exception {
        // The first element of the login answer is used as the token, which makes the conversion
        // run as a logged-in user.
        App.getApp().setToken(TestServer.login()[0]);
        PdfToImageActivity a = open(PdfToImageActivity.class, pdf("rotate.pdf", 1, false), "PDF旋转", "pdfrotate");
        row(a, R.id.activity_pdf_to_image_rv, 1).performClick(); // 逆时针90度
        // PDF stores rotation clockwise, so a 90 degree counter-clockwise turn appears as 270 on
        // page 0.
        Intent done = convert(a, R.id.activity_pdf_to_image_ok);
        try (PDDocument d = PDDocument.load(new File(done.getStringExtra("path")))) {
            assertEquals(270, d.getPage(0).getRotation());
        }
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, done);
        // Exactly one notification is expected on the notification manager after this logged-in
        // conversion.
        assertEquals(1, shadowOf(MyNotificationManager.getInstance().getManager()).size());
        s.findViewById(R.id.activity_convert_success_yulan).performClick();
        TbsWebviewActivity web = start(TbsWebviewActivity.class, started(s));
        assertEquals("file://" + done.getStringExtra("path"), web.getWebView().getUrl());
        s.findViewById(R.id.activity_convert_success_fenxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_file).performClick();
        // The share option starts a chooser, and the actual ACTION_SEND intent travels in its
        // EXTRA_INTENT extra.
        Intent share = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }

    @Test
    public void pdfImageExtractionSavesTheImageToTheAlbum() throws Exception {
        // image true puts one picture on the page, so the extraction has something to find; PNG is
        // then picked as the output format.
        PdfToImageActivity a = open(PdfToImageActivity.class, pdf("img.pdf", 1, true), "PDF图片获取", "pdfgetimage");
        ((RadioGroup) a.findViewById(R.id.activity_pdf_to_image_geshi)).check(R.id.activity_pdf_to_image_geshi_png);
        Intent done = convert(a, R.id.activity_pdf_to_image_ok);
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, done);
        // Image results offer saving to the album: the tap copies img_1.png there, deletes the
        // downloaded result and closes the screen.
        assertEquals("保存至相册", text(s, R.id.activity_convert_success_yulan_text));
        s.findViewById(R.id.activity_convert_success_yulan).performClick();
        assertTrue(new File(MyUtils.getSaveImagePath(), "img_1.png").isFile());
        assertFalse(new File(done.getStringExtra("path")).exists());
        assertTrue(s.isFinishing());
    }

    @Test
    public void failuresShowTheHintAndNoResult() throws Exception {
        // the server fails the conversion (page 5 of 2): state "2"
        PdfSplitActivity a = open(PdfSplitActivity.class, pdf("bad.pdf", 2, false), "PDF拆分", "pdfsplit");
        row(a, R.id.activity_pdf_split_rv, 1).performClick(); // 转换指定页
        ((EditText) a.findViewById(R.id.activity_pdf_split_yemaedit)).setText("5");
        // The click returns before any answer arrives; waitUntil below idles the looper until the
        // failure hint turns visible.
        a.findViewById(R.id.activity_pdf_split_ok).performClick();
        View hint = a.findViewById(R.id.activity_pdf_split_hint);
        waitUntil("the failure hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals("2", TestServer.state("bad.pdf"));
        assertEquals("转换失败!", ShadowToast.getTextOfLatestToast());
        // peek rather than started(), so nothing is consumed; null shows that no result screen was
        // launched.
        assertNull(shadowOf(a).peekNextStartedActivity());
        hint.performClick();
        // Tapping the failure hint leads to the customer service screen.
        assertEquals(CustomerServiceActivity.class.getName(), started(a).getComponent().getClassName());
        // the server loses the result before the download
        PdfSplitActivity b = open(PdfSplitActivity.class, pdf("lost.pdf", 1, false), "PDF拆分", "pdfsplit");
        b.findViewById(R.id.activity_pdf_split_ok).performClick();
        // Waiting for state "3" before dropping the result makes the failure come from the
        // download step, not from the conversion.
        waitUntil("the conversion", () -> "3".equals(TestServer.state("lost.pdf")));
        TestServer.dropResult("lost.pdf");
        waitUntil("the download failure hint", () -> b.findViewById(R.id.activity_pdf_split_hint).getVisibility() == View.VISIBLE);
        String t = text(b, R.id.activity_pdf_split_hint);
        // The hint must name the download failure in plain text, with no '<' from markup reaching
        // the user.
        assertTrue(t, t.contains("下载失败") && !t.contains("<"));
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    @Test
    public void cancelInTheProgressDialogDropsAResultAlreadyOnItsWay() throws Exception {
        PdfSplitActivity a = open(PdfSplitActivity.class, pdf("cancel.pdf", 1, false), "PDF拆分", "pdfsplit");
        a.findViewById(R.id.activity_pdf_split_ok).performClick();
        // Each check guards against the latest dialog being another one or not yet having the
        // progress text; only the progress dialog reading 正在转换文件 passes.
        waitUntil("the upload", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_up_file_progressbar_text) != null
                && text(ShadowDialog.getLatestDialog(), R.id.dialog_up_file_progressbar_text).contains("正在转换文件"));
        Dialog progress = ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        // The exit button opens a confirmation dialog, which becomes the latest dialog and is kept
        // for the confirm click.
        progress.findViewById(R.id.dialog_up_file_progressbar_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The progress dialog stays up while the screen keeps checking the result; waiting on both
        // the bar and the server state puts the confirm click after a converted answer is already
        // pending.
        waitUntil("the first result check", () -> bar.getProgress() > 120);
        waitUntil("the converted state on the server", () -> "3".equals(TestServer.state("cancel.pdf")));
        Thread.sleep(1000); // its answer ("3") reaches the main looper, not yet handled
        // Confirming now, with that answer queued but not handled, is the case under test.
        confirm.findViewById(R.id.dialog_caozuo_hint_ok).performClick();
        // Idles the looper for 3 s so the queued answer and anything it triggers get handled after
        // the cancel.
        long end = System.currentTimeMillis() + 3000;
        waitUntil("3 s", () -> System.currentTimeMillis() > end);
        assertFalse(progress.isShowing());
        // Even after that answer is handled, the progress dialog must be gone and no result screen
        // may have started.
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void resultScreenKeepsTheFileWhenTheAlbumCopyFailsAndRenamesToARealNameOnly() throws Exception {
        App.getApp().setToken(TestServer.login()[0]);
        App.isVip = "1"; // task 6 is reported on start
        offline();
        // A one-byte jpg in the download folder is the result handed to the screen through the
        // path extra.
        File jpg = new File(App.APP_DOWN_PATH, "photo.jpg");
        Files.write(jpg.toPath(), new byte[]{1});
        // A directory already named photo.jpg in the album path keeps the copy from being written
        // there.
        new File(MyUtils.getSaveImagePath(), "photo.jpg/taken").mkdirs(); // the album copy cannot be written
        // The extras mirror those of a finished image compression: path, title, an empty down,
        // file key k and type imgcompress.
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConvertSuccessActivity.class)
                .putExtra("path", jpg.getPath()).putExtra("title", "图片压缩").putExtra("down", "").putExtra("filekey", "k").putExtra("type", "imgcompress"));
        App.isVip = "0";
        s.findViewById(R.id.activity_convert_success_yulan).performClick();
        toast("保存失败!");
        // A failed album copy keeps the source file and leaves the screen open, unlike the
        // successful save in the extraction test.
        assertTrue(jpg.isFile());
        assertFalse(s.isFinishing());
        s.findViewById(R.id.activity_convert_success_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_rename_edit)).setText("   ");
        d.findViewById(R.id.dialog_rename_ok).performClick();
        // Input of only spaces is refused with a prompt, the same as an empty name.
        toast("请输入新文件名");
        ((EditText) d.findViewById(R.id.dialog_rename_edit)).setText("新名");
        d.findViewById(R.id.dialog_rename_ok).performClick();
        // A real name goes to the server, and offline() makes that request fail, so the screen
        // reports a service error.
        toast("服务异常!");
        // Clears the notifications posted during this test so none stay behind.
        MyNotificationManager.getInstance().getManager().cancelAll();
    }

    @Test
    public void theDownloadNotificationShowsItsProgress() {
        MyNotificationManager m = MyNotificationManager.getInstance();
        // Creates the download notification and then sets its progress to 40.
        m.createDownLoad("下载", "");
        m.setDownNotifProgress(40);
        Notification n = shadowOf(m.getManager()).getNotification(10086);
        assertNotNull(n.getSmallIcon());
        // The extras read back from the shadowed manager show the bar set up as 40 out of a
        // maximum of 100.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        m.downNotifclean(0);
    }
}
