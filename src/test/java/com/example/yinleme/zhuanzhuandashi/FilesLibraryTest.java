/*
 * Tests the file-library tab, FilesFragment in a bare FragmentActivity, and FilesOperateActivity
 * against TestServer. Records are created on the server first, with TestServer.record, and show()
 * then adds the fragment and waits for the expected number of rows, so a test must create its
 * records before calling show(). The tests cover the list and grid modes, opening a file and
 * marking it read, renaming, sharing and deleting from a row, the guest's device records before
 * login, and deleting several records on the multi-select screen. The @Before installs a client
 * with MyInterceptor, and the @After signs out and resets isVip.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.request.MyInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

import okhttp3.OkHttpClient;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file library tab (FilesFragment in a plain host) and its multi-select screen, against the server replacement. */
public class FilesLibraryTest extends AppTest {
    /**
     * A fixed local time in epoch milliseconds; rows show it formatted to the minute, and the
     * other records are placed whole minutes (60000 ms) away from it.
     */
    static final long T = LocalDateTime.of(2024, 5, 6, 15, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    ActivityController<FragmentActivity> host;
    FilesFragment fragment;
    /**
     * Arrays returned by TestServer.record; element 1 is the id that is passed to isRead, exists
     * and name.
     */
    String[] pdf, jpg;

    @Before
    public void client() {
        // as the start page sets it: token and imei headers on every call
        App.getApp().setClient(new OkHttpClient.Builder().addInterceptor(new MyInterceptor()).build());
    }

    @After
    public void signOut() {
        App.getApp().setToken("");
        App.isVip = "0";
    }

    /** A signed-in user with two converted files (the PDF downloaded), and another user's file. */
    String[] userWithTwoFiles() throws Exception {
        String[] user = TestServer.login();
        App.getApp().setToken(user[0]);
        App.getApp().setUserId(user[1]);
        // The JPEG is one minute newer and is listed first; the other user's record must not
        // appear, hence show(2).
        pdf = TestServer.record(user[1], "报告.pdf", "word2pdf", "%PDF-1.4".getBytes(), T);
        jpg = TestServer.record(user[1], "照片.jpg", "img2jpg", new byte[]{1}, T + 60000);
        TestServer.record(TestServer.login()[1], "别人的.pdf", "word2pdf", new byte[]{1}, T);
        // Only the PDF gets a local copy in APP_DOWN_PATH, so opening it uses the local path while
        // the image is shown from its link.
        Files.write(new File(App.APP_DOWN_PATH, "报告.pdf").toPath(), "%PDF-1.4".getBytes());
        return user;
    }

    void show(int rows) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new FilesFragment();
        // commitNow attaches the fragment at once, so requireView() works when rv() is called.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(rv(), rows);
    }

    RecyclerView rv() {
        return fragment.requireView().findViewById(R.id.fragment_files_rv);
    }

    static void waitFor(RecyclerView rv, int rows) {
        // Waits for the exact count, at least one laid-out child and no pending layout, so that
        // row() finds bound holders.
        waitUntil(rows + " rows", () -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0 && !rv.isLayoutRequested());
    }

