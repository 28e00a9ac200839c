/*
 * Lets the user pick several PDF files, arrange them in a three-column grid, and merge them on a
 * remote conversion server. The grid list always ends with an empty-path placeholder FileBean, so
 * every count and index skips the last element. Dragging reorders files, and dragging onto the
 * start button deletes one. The start button checks the free, guest or VIP quota through
 * getFileCount, getInfor and getFileCount2, then calls getService. That leads to upFile, which
 * uploads the files one at a time under a shared file_key. startCheck then polls checkJieGuo every
 * five seconds until the server reports failure or success, and getDownFile fetches the result and
 * opens the success screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.PdfMergeAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.event.PdfMergeEvent
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PdfMergeActivity : BaseActivity<BasePresent>(), PdfMergeAdapter.OnItemClickListener {

    /**
     * The requests in this class call ApiManage directly, so a plain BasePresent is enough.
     */
    override fun createPresenter(): BasePresent {
       return BasePresent();
    }

    /**
     * Files in merge and upload order. The last element is always the empty-path placeholder added
     * in onCreate and re-added in onActivityResult, so real files are at indices 0 until list.size
     * - 1.
     */
    var list: MutableList<FileBean> =  mutableListOf()
    var mAdapter: PdfMergeAdapter? = null
    /**
     * The item view being dragged. onSelectedChanged sets it when a drag begins, and onChildDraw
     * reads it, so it is only valid after the first drag has started.
     */
    lateinit var nowView: View
    /**
     * Set by ACTION_DROP so that ACTION_DRAG_ENDED skips a second notifyDataSetChanged after a
     * deletion, then cleared there.
     */
    var isdelete = false
    /**
     * Subscription of the five-second polling interval from startCheck. It is disposed on failure,
     * success, timeout or onDestroy.
     */
    var mDisposable: Disposable? = null
    /**
     * Source and target adapter positions of the most recent onMove step.
     */
    var toint: Int = 0
    var frint: Int = 0
    /**
     * True once the start button has switched to its delete look during the current gesture. It
     * keeps onChildDraw from resetting the button on every frame, and clearView clears it.
     */
    var isRvContent = false
    var imageDialog: AlertDialog? = null

    /**
     * Identifier passed to the analytics calls, the VIP hint dialog and the screens started from
     * here.
     */
    var type: String = "pdfmerge"
    /**
     * Index in list of the next file upload will send. The start button resets it to 0, and upFile
     * advances it once per file.
     */
    var pos = 0
    /**
     * True while a system drag-and-drop is running. onChildDraw sets it so the drag starts only
     * once, and ACTION_DRAG_ENDED clears it.
     */
    var isStartTuo = false

    /**
     * Builds the grid with its placeholder and attaches drag handling. It then wires the start
     * button both as the merge trigger and as the drop target for deleting a file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_merge)
        AndroidBug5497Workaround.assistActivity(this);
        // Sizes the spacer view to the status bar height so the content starts below it.
        var view = findViewById<View>(R.id.layout_status_height)
        var lp = view.getLayoutParams()
        lp.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.activity_pdf_merge_back).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        // The placeholder is a FileBean with an empty path. It stays last and is never uploaded or
        // counted.
        var bean = FileBean()
        bean.file = File("")
        list.add(bean)
        var lay = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).setLayoutManager(lay)
        mAdapter = PdfMergeAdapter(this,list)
        mAdapter?.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).setAdapter(mAdapter)
        // Spaces the cells by 10dp; the next statement turns off change animations so the full
        // refreshes after a move or delete do not flash.
        findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(10f)))
        (findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).getItemAnimator() as DefaultItemAnimator).setSupportsChangeAnimations(false);

        // Drag-only helper: getMovementFlags passes 0 as the swipe flags, so onSwiped is never
        // triggered.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // the trailing "add" item stays in place
                if (viewHolder.adapterPosition == list.size - 1) {
                    return 0
                }
                // All four directions are allowed because items move both along rows and between
                // rows of the grid.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            // Called once per cell the dragged item passes over. Each call moves it one step in
            // both the list and the adapter, so positions stay in step.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                frint = viewHolder.adapterPosition
                toint = target.adapterPosition
                // Refuses to swap with the placeholder, so it stays last whatever the drag does.
                if (toint == list.size - 1) {
                    return false
                }
                // A vertical drag in the 3-column grid reports a target 3 cells away, and
                // notifyItemMoved shifts every cell in between. Moving the item shifts the list
                // the same way, so the list order (the upload and merge order) matches the screen.
                list.add(toint, list.removeAt(frint))
                mAdapter?.notifyItemMoved(frint, toint)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    // Records the view so onChildDraw can measure it and hand it to the system
                    // drag as local state.
                    nowView = viewHolder!!.itemView
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            // 移动结束：刷新序号并恢复按钮（系统拖放进行中时由 ACTION_DRAG_ENDED 处理）
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                // Runs when the helper's drag ends.
                super.clearView(recyclerView, viewHolder)
                isRvContent = false
                if (!isStartTuo) {
                    // RecyclerView throws if notified while it computes a layout, so in that case
                    // the refresh is posted to run afterwards.
                    if (recyclerView.isComputingLayout) {
                        recyclerView.post { mAdapter?.notifyDataSetChanged() }
                    } else {
                        mAdapter?.notifyDataSetChanged()
                    }
                    findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("开始转换")
                    findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setBackground(ContextCompat.getDrawable(this@PdfMergeActivity, R.drawable.btn_3c76f8_bg_5))
                }
            }

            // 拖到宫格底部时开始系统拖放，松手在开始按钮上即删除该文件
            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                // Starts the system drag when the item has been pulled down far enough for its
                // bottom edge to reach the bottom of the grid. For a 900px grid and an item whose
                // bottom is at 300, that is dY >= 600. The item is hidden so only the drag shadow
                // shows.
                if (dY >= recyclerView.height - nowView.bottom && !isStartTuo) {
                    isStartTuo = true
                    nowView.visibility = View.GONE
                    // The clip data is empty; the drop handler finds the item through the local
                    // state, which is nowView.
                    val data = ClipData.newPlainText("", "")
                    // startDragAndDrop exists from API 24; older versions use startDrag with the
                    // same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        nowView.startDragAndDrop(data, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    } else {
                        nowView.startDrag(data, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    }
                }
                // On the first downward movement the start button switches to its delete look,
                // even before the system drag starts.
                if (!isRvContent && dY > 0) {
                    isRvContent = true
                    findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("拖动到此处删除")
                    findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setBackground(ContextCompat.getDrawable(this@PdfMergeActivity, R.drawable.btn_ff5563_bg_5))
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        })
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.activity_pdf_merge_rv))

        // A merge needs list.size > 2, meaning at least two real files plus the placeholder; for
        // example, two files give a size of 3. A file name is also required. The quota branch then
        // decides which request chain runs first.
        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if (list.size > 2){
                    var length = findViewById<EditText>(R.id.activity_pdf_merge_name).getText().toString().length
                    if (length == 0){
                        MyToastUtils.showToast("请填写文件名!")
                        return
                    }
                    // Starts uploading from the first file in the current grid order.
                    pos =0
                    // When the free count is 0 on this appChannel, the count is fetched again
                    // first. getFileCount in mode "2" then repeats the logged-in or guest
                    // branching below with the fresh value.
                    if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场"){
                        showDialog()
                        getFileCount("2")
                    }else if (mApp.token.length > 0){
                        showDialog()
                        getInfor()
                    }else{
                        // Guest path: the merge runs only while the locally stored guest count is
                        // below App.youkecishu and App.mianfeiwenjian is not positive. Otherwise
                        // the VIP hint is shown.
                        if (spUtils!!.getInt("youkecishu",0) < App.youkecishu && App.mianfeiwenjian <= 0){
                            showDialog()
                            getService()
                        }else{
                            YouMengManager.getInstance().sendVipHint(this@PdfMergeActivity,type)
                            showVipHintDialog(type)
                        }

                    }
                }else{
                    MyToastUtils.showToast("请添加至少两个文件!")
                }



            }
        })

        YouMengManager.getInstance().sendFileDetails(this,type)

        // Fetches the free count in mode "1" at startup. That mode only stores it and shows
        // nothing.
        if (App.mianfeiwenjian == 0 && mApp.appChannel == "华为应用市场"){
            getFileCount("1")
        }

        // Drop target for deleting files: the start button shows the delete prompt while a system
        // drag from the grid is running.
        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setOnDragListener(object : View.OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                println("v = [" + v + "], event = [" + event + "]")
                // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
                // receiving the later events of the drag.
                when (event!!.getAction()) {
                    // 开始拖动时调用
                    DragEvent.ACTION_DRAG_STARTED -> {
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("拖动到此处删除")
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setBackground(ContextCompat.getDrawable(this@PdfMergeActivity, R.drawable.btn_ff5563_bg_5))

                    }
                    // 进入拖放区域时调用
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("松手即可删除")
                    }
                    // 离开拖放区域时调用
                    DragEvent.ACTION_DRAG_EXITED -> {
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("拖动到此处删除")
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setBackground(ContextCompat.getDrawable(this@PdfMergeActivity, R.drawable.btn_ff5563_bg_5))
                    }

                    // 拖拽点移动时回调
                    DragEvent.ACTION_DRAG_LOCATION -> {
                    }
                    // 放下的操作
                    DragEvent.ACTION_DROP -> {
                        // Removes the list element equal to the dragged view's tag; if none is
                        // equal, the list is unchanged. The flag tells ACTION_DRAG_ENDED this
                        // refresh has already happened.
                        isdelete = true
                        var draggedView = event.localState as RelativeLayout
                        list.remove(draggedView.tag)
                        mAdapter?.notifyDataSetChanged()
                    }

                    // Ends every system drag, whether dropped here or not. It restores the hidden
                    // item, refreshes the grid unless a drop already did, and resets the button.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        isStartTuo = false
                        if(!isdelete)
                            mAdapter?.notifyDataSetChanged()
                        else
                            isdelete = false
                        var draggedView = event.localState as RelativeLayout
                        draggedView.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setText("开始转换")
                        findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).setBackground(ContextCompat.getDrawable(this@PdfMergeActivity, R.drawable.btn_3c76f8_bg_5))
                    }
                }



                return true
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: PdfMergeEvent) {
        val intent =  Intent(this, FileListActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("title", "PDF合并")
        intent.putExtra("isMerge", true)
        startActivityForResult(intent,10024)


    }

    /**
     * Inserts the picked file before the placeholder by removing the placeholder, appending the
     * file and then a new placeholder. For example, [A, +] becomes [A, B, +]. The pwd extra is
     * kept with the file and sent with its upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 10024) {


            var s = data?.getStringExtra("path")
            list.removeAt(list.size - 1)
            var bean = FileBean()
            bean.file = File(s)
            bean.pwd = data?.getStringExtra("pwd")
            list.add(bean)
            var placeholder = FileBean()
            placeholder.file = File("")
            list.add(placeholder)
            mAdapter?.notifyDataSetChanged()
        }
    }






    /**
     * Item clicks need no handling here.
     */
    override fun onItemClick(bean: FileBean) {

    }

    /**
     * mType "1" only updates App.mianfeiwenjian. Mode "2" then applies the same logged-in, guest
     * or VIP-prompt branching as the start button, or toasts why it cannot.
     */
    fun getFileCount(mType: String){

        // Both modes use the same request. doOnNext dismisses the progress dialog before any
        // branching, and the branch may open it again for the next request.
        ApiManage.getApi().getCount(mApp.imei,"0","1","")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<FileCountBean> {
                override fun accept(t: FileCountBean?) {
                    dismissDialog()
                    if (t != null){
                        if (t.code == 1){
                            App.mianfeiwenjian = t.data
                            if (mType == "2"){
                                if (mApp.token.length > 0){
                                    showDialog()
                                    getInfor()
                                }else{
                                    if (spUtils!!.getInt("youkecishu",0) < App.youkecishu && App.mianfeiwenjian <= 0){
                                        showDialog()
                                        getService()
                                    }else{
                                        YouMengManager.getInstance().sendVipHint(this@PdfMergeActivity,type)
                                        showVipHintDialog(type)
                                    }

                                }
                            }
                        }else if (mType == "2"){
                            MyToastUtils.showToast(t.msg)
                        }

                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    if (mType == "2") MyToastUtils.showToast("服务异常!")
                }

            })
            .onErrorReturn { FileCountBean() }
            .subscribe()
    }

    /**
     * VIP daily check: the merge starts only while the server's count is below App.VipDayCiShu.
     * For example, with a limit of 10, a count of 9 proceeds and a count of 10 shows the limit
     * dialog. Any other response code or a failure ends with a toast.
     */
    fun getFileCount2(){

        ApiManage.getApi().getCount(mApp.imei,"0","0","1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<FileCountBean> {
                override fun accept(t: FileCountBean?) {
                    dismissDialog()
                    if (t != null){
                        if (t.code == 1){
                            if (t.data < App.VipDayCiShu){
                                showDialog()
                                getService()
                            }else{
                                showNumberHintDialog()
                            }
                        }else{
                            MyToastUtils.showToast(t.msg)
                        }

                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }

            })
            .onErrorReturn { FileCountBean() }
            .subscribe()
    }

    /**
     * 获取我的信息
     */
    fun getInfor(){

        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<MyBean> {
                override fun accept(t: MyBean?) {
                    dismissDialog()
                    if (t != null){
                        if (t.code == 1){
                            if (t.data != null){
                                App.isVip = t.data.isvip
                                App.vip_type = t.data.vip_type
                                App.vip_times = t.data.vip_times
                                App.free_times = t.data.free_times

                                App.getApp().setUserId( t.data.user_id)
                                App.name = t.data.nickname
                                App.head = t.data.avatar
                                App.mobile = t.data.mobile

                                // Only the VIP flag is persisted; the other fields live in App for
                                // this process.
                                spUtils.put("isVip",App.isVip)

                                if (t.data.isvip == "1" ){
                                    t.data.vip?.let {
                                        if (it.package_auth != null){
                                            // The package limits are only updated when the VIP
                                            // record carries package_auth, so otherwise the
                                            // previous App values stay.
                                            App.Viplimit = it.package_auth.file_maxsize.toInt()
                                            App.VipDayCiShu = it.package_auth.file_limit_num.toInt()
                                            App.VipShuiYin  = it.package_auth.have_watermark.toInt()
                                            App.VipHeBing  = it.package_auth.table_merge.toInt()
                                            App.VipPiLiang  = it.package_auth.batch_process.toInt()
                                        }
                                    }
                                    // For vip_type "1" the expiry is in seconds and is multiplied
                                    // by 1000 for the millisecond formatter. Otherwise the text
                                    // shows the remaining vip_times.
                                    if (t.data.vip != null && App.vip_type == "1"){
                                        var sdf =  SimpleDateFormat("yyyy-MM-dd");
                                        var date = TimeUtils.millis2String(t.data.vip.exptime.toLong() * 1000, sdf);
                                        App.vipTime = t.data.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + date + "到期</font>"
                                    }else{
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    if (App.VipDayCiShu == 0){
                                        showDialog()
                                        getService()
                                    }else{
                                        showDialog()
                                        getFileCount2()
                                    }

                                }else{
                                    if (spUtils!!.getInt("usercishu",0) < App.usercishu && App.mianfeiwenjian <= 0){
                                        showDialog()
                                        getService()
                                    }else{
                                        showVipHintDialog(type)
                                    }

                                }
                            }else{
                                MyToastUtils.showToast("获取我的信息失败!")
                            }

                        }else if (t.code == 401){
                            if (spUtils!!.getInt("youkecishu",0) < App.youkecishu && App.mianfeiwenjian <= 0){
                                showDialog()
                                getService()
                            }else{
                                YouMengManager.getInstance().sendVipHint(this@PdfMergeActivity,type)
                                showVipHintDialog(type)
                            }
                        }else{
                            MyToastUtils.showToast(t.msg)
                        }
                    }else{
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }

            })
            .onErrorReturn { MyBean() }
            .subscribe()
    }

    /**
     * Gets the conversion server's address, secret and id. On success it starts the upload chain
     * with an empty file_key and leaves the progress dialog open for the whole chain. Every
     * failure dismisses the dialog.
     */
    fun getService(){
        YouMengManager.getInstance().sendConvert(this,type)

        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<ServiceAddressBean> {
                override fun accept(t: ServiceAddressBean?) {
                    if (t != null){
                        if (t.code == 1){
                            if (t.data !=null){
                                upFile(t,"")


                            }else{
                                dismissDialog()
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        }else{
                            dismissDialog()
                            MyToastUtils.showToast(t.msg)
                        }

                    }else{
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }

            })
            .onErrorReturn {ServiceAddressBean() }
            .subscribe()
    }

    /**
     * Uploads list[pos] as one part of a merge, then calls itself from the response until every
     * real file is sent. The first call passes an empty file_key and creates one. Each later call
     * passes that key back, so the server receives all parts under a single key.
     */
    fun upFile(bean: ServiceAddressBean,file_key: String) {
        var order = ""
        var md5 = ""
        val random = SecureRandom()
        // Builds a 20-digit random string whose MD5 becomes the file_key on the first call only.
        for (i in 0..19) {
            order += random.nextInt(10)
        }
        val requestbody = MultipartBody.Builder().setType(MultipartBody.FORM)
        //传递参数(key/value)
        requestbody.addFormDataPart("userid", mApp.userId_2)
        requestbody.addFormDataPart("file_name", findViewById<EditText>(R.id.activity_pdf_merge_name).getText().toString())
        requestbody.addFormDataPart("AppSecret", bean.data.appSecret)
        requestbody.addFormDataPart("serverid", bean.data.serverid)
        // Each file carries its own password, the pwd returned by the picker for that file.
        requestbody.addFormDataPart("password", list.get(pos).pwd)
        requestbody.addFormDataPart("merge_all", "1")//合并文件  所有文件合并为1个请传1
        // n is the number of real files. For example, three files plus the placeholder give a list
        // size of 4 and n = "3".
        requestbody.addFormDataPart("n", (list.size - 1).toString())//n为几个文件 合并时必填
        if (file_key.length == 0){
            md5 = EncryptUtils.encryptMD5ToString(order)
        }else{
            md5 = file_key
        }
        requestbody.addFormDataPart("file_key", md5)
        val file = list.get(pos).file
        //上传文件(fileContent)
        if(file != null) {
            // Inside this block, type is the media type string and shadows the activity's type
            // field.
            val type = "application/octet-stream" //此处以 任意文件类型 为例
            val fileBody = RequestBody.create(MediaType.parse(type), file)
            requestbody.addFormDataPart(
                "file",
                file.name, fileBody
            )
        }
        val build = requestbody.build()
        // pos is advanced before sending, so the callback compares it with the count of real
        // files. With three files, the calls see pos 1, 2 and 3, and only after the third upload
        // is 3 < 3 false.
        pos++
          ApiManage.getApi2().upFile2(build,bean.data.server + "/pdf/merge",bean.data.referer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { UpFilesBean() }
            .doOnNext(object : Consumer<UpFilesBean> {
                override fun accept(t: UpFilesBean?) {
                    if (t != null){
                        if (t.isSuccess){
                            if (pos < list.size - 1){
                                upFile(bean,md5)
                            }else{
                                // After the last upload, the merge is recorded and polling starts
                                // against the same server.
                                createRecord(t!!,bean.data.server)
                                startCheck(bean.data.server,t!!)
                            }
                        }else{
                            dismissDialog()
                            MyToastUtils.showToast("文件上传失败!")
                        }

                    }else{
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }

            })
            .subscribe()
    }

    /**
     * Reports the new job with the entered name changed to end in .pdf. "report.doc" becomes
     * "report.pdf" and "report" becomes "report.pdf". The size sent is that of list[0] only. The
     * reply is ignored.
     */
    fun createRecord(bean: UpFilesBean,path: String?){

        var fileName = findViewById<EditText>(R.id.activity_pdf_merge_name).getText().toString()
        if (fileName.lastIndexOf(".") > -1) {
            fileName = fileName.substring(0,fileName.lastIndexOf("."))+".pdf"
        }else{
            fileName = fileName+".pdf"
        }
        ApiManage.getApi().createFileRecord(bean.file_key,fileName,path,bean.handle_type,FileUtils.getLength(list.get(0).file).toString(),mApp.appChannel,mApp.imei)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext {
            }
            .doOnError {
            }
            .subscribe()
    }

    /**
     * Updates the job's status; the status strings used here are "2" after a failure or timeout
     * and "3" after success. The reply is ignored.
     */
    fun upRecord(status: String?,file_key: String?){

        ApiManage.getApi().upFileRecord(file_key,status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext {
            }
            .doOnError {
            }
            .subscribe()
    }

    /**
     * Polls every five seconds; the first tick, with t = 0, arrives after five seconds. Tick 120
     * arrives after about 605 seconds, which ends the wait with a failure. Any earlier tick calls
     * checkJieGuo.
     */
    fun startCheck(path: String?,bean: UpFilesBean){
        Observable.interval(5, TimeUnit.SECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(object : Observer<Long>{
                override fun onNext(t: Long) {
                    if (t >= 120){
                        if (mDisposable != null && !mDisposable!!.isDisposed ){
                            mDisposable!!.dispose()
                        }
                        MyToastUtils.showToast("转换失败!")
                        dismissDialog()
                        upRecord("2",bean.file_key)
                        YouMengManager.getInstance().sendConvertFailureTimeout(this@PdfMergeActivity,type)


                    }else{
                        checkJieGuo(path,bean)
                    }
                }

                // Keeps the subscription so checkJieGuo and onDestroy can stop the polling.
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }


    /**
     * Reads only the first entry's state. "2" stops polling as a failure, and "3" stops it and
     * fetches the result. Any other state, a failed reply or an error leaves the interval running
     * for the next tick.
     */
    fun checkJieGuo(path: String?,bean: UpFilesBean){

        ApiManage.getApi().checkJieGuo(path + "/pollings",bean.file_key,bean.handle_type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { CheckFileResultBean() }
            .doOnNext (object : Consumer<CheckFileResultBean> {
                override fun accept(t: CheckFileResultBean?) {
                    if (t != null){
                        if (t.isSuccess){
                            if (t.data[0].state == "2"){
                                dismissDialog()
                                if (mDisposable != null && !mDisposable!!.isDisposed ){
                                    mDisposable!!.dispose()
                                }
                                YouMengManager.getInstance().sendConvertFailure(this@PdfMergeActivity,type)
                                upRecord("2",bean.file_key)
                                MyToastUtils.showToast("转换失败!")

                            }else if (t.data[0].state == "3"){
                                if (mDisposable != null && !mDisposable!!.isDisposed ){
                                    mDisposable!!.dispose()
                                }
                                getDownFile(bean.file_key)
                                upRecord("3",bean.file_key)

                            }
                        }


                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {

                }

            })
            .subscribe()
    }


    /**
     * Looks up the merged file's URL and downloads it to App.APP_DOWN_PATH under the URL's file
     * name. On success it opens ConvertSuccessActivity with the local path and server keys and
     * closes this screen. The progress dialog opened at the start stays up until this download
     * ends.
     */
    fun getDownFile(key: String?){

        ApiManage.getApi().getDownFile(key)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { DownFileInForBean() }
            .doOnNext(object : Consumer<DownFileInForBean>{
                override fun accept(t: DownFileInForBean?) {
                    if (t != null){
                        if (t.data != null){

                            if (t.data.fileurl.length > 0){
                                var fileDownPath = App.APP_DOWN_PATH + MyUtils.getUrlFileName(t.data.fileurl)//拿到下载的地址
                                DownLoadManager.getInstance().startDown(fileDownPath,t.data.fileurl)
                                DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen{
                                    override fun onSuccess(path: String?) {
                                        dismissDialog()
                                        //跳转界面

                                        val intent: Intent
                                        intent = Intent(this@PdfMergeActivity, ConvertSuccessActivity::class.java)
                                        intent.putExtra("path", path)
                                        intent.putExtra("title", "PDF合并")
                                        intent.putExtra("down", t.data.downloadurl)
                                        intent.putExtra("filekey", t.data.file_key)
                                        intent.putExtra("type", type)
                                        startActivity(intent)
                                        finish()


                                    }

                                    override fun onError(e: Throwable) {
                                        dismissDialog()
                                        MyToastUtils.showToast("下载失败!" + e.toString())
                                    }

                                })
                            }else{
                                dismissDialog()
                                MyToastUtils.showToast("下载失败!")
                            }

                        }else{
                            dismissDialog()
                            MyToastUtils.showToast("服务异常!")
                        }
                    }else{
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }

            })
            .subscribe()

    }


    /**
     * Stops the polling interval so no further checks run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDisposable != null){
            if (! mDisposable!!.isDisposed){
                mDisposable!!.dispose()
            }
        }
    }

}
