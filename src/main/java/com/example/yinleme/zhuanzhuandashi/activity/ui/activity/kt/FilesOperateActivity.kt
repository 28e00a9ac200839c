/*
 * Shows a set of files handed over as JSON and lets the user tick some of them and delete them on
 * the server. The `type` extra picks the layout: 1 gives a vertical list of checkbox rows, and any
 * other value gives a three-column grid. The `isIscheck` flag on each entry of `list` holds the
 * selection. The row checkboxes, row taps and the select-all toggle all write that flag, and the
 * delete button reads it. Delete collects the ticked ids, asks for confirmation in
 * `showHintDialog`, then `delete` calls the API and closes the screen when the server reports
 * success.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList

class FilesOperateActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Built in `onCreate` over the same `list` instance, so flags changed on `list` show up after
     * `setNewData`.
     */
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    /**
     * Read from the "type" extra, default 0. It picks the list or grid layout and is also passed
     * to `getFileImage` when choosing each icon.
     */
    var type = 0
    /**
     * Replaced in `onCreate` by the parsed "data" extra. Its entries' `isIscheck` flags are the
     * selection that the delete button reads.
     */
    var list: MutableList<FilesListBean.Data.mData> = ArrayList()
    /**
     * Created once on the first delete request and reused afterwards; its content and listeners
     * are set again on every show.
     */
    var hintDialog : AlertDialog?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)
        val view: View = findViewById(R.id.layout_status_height)
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        // Sizes the top spacer view to the status bar height so the content starts below it.
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        type = intent.getIntExtra("type", 0)

        // The `TypeToken` keeps the element type at runtime, so Gson builds `mData` objects rather
        // than generic maps.
        var listType  = object : TypeToken<MutableList<FilesListBean.Data.mData>>(){}.type
        list = Gson().fromJson(intent.getStringExtra("data"), listType)

        findViewById<TextView>(R.id.activity_files_operate_back).setOnClickListener { finish() }

        // Only the value 1 gets the list layout; 0 and every other value fall to the grid branch.
        if (type == 1) {
            val manager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).layoutManager = manager
            // Adds a 1dp line in the `theme_bg` colour between rows.
            findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1f), ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))
            mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, list) {
                override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                    helper?.setText(R.id.item_files_list1_name, item?.new_file_name)
                    // createtime is in seconds and is multiplied by 1000 to get milliseconds, so
                    // 1600000000 becomes 1600000000000 (24-hour clock, as in the file library).
                    var time = TimeUtils.millis2String(item?.createtime!! * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm"))
                    helper?.setText(R.id.item_files_list1_time, time)
                    helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item!!.new_file_size))
                    val swMenu: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
                    val check: CheckBox? = helper?.getView(R.id.item_files_list1_check)
                    val share: ImageView? = helper?.getView(R.id.item_files_list1_fenxiang)
                    helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(this@FilesOperateActivity, MyUtils.getFileType(item?.new_file_name), type))
                    // The checkbox is shown, the share icon is hidden and swiping is turned off,
                    // so on this screen the row only serves selection.
                    check?.visibility = View.VISIBLE
                    share?.visibility = View.GONE
                    swMenu?.setSwipeEnable(false)
                    // Views are reused, so the listener set here is replaced on every bind. It
                    // keeps the flag of the item bound right now in sync with the box. It is set
                    // before the box, so setting the box cannot reach the previous row's item.
                    check?.setOnCheckedChangeListener { buttonView, isChecked ->
                        item.isIscheck = isChecked
                    }
                    check?.isChecked = item.isIscheck!!
                    // Tapping anywhere on the row flips the box. Setting the box also fires the
                    // listener above, so the flag ends up the same either way.
                    helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {
                        if (!check?.isChecked!!) {
                            check.isChecked = true
                            item.isIscheck = true
                        }else {
                            check.isChecked = false
                            item.isIscheck = false
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).adapter = mAdapter
        }else {
            // Three columns with a 7dp gap, and 14dp side and 10dp top and bottom padding around
            // the grid.
            val manager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).layoutManager = manager
            findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(7f)))
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).setPadding(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(10f), ConvertUtils.dp2px(14f), ConvertUtils.dp2px(10f))
            mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list2, list) {
                override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                    helper?.setText(R.id.item_files_list2_name, item?.new_file_name)
                    var time = TimeUtils.millis2String(item?.createtime!! * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm"))
                    helper?.setText(R.id.item_files_list2_time, time)
                    helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item!!.new_file_size))
                    helper?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(this@FilesOperateActivity, MyUtils.getFileType(item?.new_file_name), type))
                    var ck: CheckBox? = helper?.getView(R.id.item_files_list2_ck)
                    ck?.visibility = View.VISIBLE
                    // Works the same as in the list branch: the listener is replaced on each bind
                    // and is set before the box state is restored.
                    ck?.setOnCheckedChangeListener { buttonView, isChecked ->
                        item.isIscheck = isChecked
                    }
                    ck?.isChecked = item.isIscheck!!
                    // The whole cell acts as the toggle, just as the row layout does in the list
                    // branch.
                    helper?.itemView?.setOnClickListener {
                        if (!ck?.isChecked!!) {
                            ck.isChecked = true
                            item.isIscheck = true
                        }else {
                            ck.isChecked = false
                            item.isIscheck = false
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).adapter = mAdapter
        }

        findViewById<TextView>(R.id.activity_files_operate_fenxiang).setOnClickListener { }
        findViewById<TextView>(R.id.activity_files_operate_delete).setOnClickListener {
            // Each ticked item adds its id and a comma. For example, ticked ids 3 and 7 give
            // "3,7,". An empty result means nothing is ticked.
            var stringBuffer = StringBuffer()
            for ((index,item) in list.withIndex()){
                if (item.isIscheck){
                    stringBuffer.append(item.id)
                    stringBuffer.append(",")
                }
            }

            // With nothing selected, a toast asks the user to choose files first and no dialog
            // opens.
            if (stringBuffer.toString().isEmpty()){
                MyToastUtils.showToast("请先选择要删除的文件!")
            }else {
                //执行删除
                showHintDialog(stringBuffer.toString())
            }
        }
        findViewById<TextView>(R.id.activity_files_operate_check).setOnClickListener {
            // The button's own label holds the toggle state: "全选" means select everything next,
            // and the other label means clear everything. `setNewData` with the same list rebinds
            // the rows, so the boxes follow the new flags.
            if (findViewById<TextView>(R.id.activity_files_operate_check).text.equals("全选")){
                findViewById<TextView>(R.id.activity_files_operate_check).text = "取消全选"
                for ((i,item) in list.withIndex()){
                    item.isIscheck = true
                }
                mAdapter?.setNewData(list)
            }else {
                findViewById<TextView>(R.id.activity_files_operate_check).text = "全选"
                for ((i,item) in list.withIndex()){
                    item.isIscheck = false
                }
                mAdapter?.setNewData(list)
            }
        }
    }

    /**
     * `str` is the comma-terminated id list built by the delete button.
     */
    fun showHintDialog(str : String){
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        // The content is set after `show()`, because `AlertDialog` installs its own layout when
        // first shown and would replace a view set earlier.
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)

        val window:Window = hintDialog?.window!!
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val content: TextView = window.findViewById(R.id.dialog_caozuo2_hint_content)
        val ok : TextView = window.findViewById(R.id.dialog_caozuo2_hint_ok)
        val cancel : TextView = window.findViewById(R.id.dialog_caozuo2_hint_cancel)
        val title : TextView? = window.findViewById(R.id.dialog_caozuo_hint_title)
        content.text = Html.fromHtml("确认删除选中文件？<br />文件删除后不可恢复")
        cancel.setOnClickListener {
            hintDialog?.dismiss()
        }
        // Confirming shows the progress dialog and strips the trailing comma ("3,7," becomes
        // "3,7"). It then sends the ids and closes the prompt.
        ok.setOnClickListener {
            showDialog()
            delete(str.substring(0, str.length - 1))
            hintDialog?.dismiss()
        }
    }

    /**
     * Takes the comma-separated ids with no trailing comma. The request runs on the IO scheduler
     * and its result is handled on the main thread.
     */
    fun delete(str : String) {
        ApiManage.getApi().delFile(str)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.onErrorReturn { null }
            ?.doOnNext(object :Consumer<BaseSocketBean> {
                override fun accept(t: BaseSocketBean?) {
                    // The progress dialog opened in `showHintDialog` is closed first on this path,
                    // and on the error path below.
                    dismissDialog()
                    // A failed request does not come here: in RxJava 2 the null from
                    // onErrorReturn becomes an error, which doOnError below handles.
                    if (t != null) {
                        // A refusal (code other than 1) shows the server's reason and keeps the screen.
                        if (t.code != 1) {
                            MyToastUtils.showToast(t.msg)
                            return
                        }
                        // Only code 1 reaches here: it confirms the deletion and closes this
                        // screen.
                        MyToastUtils.showToast("删除成功!")
                        finish()
                    }else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })?.doOnError(object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    // Any failure of the request ends here with a generic service-error toast, and
                    // the screen stays open.
                    MyToastUtils.showToast("服务异常!")
                }
            })?.subscribe({}, {})
    }
}