    static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void listsTheUsersFilesInBothModesOpensOneAndMarksItRead() throws Exception {
        userWithTwoFiles();
        show(2);
        assertEquals("照片.jpg", text(row(rv(), 0), R.id.item_files_list1_name));
        assertEquals("报告.pdf", text(row(rv(), 1), R.id.item_files_list1_name));
        assertEquals("2024-05-06 15:30", text(row(rv(), 1), R.id.item_files_list1_time));
        // The read view is visible on an unread record and goes away once the record is opened.
        assertEquals(View.VISIBLE, row(rv(), 1).findViewById(R.id.item_files_list1_read_view).getVisibility());

        // The mode toggle switches to a GridLayoutManager, whose rows use the item_files_list2
        // ids.
        fragment.requireView().findViewById(R.id.fragment_files_moshi).performClick();
        assertEquals("列表", text(fragment.requireView(), R.id.fragment_files_moshi));
        assertTrue(rv().getLayoutManager() instanceof GridLayoutManager);
        waitFor(rv(), 2);
        assertEquals("报告.pdf", text(row(rv(), 1), R.id.item_files_list2_name));

        row(rv(), 1).performClick();
        Intent open = started(host.get());
        assertEquals(TbsWebviewActivity.class.getName(), open.getComponent().getClassName());
        // The local copy is opened in TbsWebviewActivity, and only that record is marked read on
        // the server.
        assertEquals(App.APP_DOWN_PATH + "报告.pdf", open.getStringExtra("path"));
        waitUntil("the dot to go", () -> row(rv(), 1).findViewById(R.id.item_files_list2_read_view).getVisibility() == View.GONE);
        assertTrue(TestServer.isRead(pdf[1]));
        assertFalse(TestServer.isRead(jpg[1]));

        // an image with no local copy is shown from its link
        row(rv(), 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_big_image_image) != null);
    }

    @Test
    public void renamesSharesAndDeletesFromTheSwipeMenu() throws Exception {
        String[] user = userWithTwoFiles();
        show(2);
        // The rename dialog is filled with the name without its extension; saving renames the
        // record on the server and the local copy.
        row(rv(), 1).findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.dialog_rename_edit);
        assertEquals("报告", edit.getText().toString());
        edit.setText("年报");
        dialog.findViewById(R.id.dialog_rename_ok).performClick();
        waitUntil("the new name", () -> text(row(rv(), 1), R.id.item_files_list1_name).equals("年报.pdf"));
        assertEquals("年报.pdf", TestServer.name(pdf[1]));
        assertTrue(new File(App.APP_DOWN_PATH, "年报.pdf").exists());
        assertFalse(new File(App.APP_DOWN_PATH, "报告.pdf").exists());

        // a VIP's share counts as task 7, whatever the file
        App.isVip = "1";
        // Sharing opens a chooser, and the task report reaches the server log for this user.
        row(rv(), 1).findViewById(R.id.item_files_list1_fenxiang).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(host.get()).getAction());
        waitUntil("the task report", () -> TestServer.logged("task " + user[1] + " 7 app"));

        // The delete button on the newest row removes that record, and the list drops to one row.
        row(rv(), 0).findViewById(R.id.item_files_list1_delete).performClick();
        waitFor(rv(), 1);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(TestServer.exists(jpg[1]));
        assertEquals("年报.pdf", text(row(rv(), 0), R.id.item_files_list1_name));
    }

    @Test
    public void guestSeesTheDevicesFilesThenTheUsersAfterLogin() throws Exception {
        App.getApp().setImei("dev-7");
        // A guest's records are stored under "dev:" followed by the imei, so a guest sees the
        // device's files.
        TestServer.record("dev:dev-7", "游客.pdf", "word2pdf", new byte[]{1}, T);
        show(1);
        assertEquals("游客.pdf", text(row(rv(), 0), R.id.item_files_list1_name));
        userWithTwoFiles();
        // After login, posting FilesEvent makes the fragment reload for the signed-in user.
        EventBus.getDefault().post(new FilesEvent());
        waitFor(rv(), 2);
        assertEquals("照片.jpg", text(row(rv(), 0), R.id.item_files_list1_name));
    }

    @Test
    public void multiSelectDeletesTheCheckedRecords() throws Exception {
        String[] user = TestServer.login();
        App.getApp().setToken(user[0]);
        String[][] recs = new String[12][];
        // Twelve records one minute apart going back from T, so row 0 holds the newest, the one at
        // T.
        for (int i = 0; i < 12; i++) recs[i] = TestServer.record(user[1], "文件" + i + ".pdf", "word2pdf", new byte[]{1}, T - i * 60000);
        show(12);
        fragment.requireView().findViewById(R.id.fragment_files_operate).performClick();
        // The intent is kept so a second multi-select screen can be started from it later.
        Intent intent = started(host.get());
        FilesOperateActivity operate = start(FilesOperateActivity.class, intent);
        RecyclerView rv = operate.findViewById(R.id.activity_files_operate_rv);
        waitUntil("the rows", () -> rv.getChildCount() > 0 && !rv.isLayoutRequested());
        assertEquals("2024-05-06 15:30", text(row(rv, 0), R.id.item_files_list1_time));
        row(rv, 0).findViewById(R.id.item_files_list1_layout).performClick();
        row(rv, 1).findViewById(R.id.item_files_list1_layout).performClick();
        // the ticks survive scrolling (rows are reused)
        for (int i = 0; i < 40; i++) rv.scrollBy(0, 50);
        for (int i = 0; i < 40; i++) rv.scrollBy(0, -50);
        assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.item_files_list1_check)).isChecked());

        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        waitUntil("the screen to close", operate::isFinishing);
        assertFalse(TestServer.exists(recs[0][1]));
        assertFalse(TestServer.exists(recs[1][1]));
        // Pausing and resuming the host makes the list reload, with 10 records left.
        host.pause().resume();
        waitFor(rv(), 10);

        // the server refuses records that are gone: the screen says so and stays
        FilesOperateActivity stale = start(FilesOperateActivity.class, intent);
        RecyclerView rv2 = stale.findViewById(R.id.activity_files_operate_rv);
        waitUntil("the rows", () -> rv2.getChildCount() > 0 && !rv2.isLayoutRequested());
        row(rv2, 0).findViewById(R.id.item_files_list1_layout).performClick();
        stale.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        waitUntil("a toast", () -> "没有可删除的文件".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        // with no network the screen says so and stays
        offline();
        // The ticked row is still selected, and offline the confirmed delete ends in a toast while
        // the screen stays open.
        stale.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        toast("服务异常!");
        assertFalse(stale.isFinishing());
    }
}
