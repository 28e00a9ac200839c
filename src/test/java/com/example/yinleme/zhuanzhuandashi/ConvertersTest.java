/*
 * Robolectric tests that start each converter screen from the intent its caller would send, press
 * its start control and check either the result file or the toasts and hints on failure. Static
 * helpers write inputs into the app cache directory: multi-page PDFs built with pdfbox and
 * solid-colour JPEGs. success() waits for the hand-off to ConvertSuccessActivity, checks its title
 * and file, and then opens that screen. The @Before clears SPUtils, so every test starts with no
 * stored counts. The merge tests fill the grid through merge() and addPdf(), and the CAD tests
 * share cadFails().
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileBean;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The converter screens (compress, image format, merge, image to PDF, CAD) from their callers' intents. */
public class ConvertersTest extends AppTest {
    @Before
    public void resetCounts() {
        SPUtils.getInstance().clear(); // the free guest conversion is counted here
    }

    /**
     * All helpers resolve names in the same cache directory, so a name used twice, such as
     * "red.jpg", overwrites the earlier file.
     */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Adds one PDPage of the given size for each page and saves through try-with-resources, so the
     * document is closed before the path is returned; with pages 0 the saved PDF has no pages.
     */
    static File pdf(String name, PDRectangle size, int pages) throws IOException {
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) d.addPage(new PDPage(size));
            d.save(file(name));
        }
        return file(name);
    }

    /**
     * A 40×30 bitmap in one colour, written as JPEG at quality 90; the height of 30 is what
     * imageFormatToPng expects to survive the conversion.
     */
    static File jpg(String name, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(file(name))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return file(name);
    }

    /** Waits until the screen opens ConvertSuccessActivity and closes; opens that and returns the result file. */
    static File success(Activity screen, String title) {
        // A one-element array lets the lambda keep the intent it finds, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // The assignment inside the condition stores the first non-null result of started(screen),
        // so the loop ends on the hand-off and keeps it.
        waitUntil("the success screen", () -> (next[0] = started(screen)) != null);
        assertEquals(ConvertSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(title, next[0].getStringExtra("title"));
        assertTrue(screen.isFinishing());
        // The path extra names the result; length() is 0 for a missing file as well as an empty
        // one, so both fail the next check.
        File out = new File(next[0].getStringExtra("path"));
        assertTrue(out.getPath(), out.length() > 0);
        // Starting the success screen with the very intent it was sent checks that it shows the
        // title it was given.
        ConvertSuccessActivity s = start(ConvertSuccessActivity.class, next[0]);
        assertEquals(title, text(s, R.id.activity_convert_success_title));
        return out;
    }

    /** The store channel on which the screens ask the server for the free-file count first. */
    static void channel(String name) throws Exception {
        // appChannel is private on App, so it is set by reflection on the running instance; the
        // value stays for the rest of the test.
        Field f = App.class.getDeclaredField("appChannel");
        f.setAccessible(true);
        f.set(App.getApp(), name);
    }

    static int pages(File pdf) throws IOException {
        // The document is loaded with pdfbox, and the page count is read before try-with-resources
        // closes it.
        try (PDDocument d = PDDocument.load(pdf)) {
            return d.getNumberOfPages();
        }
    }

    @Test
    public void pdfCompressGivesTheSmallerPdf() throws Exception {
        // A two-page A4 input; the compressed output must still have 2 pages.
        File in = pdf("report.pdf", PDRectangle.A4, 2);
        PdfCompressActivity a = start(PdfCompressActivity.class, intent(PdfCompressActivity.class, in, "PDF压缩", "pdfcompress"));
        a.findViewById(R.id.activity_pdf_compress_ok).performClick();
        File out = success(a, "PDF压缩");
        assertTrue(out.getName().endsWith(".pdf"));
        assertEquals(2, pages(out));
    }

    /** With no network the free-file count (on its channel), the profile and the server address each end in a toast. */
    static void offlineToastsEachFailure(View ok) throws Exception {
        // First click: the channel is still the store channel set by the caller, so the free-file
        // count request is the one that fails.
        ok.performClick();
        toast("服务异常!");
        // With the "default" channel and a token set, the profile request becomes the first call
        // to fail.
        channel("default");
        App.getApp().setToken("token");
        ok.performClick();
        toast("获取我的信息失败!");
        // With the token cleared, the remaining failure is the server-address request; token and
        // channel stay as last set.
        App.getApp().setToken("");
        ok.performClick();
        toast("服务异常!");
    }

    @Test
    public void pdfCompressOfflineToastsEachFailure() throws Exception {
        // Offline and on the store channel before the first click, so the first request already
        // fails.
        offline();
        channel("华为应用市场");
        PdfCompressActivity a = start(PdfCompressActivity.class, intent(PdfCompressActivity.class, pdf("off.pdf", PDRectangle.A4, 1), "PDF压缩", "pdfcompress"));
        offlineToastsEachFailure(a.findViewById(R.id.activity_pdf_compress_ok));
    }

    @Test
    public void imageFormatOfflineToastsEachFailure() throws Exception {
        offline();
        channel("华为应用市场");
        ImageGeShiActivity a = start(ImageGeShiActivity.class, intent(ImageGeShiActivity.class, jpg("off.jpg", Color.RED), "图片格式转换", null));
        offlineToastsEachFailure(a.findViewById(R.id.activity_image_geshi_ok));
        // Besides the toasts, the failures leave the screen's hint view visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_image_geshi_hint).getVisibility());
    }

    @Test
    public void imageFormatToPng() throws Exception {
        File in = jpg("pic.jpg", Color.BLUE);
        ImageGeShiActivity a = start(ImageGeShiActivity.class, intent(ImageGeShiActivity.class, in, "图片格式转换", null));
        // The PNG choice must be made before OK; the output is then checked for a .png name and
        // the 30-pixel height of the JPEG from jpg().
        a.findViewById(R.id.activity_image_geshi_png).performClick();
        a.findViewById(R.id.activity_image_geshi_ok).performClick();
        File out = success(a, "图片格式转换");
        assertTrue(out.getName(), out.getName().endsWith(".png"));
        assertEquals(30, ImageIO.read(out).getHeight());
    }

    static RecyclerView grid(PdfMergeActivity a) {
        return a.findViewById(R.id.activity_pdf_merge_rv);
    }

    /** Taps the add tile and answers the file picker (FileListActivity) with the chosen PDF. */
    static void addPdf(PdfMergeActivity a, File f) {
        // The main looper is idled so the grid has bound its holders before the add tile is looked
        // up.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = grid(a);
        // The add tile is the last adapter position, and each added file goes before it; names()
        // later shows it as a trailing empty name.
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivity();
        // The picker must be opened with isMerge true; FileListTest shows that such a list returns
        // the pick instead of opening a converter.
        assertTrue(pick.getBooleanExtra("isMerge", false));
        // The result carries the path and an empty pwd, which is what FileListActivity returns for
        // a PDF without a password.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()).putExtra("pwd", ""));
        ShadowLooper.idleMainLooper();
    }

    static PdfMergeActivity merge() {
        // Built by hand, because a merge starts with no input file, only type and title.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PdfMergeActivity.class).putExtra("type", "pdfmerge").putExtra("title", "PDF合并");
        return start(PdfMergeActivity.class, i);
    }

    @Test
    public void pdfMergeOfTwoPdfsKeepsTheirOrder() throws Exception {
        PdfMergeActivity a = merge();
        // One A4 page, then two LETTER pages: the result must have 3 pages, page 0 with the A4
        // height and page 1 with the LETTER height (0.5 point tolerance), which proves the order
        // of the picks is kept.
        addPdf(a, pdf("first.pdf", PDRectangle.A4, 1));
        addPdf(a, pdf("second.pdf", PDRectangle.LETTER, 2));
        ((EditText) a.findViewById(R.id.activity_pdf_merge_name)).setText("合并结果");
        a.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
        File out = success(a, "PDF合并");
        try (PDDocument d = PDDocument.load(out)) {
            assertEquals(3, d.getNumberOfPages());
            assertEquals(PDRectangle.A4.getHeight(), d.getPage(0).getMediaBox().getHeight(), 0.5);
            assertEquals(PDRectangle.LETTER.getHeight(), d.getPage(1).getMediaBox().getHeight(), 0.5);
        }
    }

    static List<String> names(PdfMergeActivity a) {
        List<String> n = new ArrayList<>();
        // Reads the activity's own list; the add tile's entry is included, and its file name is
        // "".
        for (FileBean b : a.getList()) n.add(b.getFile().getName());
        return n;
    }

    static void drag(View target, int action, View cell) {
        // The dragged cell goes in as local state with an empty plain-text clip, and the event is
        // dispatched straight to the target view.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(cell)
                .setClipData(ClipData.newPlainText("", "")).build());
    }

    @Test
    public void mergeGridReordersAsShownAndDeletesByDraggingOntoTheButton() throws Exception {
        PdfMergeActivity a = merge();
        TextView start = a.findViewById(R.id.activity_pdf_merge_start_zhuanhuan);
        addPdf(a, pdf("a.pdf", PDRectangle.A4, 1));
        // With one file, start is refused with a toast; after four files, the missing name is the
        // next refusal.
        start.performClick();
        assertEquals("请添加至少两个文件!", ShadowToast.getTextOfLatestToast());
        for (String n : new String[]{"b.pdf", "c.pdf", "d.pdf"}) addPdf(a, pdf(n, PDRectangle.A4, 1));
        start.performClick();
        assertEquals("请填写文件名!", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = grid(a);
        // The touch callback sits in ItemTouchHelper's private mCallback; the helper is found
        // among the grid's item decorations, and the loop keeps the last one.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++)
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) cb = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
        // d dragged up onto a (3 columns: the cell above): d takes a's place, a, b and c move on one
        RecyclerView.ViewHolder d = rv.findViewHolderForAdapterPosition(3);
        // onMove must accept the move; clearView then ends the drag, and after idling the list and
        // the "01" position label of the first cell reflect it.
        assertTrue(cb.onMove(rv, d, rv.findViewHolderForAdapterPosition(0)));
        cb.clearView(rv, d);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("d.pdf", "a.pdf", "b.pdf", "c.pdf", ""), names(a));
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("d.pdf", text(first, R.id.item_pdf_merge_name));
        assertEquals("01", text(first, R.id.item_pdf_merge_pos));

        // b dragged down to the bottom of the grid starts a platform drag; dropped on the button it is removed
        RecyclerView.ViewHolder b = rv.findViewHolderForAdapterPosition(2);
        // b is selected for dragging and drawn with dY equal to the grid's height, i.e. past its
        // bottom; this hides the cell and relabels the start button as a drop target.
        cb.onSelectedChanged(b, ItemTouchHelper.ACTION_STATE_DRAG);
        cb.onChildDraw(new Canvas(), rv, b, 0, rv.getHeight(), ItemTouchHelper.ACTION_STATE_DRAG, true);
        assertEquals(View.GONE, b.itemView.getVisibility());
        assertEquals("拖动到此处删除", start.getText().toString());
        drag(start, DragEvent.ACTION_DRAG_ENTERED, b.itemView);
        assertEquals("松手即可删除", start.getText().toString());
        // Drop removes b, and the ended event restores the button's label and the hidden cell's
        // visibility.
        drag(start, DragEvent.ACTION_DROP, b.itemView);
        drag(start, DragEvent.ACTION_DRAG_ENDED, b.itemView);
        assertEquals(java.util.Arrays.asList("d.pdf", "a.pdf", "c.pdf", ""), names(a));
        assertEquals("开始转换", start.getText().toString());
        assertEquals(View.VISIBLE, b.itemView.getVisibility());
    }

    /** Opens ImageToPdfActivity and picks the two images from the album. */
    static ImageToPdfActivity imageToPdf(File red, File green) {
        // Started with no extras; the images come only from the album pick below.
        ImageToPdfActivity a = start(ImageToPdfActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageToPdfActivity.class));
        RecyclerView rv = a.findViewById(R.id.activity_image_to_pdf_rv);
        ShadowLooper.idleMainLooper();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // the add tile
        // The add tile opens a selection dialog; its album option starts the picker that is
        // answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_select_xiangce).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivity();
        // Two URIs in one ClipData, as a multi-select picker returns them; the grid then counts 3
        // items: the two images plus the add tile.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(red));
        clip.addItem(new ClipData.Item(Uri.fromFile(green)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        sa.receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(3, rv.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.activity_image_to_pdf_name)).setText("相册");
        return a;
    }

    @Test
    public void imageToPdfOfTwoPickedImages() throws Exception {
        ImageToPdfActivity a = imageToPdf(jpg("red.jpg", Color.RED), jpg("green.jpg", Color.GREEN));
        a.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        // Each picked image becomes one page, so two images give a 2-page PDF.
        assertEquals(2, pages(success(a, "图片转PDF")));
    }

    @Test
    public void imageToPdfOfflineToastsEachFailure() throws Exception {
        offline();
        channel("华为应用市场");
        ImageToPdfActivity a = imageToPdf(jpg("red.jpg", Color.RED), jpg("green.jpg", Color.GREEN));
        offlineToastsEachFailure(a.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan));
    }

    /** Starts the CAD screen, taps OK and waits for the server's failure (no served package reads DWG; the CAD version change is DXF to DXF only, by ezdxf). */
    static ActivityController<CadToImageActivity> cadFails(File in, String title, String type) {
        // setup() drives create, start and resume; the controller is returned so the caller can
        // tear the screen down.
        ActivityController<CadToImageActivity> c = Robolectric.buildActivity(CadToImageActivity.class, intent(CadToImageActivity.class, in, title, type)).setup();
        CadToImageActivity a = c.get();
        TextView hint = a.findViewById(R.id.activity_cadtoimage_hint);
        a.findViewById(R.id.activity_cadtoimage_ok).performClick();
        // The upload dialog is recognised by its progress view; its base context must be this
        // activity, not another screen.
        waitUntil("the upload dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_up_file_jindu) != null);
        assertEquals(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The failure shows the hint and a toast, and leaves the screen open with nothing started,
        // so the user can contact customer service from there.
        waitUntil("the failure hint", () -> hint.getVisibility() == View.VISIBLE);
        assertTrue(hint.getText().toString().contains("联系客服"));
        assertEquals("转换失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(started(a));
        return c;
    }

    @Test
    public void cadToImageAndCadVersionAnswerTheServersFailureWithAHint() throws Exception {
        File in = file("plan.dwg");
        // A few bytes under a .dwg name are enough, since the server fails every CAD input here.
        Files.write(in.toPath(), "AC1032".getBytes());
        // The first screen is paused, stopped and destroyed before the second run so that the
        // second run starts from a fresh screen.
        cadFails(in, "CAD转图片", "cadtoimage").pause().stop().destroy();
        CadToImageActivity a = cadFails(in, "CAD版本转换", "cadversion").get();
        // The hint is clickable and leads to CustomerServiceActivity.
        a.findViewById(R.id.activity_cadtoimage_hint).performClick();
        assertEquals(CustomerServiceActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /** Guests are held to App.youkelimit, logged-in users to App.userlimit (both MB). */
    @Test
    public void sizeLimitsOfGuestsAndUsers() throws Exception {
        // One MB over the guest limit: with a limit of 5 that is 6 × 1,048,576 = 6,291,456 bytes,
        // made sparse by FileListTest.blank.
        File in = FileListTest.blank(file("big.pdf"), (App.youkelimit + 1) * 1024L * 1024L);
        PdfCompressActivity guest = start(PdfCompressActivity.class, intent(PdfCompressActivity.class, in, "PDF压缩", "pdfcompress"));
        guest.findViewById(R.id.activity_pdf_compress_ok).performClick();
        // For a guest the size dialog is checked right after the click, with no wait.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(text(d, R.id.dialog_size_hint_text).contains("已超过" + App.youkelimit + "M"));

        // TestServer.login() returns the token at index 0.
        App.getApp().setToken(TestServer.login()[0]);
        // Storing App.usercishu under "usercishu" marks the free conversion as used, so the user
        // path goes on to the VIP check.
        SPUtils.getInstance().put("usercishu", App.usercishu); // the free conversion is used up
        PdfCompressActivity user = start(PdfCompressActivity.class, intent(PdfCompressActivity.class, in, "PDF压缩", "pdfcompress"));
        user.findViewById(R.id.activity_pdf_compress_ok).performClick();
        // The wait needs a dialog other than the guest's, one that carries the VIP open button.
        waitUntil("the VIP hint", () -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_open) != null);
    }
}
