/*
 * Fetches the user's records from the server page by page into one shared list, which both the
 * list and the grid adapters show. Switching mode therefore only swaps the layout manager,
 * decoration and adapter over the same data. The adapters receive this fragment, and its public
 * row helpers (read, delete, rename, preview, open folder) work by position in that list. Each
 * server reply updates one row and notifies the current adapter. Delete and rename close the
 * loading dialog when the reply arrives, on success or error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * 文件库(底部第二个tab)：登录用户(游客按设备)在服务器上的转换记录。
 * moshi 1 = 列表(FilesListAdapter, item_files_list1)，2 = 宫格(FilesAdapter, item_files_list2)。
 * 每次显示(onResume、onHiddenChanged)和登录后(FilesEvent)都重新加载。
 */
class FilesFragment : BaseFragment() {
    /**
     * Mode flag toggled between 1 and 2; it is also sent to the batch screen as "type".
     */
    var moshi = 1
    /**
     * The one list handed to whichever adapter is current. It is changed in place (clear/addAll,
     * removeAt, field updates) and never reassigned, so the adapters keep seeing the data.
     */
    var list: MutableList<FilesListBean.Data.mData> = ArrayList()
    /**
     * Current adapter, rebuilt by setAdapter, which onViewCreated calls before any load.
     */
    var mAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    var reNameDialog: AlertDialog? = null
    var imageDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so each view lifetime registers
        // exactly once.
        EventBus.getDefault().register(this)
        //列表/宫格切换
        view.findViewById<TextView>(R.id.fragment_files_moshi).setOnClickListener {
            moshi = if (moshi == 1) 2 else 1
            setAdapter()
        }
        //批量删除
        view.findViewById<TextView>(R.id.fragment_files_operate).setOnClickListener {
            if (list.isEmpty()) {
                MyToastUtils.showToast("暂无文件")
            } else {
                val intent = Intent(activity, FilesOperateActivity::class.java)
                intent.putExtra("type", moshi)
                // The whole list goes out as JSON, so the batch screen gets a copy of the rows as
                // they are now.
                intent.putExtra("data", Gson().toJson(list))
                startActivity(intent)
            }
        }
        setAdapter()
    }

    fun setAdapter() {
        val rv = requireView().findViewById<RecyclerView>(R.id.fragment_files_rv)
        // Every call adds one decoration, so the old ones are cleared first; without this, each
        // toggle would stack another divider.
        while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
        if (moshi == 1) {
            // The button names the mode it switches to, not the current one.
            requireView().findViewById<TextView>(R.id.fragment_files_moshi).text = "宫格"
            rv.layoutManager = LinearLayoutManager(activity)
            // List mode: a 1dp divider in the theme background colour, with no padding.
            rv.addItemDecoration(MyRecyclerViewDivider(activity, 0, ConvertUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.theme_bg)))
            rv.setPadding(0, 0, 0, 0)
            mAdapter = FilesListAdapter(this, R.layout.item_files_list1, list)
        } else {
            requireView().findViewById<TextView>(R.id.fragment_files_moshi).text = "列表"
            // Grid mode: three columns, a 7dp gap, and 14dp/10dp padding around the grid.
            rv.layoutManager = GridLayoutManager(activity, 3)
            rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(7f)))
            rv.setPadding(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(10f), ConvertUtils.dp2px(14f), ConvertUtils.dp2px(10f))
            mAdapter = FilesAdapter(this, R.layout.item_files_list2, list)
        }
        rv.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // onResume also fires for a hidden tab, and onHiddenChanged covers the moment the tab is
        // shown. Loading here only when visible avoids a load nobody sees.
        if (!isHidden) getFilesList(1, ArrayList())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each load starts at page 1 with a fresh accumulator.
        if (!hidden) getFilesList(1, ArrayList())
    }

    //登录后换成用户的文件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun filesEvent(event: FilesEvent) {
        getFilesList(1, ArrayList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** Loads page after page (20 rows each) into rows, then shows them all at once. */
    fun getFilesList(page: Int, rows: MutableList<FilesListBean.Data.mData>) {
        // Asks for 20 rows per page, keyed by mApp.imei.
        ApiManage.getApi().getFilesList(mApp.imei, page.toString(), "20")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Stops if the view was destroyed while the request ran: no further pages are
                    // fetched and nothing is touched.
                    if (view == null) return@subscribe
                    if (it.code == 1) {
                        // A missing data block counts as an empty page and ends the loop.
                        val data = it.data?.data ?: ArrayList()
                        rows.addAll(data)
                        // A full page means there may be more. For 45 rows, pages 1 and 2 give 20
                        // each and page 3 gives 5, which ends the loop. For exactly 40 rows, page
                        // 3 comes back empty and ends it.
                        if (data.size == 20) {
                            getFilesList(page + 1, rows)
                        } else {
                            // The shown list is replaced only once every page is in, so an error
                            // on a later page leaves the previous rows on screen.
                            list.clear()
                            list.addAll(rows)
                            mAdapter?.notifyDataSetChanged()
                            showEmpty()
                        }
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }, { MyToastUtils.showToast("服务异常!") })
    }

    fun showEmpty() {
        view?.findViewById<View>(R.id.fragment_files_empty)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    //标记已读，成功后刷新这一行
    fun readFile(fileKey: String?, position: Int?) {
        ApiManage.getApi().setRead(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null position maps to -1, which getOrNull turns into null, so position is
                    // known to be non-null below.
                    val item = list.getOrNull(position ?: -1)
                    // Comparing file_key skips the update if the list was reloaded or shifted
                    // while the request ran. Errors are ignored.
                    if (it.code == 1 && item != null && item.file_key == fileKey) {
                        item.isread = 1
                        mAdapter?.notifyItemChanged(position!!)
                    }
                }, {})
    }

    fun checkFileExists(fileName: String): Boolean {
        //图片转换结果可能已移到相册目录
        return File(App.APP_DOWN_PATH + fileName).exists() || File(MyUtils.getSaveImagePath() + fileName).exists()
    }

    //解压后的文件夹
    fun gotoCad(path: String) {
        val intent = Intent(activity, CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    fun showImageDialog(url: String?) {
        if (imageDialog == null) imageDialog = AlertDialog.Builder(activity).create()
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier. The layout is set again on every
        // call.
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        val window = imageDialog?.window!!
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        ImageLoadUtils.loadImage(url, window.findViewById<ImageView>(R.id.dialog_big_image_image), R.drawable.image_default)
    }

    //删除服务器上的记录(调用方已显示加载框)
    fun delFile(id: String?, position: Int) {
        ApiManage.getApi().delFile(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissDialog()
                    if (it.code == 1) {
                        MyToastUtils.showToast("删除成功!")
                        // Removes the row only if the same id is still at that position; otherwise
                        // the list waits for the next reload. The empty view is updated either
                        // way.
                        if (list.getOrNull(position)?.id == id) {
                            list.removeAt(position)
                            mAdapter?.notifyItemRemoved(position)
                        }
                        showEmpty()
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }, {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
    }

    fun showReNameDialog(fileKey: String, position: Int) {
        // The row is captured now; a position outside the list opens nothing.
        val item = list.getOrNull(position) ?: return
        if (reNameDialog == null) reNameDialog = AlertDialog.Builder(activity).create()
        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        val window = reNameDialog?.window!!
        window.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Lets the soft keyboard appear for the EditText inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val edit = window.findViewById<EditText>(R.id.dialog_rename_edit)
        // Prefills the name without its last extension: "report.pdf" gives "report", "a.b.pdf"
        // gives "a.b", and a name with no dot stays whole.
        edit.setText(item.new_file_name.substringBeforeLast("."))
        edit.setSelection(edit.text.length)
        window.findViewById<View>(R.id.dialog_rename_ok).setOnClickListener {
            // Input made only of spaces counts as empty after trimming.
            val newName = edit.text.toString().trim()
            if (newName.isEmpty()) {
                MyToastUtils.showToast("请输入新文件名")
            } else {
                // The loading dialog shown here is closed by reName's reply handlers.
                showDialog()
                reName(fileKey, newName, item)
                reNameDialog?.dismiss()
            }
        }
        window.findViewById<View>(R.id.dialog_rename_cancel).setOnClickListener { reNameDialog?.dismiss() }
    }

    //服务器改名成功后，本地文件也跟着改名
    fun reName(fileKey: String, newName: String, item: FilesListBean.Data.mData) {
        // Takes the row object rather than its position and looks the position up again after the
        // reply, so the right row is updated even if rows moved.
        ApiManage.getApi().reName(fileKey, newName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissDialog()
                    if (it.code == 1) {
                        for (dir in arrayOf(App.APP_DOWN_PATH, MyUtils.getSaveImagePath())) {
                            // Each local copy under the old name, in either folder, is renamed to
                            // the name the server returned.
                            if (File(dir + item.new_file_name).exists()) FileUtils.rename(dir + item.new_file_name, it.data.new_file_name)
                        }
                        item.new_file_name = it.data.new_file_name
                        item.fileurl = it.data.fileurl
                        item.downloadurl = it.data.downloadurl
                        // Gives -1 when the item is no longer in the list; then nothing is
                        // redrawn.
                        val position = list.indexOf(item)
                        if (position >= 0) mAdapter?.notifyItemChanged(position)
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }, {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
    }

    //会员任务上报(7 = 分享)，出错不提示
    fun upTackPart(type: String) {
        // Reports only when App.isVip is "1"; everyone else returns at once.
        if (App.isVip != "1") return
        ApiManage.getApi().tackPart(type, "app")
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }
}
