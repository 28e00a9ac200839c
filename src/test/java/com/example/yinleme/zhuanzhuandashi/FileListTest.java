/*
 * Tests FileListActivity on files written to the emulated external storage: its scan and its
 * all/WeChat/QQ tabs, the size limits, the password dialog and where each pick is sent, and
 * PdfToWordActivity converting on the server. pdf() writes a one-page text PDF, optionally
 * password-protected, and blank() writes a zero-filled file of an exact size. list() opens the
 * screen and waits for its adapter, tap() lays out the rows, clicks one and returns the intent it
 * started, and convert() runs that intent through ConvertFlowTest.convert and the success screen.
 * The @Before resets the app to a guest, so the guest limits apply unless a test sets a token.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.itextpdf.text.pdf.PdfReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FileListActivity (scan, tabs, limits, password check, routing) and PdfToWordActivity. */
public class FileListTest extends AppTest {
    final File root = Environment.getExternalStorageDirectory();

    @Before
    public void guest() {
        SPUtils.getInstance().clear();
        App.isVip = "0";
        App.mianfeiwenjian = 0;
    }

    /**
     * One default-size page with text drawn in Helvetica 12 at (50, 700), so text extraction can
     * find it; a non-null pwd becomes both the owner and the user password, with default
     * permissions.
     */
    static File pdf(File f, String text, String pwd) throws Exception {
        // mkdirs creates nested folders such as tencent/MicroMsg/Download before saving.
        f.getParentFile().mkdirs();
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage();
            d.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                cs.newLineAtOffset(50, 700);
                cs.showText(text);
                cs.endText();
            }
            if (pwd != null) d.protect(new StandardProtectionPolicy(pwd, pwd, new AccessPermission()));
            d.save(f);
        }
        return f;
    }

    static File blank(File f, long size) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength produces exactly size bytes of zeros; that content is not a valid PDF,
            // which aDamagedPdfSaysItCannotBeOpened relies on.
            r.setLength(size);
        }
        return f;
    }

    static FileListActivity list(String type, String title, boolean merge) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("type", type).putExtra("title", title).putExtra("isMerge", merge);
        FileListActivity a = start(FileListActivity.class, intent);
        // The scan runs in the background, so the screen is only usable once getMAdapter() is
        // non-null.
        waitUntil("the file list", () -> a.getMAdapter() != null);
        return a;
    }

    /** Taps row i and returns the screen it opened. */
    static Intent tap(FileListActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.activity_file_list_rv);
        // Measuring and laying out at 1080×1920 creates the view holders; without that,
        // findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Returns null when the tap started nothing, e.g. when a dialog or toast answered it
        // instead.
        return started(a);
    }

    /** Starts the converter the list sent, converts on the server and returns the result file. */
    static File convert(Intent intent) {
        // The converter's result intent also starts the success screen; its path extra is the
        // converted file.
        Intent done = ConvertFlowTest.convert(start(PdfToWordActivity.class, intent), R.id.activity_pdf_to_word_ok);
        start(ConvertSuccessActivity.class, done);
        return new File(done.getStringExtra("path"));
    }

    @Test
    public void pdfToTxtListsThePhonesPdfsAndConvertsThePick() throws Exception {
        // Three PDFs (one under tencent/MicroMsg, one in APP_DOWN_PATH) and one docx: the PDF list
        // counts all three PDFs, leaves the docx out, and puts one of them under the WeChat tab.
        pdf(new File(root, "Download/report.pdf"), "hello from the phone", null);
        pdf(new File(root, "tencent/MicroMsg/Download/wx.pdf"), "wx", null);
        blank(new File(root, "Download/notes.docx"), 100);
        pdf(new File(App.APP_DOWN_PATH, "result.pdf"), "an earlier result", null);
        FileListActivity a = list("pdftotxt", "PDF转TXT", false);
        assertEquals("PDF转TXT", text(a, R.id.activity_file_list_title));
        assertEquals("全部(3)", text(a, R.id.activity_file_list_all));
        assertEquals("微信(1)", text(a, R.id.activity_file_list_weixin));
        assertEquals("QQ(0)", text(a, R.id.activity_file_list_qq));
        a.findViewById(R.id.activity_file_list_qq).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_file_list_nofile).getVisibility());
        a.findViewById(R.id.activity_file_list_all).performClick();
        assertEquals(3, a.getMAdapter().getItemCount());
        int row = 0;
        while (!a.getShowList().get(row).getName().equals("report.pdf")) row++;
        Intent next = tap(a, row);
        assertEquals(PdfToWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pdftotxt", next.getStringExtra("type"));
        File txt = convert(next);
        // The text file takes the input's base name with a .txt ending.
        assertEquals("report.txt", txt.getName());
        assertTrue(new String(Files.readAllBytes(txt.toPath()), "UTF-8").contains("hello from the phone"));
    }

    @Test
    public void aPickGoesToTheConverterOfItsType() throws Exception {
        pdf(new File(root, "Download/a.pdf"), "a", null);
        blank(new File(root, "Download/b.docx"), 100);
        blank(new File(root, "Download/c.dxf"), 100);
        // Each type must list exactly one of the three files (a.pdf for the PDF types, b.docx for
        // wordtopdf, c.dxf for cadtoimage) and start its converter, closing the list.
        Object[][] routes = {{"pdftoimage", PdfToImageActivity.class}, {"pdfsplit", PdfSplitActivity.class},
                {"pdfcompress", PdfCompressActivity.class}, {"wordtopdf", PdfToWordActivity.class},
                {"cadtoimage", CadToImageActivity.class}};
        for (Object[] r : routes) {
            FileListActivity a = list((String) r[0], "t", false);
            assertEquals(r[0] + "", 1, a.getShowList().size());
            assertEquals(((Class<?>) r[1]).getName(), tap(a, 0).getComponent().getClassName());
            assertTrue(r[0] + " closes the list", a.isFinishing());
        }
        // PDF合并: the pick goes back to PdfMergeActivity
        FileListActivity m = list("pdfmerge", "PDF合并", true);
        // In merge mode the pick is returned as a result: its absolute path and an empty pwd for
        // an unprotected PDF.
        tap(m, 0);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(m).getResultCode());
        assertEquals(new File(root, "Download/a.pdf").getAbsolutePath(), Shadows.shadowOf(m).getResultIntent().getStringExtra("path"));
        assertEquals("", Shadows.shadowOf(m).getResultIntent().getStringExtra("pwd"));
        // PDF解密 of a PDF without a password only tells so
        FileListActivity d = list("pdfdecode", "PDF解密", false);
        // Decrypting a PDF without a password starts nothing; a dialog says so instead.
        assertNull(tap(d, 0));
        assertEquals("该文件没有加密，不需要解密", text(ShadowDialog.getLatestDialog(), R.id.dialog_caozuo2_hint_content));
    }

    @Test
    public void aFileOverTheLimitGetsTheSizeHintWithTheUsersOwnLimit() throws Exception {
        // A 6 MB docx: the guest gets a size dialog naming 5M, and with a token the same file goes
        // through to the converter.
        blank(new File(root, "Download/big.docx"), 6 * 1024 * 1024);
        FileListActivity a = list("wordtopdf", "Word转PDF", false);
        assertNull(tap(a, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.dialog_size_hint_text).contains("超过5M"));
        // 6M is within a logged-in user's 10M
        App.getApp().setToken("token");
        FileListActivity b = list("wordtopdf", "Word转PDF", false);
        assertEquals(PdfToWordActivity.class.getName(), tap(b, 0).getComponent().getClassName());
    }

    @Test
    public void aPasswordPdfAsksForItsPasswordAndDecryptsOnTheServer() throws Exception {
        pdf(new File(root, "Download/secret.pdf"), "secret", "1234");
        FileListActivity a = list("pdfdecode", "PDF解密", false);
        assertNull(tap(a, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText("0000");
        dialog.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText("1234");
        dialog.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        Intent next = started(a);
        assertEquals(PdfToWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("password"));
        File out = convert(next);
        // iText reads the server's output to check that it is no longer encrypted.
        PdfReader reader = new PdfReader(out.getAbsolutePath());
        assertFalse(reader.isEncrypted());
        reader.close();
    }

    @Test
    public void aDamagedPdfSaysItCannotBeOpened() throws Exception {
        // 100 zero bytes named .pdf, so opening fails for reading as well as for merging.
        blank(new File(root, "Download/bad.pdf"), 100);
        FileListActivity read = list("fileread", "PDF阅读", false);
        assertNull(tap(read, 0));
        toast("文件打开失败!");
        // Resetting the toasts makes the second check prove the merge list's own toast; the merge
        // list also stays open.
        ShadowToast.reset();
        FileListActivity merge = list("pdfmerge", "PDF合并", true);
        tap(merge, 0);
        toast("文件打开失败!");
        assertFalse(merge.isFinishing());
    }
}
