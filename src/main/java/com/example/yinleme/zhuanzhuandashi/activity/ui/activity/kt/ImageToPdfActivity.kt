/*
 * Lets the user collect images in a four-column grid, reorder or delete them by dragging, and send
 * them to a remote service that merges them into one PDF. The picked-image list always ends with
 * one entry whose url is empty, and that placeholder is left out of every upload. The start button
 * runs a quota chain through getFileCount, getInfor or the guest count, which ends in getService
 * fetching a server address and passing it to upFile. upFile sends one image per request and
 * recurses with a shared file key; then createRecord and startCheck poll every five seconds until
 * checkJieGuo sees a final state and getDownFile fetches the result. Dragging an item below the
 * grid starts a platform drag-and-drop, and dropping it on the start button removes it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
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
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.event.ImageToPdfEvent
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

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

import kotlinx.android.synthetic.main.activity_image_to_pdf.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the adapter's click listener so tapping an image opens it enlarged. The
 * ItemTouchHelper callback and the start button's drag listener share drag state through
 * isStartTuo, isRvContent, isdelete and nowView.
 */
class ImageToPdfActivity : BaseActivity<BasePresent>(), ImageToPdfAdapter.OnItemClickListener {

    /**
     * Images in display order followed by exactly one entry with an empty url. onMove,
     * onActivityResult, the start check and upFile all rely on that placeholder staying last.
     */
    var list = mutableListOf<ImageToPdfBean>()
    var mAdapter: ImageToPdfAdapter? = null

    /**
     * Created on the first preview and reused for every later one.
     */
    var imageDialog: AlertDialog? = null
    /**
     * Holds the polling subscription from startCheck, so that the timeout branch, checkJieGuo and
     * onDestroy can stop it.
     */
    var mDisposable: Disposable? = null

    /**
     * The item view being dragged. It is set in onSelectedChanged when a drag begins and read in
     * onChildDraw, so it is not initialized until the first drag starts.
     */
    lateinit var nowView: View
    /**
     * True from the moment onChildDraw starts a platform drag-and-drop until ACTION_DRAG_ENDED. It
     * stops the drag from being started twice, and it keeps clearView from restoring the button
     * while the drop is still pending.
     */
    var isStartTuo = false
    /**
     * Set once per gesture when the item first moves downward, so the button switches to its
     * delete look only once. clearView resets it.
     */
    var isRvContent = false

    /**
     * Source and target adapter positions of the latest onMove. They are only written in this
     * class.
     */
    var frint : Int = 0
    var toint : Int = 0

    /**
     * Key passed to every YouMengManager call here and forwarded to the success screen.
     */
    var type = "imagetopdf"
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Order matters here. The placeholder is added before the adapter is built, and the touch
     * helper and drag listener are attached afterwards, so all of them work on the same list
     * instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_to_pdf)

        AndroidBug5497Workaround.assistActivity(this)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_image_to_pdf_back.setOnClickListener {
            finish()
        }

        // An empty selection still shows one cell, the placeholder.
        val bean = ImageToPdfBean()
        bean.url = ""
        list.add(bean)
        val layoutManager = GridLayoutManager(this, 4)
        activity_image_to_pdf_rv.layoutManager = layoutManager
        mAdapter = ImageToPdfAdapter(this, list)
        mAdapter?.setItemClickListener(this)
        activity_image_to_pdf_rv.adapter = mAdapter
        activity_image_to_pdf_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5F)))

        // Reports this screen to YouMengManager under the type key.
        YouMengManager.getInstance().sendFileDetails(this,type)

        //取消item的动画
        (activity_image_to_pdf_rv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        //添加手势
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Returning 0 disables dragging for ViewHolder2 holders. It also disables it whenever
            // the list has fewer than 3 entries, for example one image plus the placeholder, so a
            // lone image can be neither reordered nor dragged out to be deleted.
            override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
                if (viewHolder is ImageToPdfAdapter.ViewHolder2 || list.size < 3) {
                    return 0
                }

                // All four directions are allowed so items can cross grid rows. The swipe flags
                // are 0, so onSwiped is never triggered.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {

            }

            // Moves the dragged element with adjacent swaps, so every item between the two
            // positions shifts by one, matching the single notifyItemMoved. For example, moving 0
            // to 2 swaps (0,1) and then (1,2), leaving the old items 1 and 2 at positions 0 and 1.
            override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
                val fromPosition = viewHolder?.adapterPosition!!
                frint = fromPosition
                val toPosition = target?.adapterPosition!!
                toint = toPosition
                val integer = target?.itemViewType

                // A move onto the placeholder cell changes nothing in the list, which keeps the
                // placeholder last, but the method still returns true.
                if (integer != ImageToPdfAdapter.TYPE_ADD) {
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(list, i, i + 1)
                        }
                    } else {
                        // Reverse direction: moving 3 to 1 swaps (3,2) and then (2,1).
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(list, i, i - 1)
                        }
                    }
                    if(mAdapter!=null)
                    mAdapter?.notifyItemMoved(fromPosition, toPosition)
                }
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            // Only the start of a drag is captured. On release, actionState is idle and nowView
            // keeps the last dragged view.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    nowView = viewHolder!!.itemView
                }
                super.onSelectedChanged(viewHolder, actionState)
            }


            //移动结束
            override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
                super.clearView(recyclerView, viewHolder)
                isRvContent = false
                // Restores the grid and the normal button only if no platform drag was started.
                // Otherwise ACTION_DRAG_ENDED in the drag listener does this once the drop
                // finishes.
                if (!isStartTuo) {
                    // notifyDataSetChanged throws IllegalStateException while RecyclerView is
                    // computing a layout, so the refresh is posted to run after the current pass.
                    if (activity_image_to_pdf_rv.isComputingLayout) {
                        activity_image_to_pdf_rv.post(ClearViewRunnable())
                    } else {
                        if(mAdapter!=null)
                        mAdapter?.notifyDataSetChanged()
                    }
                    // Puts back the normal start-button background and label.
                    activity_image_to_pdf_start_zhuanhuan.background = ContextCompat.getDrawable(this@ImageToPdfActivity, R.drawable.btn_3c76f8_bg_5)
                    activity_image_to_pdf_start_zhuanhuan.text = "开始转换"
                }
            }

            //重写拖拽可用
            override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

                val height = recyclerView?.height!! + activity_image_to_pdf_name.height + activity_image_to_pdf_hint.height+ dpTopx(30) - nowView.bottom
                // The clip is empty. The drop handler finds the dragged view through the local
                // state instead.
                val data = ClipData.newPlainText("", "")
                //第一次在最后的地方才开启拖动，再下来移动没有到底
                if (dY >= recyclerView?.height!! - nowView.bottom&&!isStartTuo) {
                    // From here the system drag shadow stands in for the item, which is hidden.
                    // nowView is passed as the local state so the drop target can find what to
                    // remove.
                    isStartTuo = true//开始了拖动
                    nowView.visibility = View.GONE
                    // startDragAndDrop exists from API 24, and older versions use startDrag with
                    // the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        nowView.startDragAndDrop(data, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    } else {
                        nowView.startDrag(data, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    }
                }

                //开始treeview里面的垃圾桶删除操作
                if (dY >= height) {

                } else if (!isRvContent && dY > 0) {
                    // Any downward movement turns the start button into the delete target even
                    // before the platform drag begins.
                    isRvContent = true

                    activity_image_to_pdf_start_zhuanhuan.text = "拖动到此处删除"
                    activity_image_to_pdf_start_zhuanhuan.background = ContextCompat.getDrawable(this@ImageToPdfActivity, R.drawable.btn_ff5563_bg_5)
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun getAnimationDuration(recyclerView: RecyclerView?, animationType: Int, animateDx: Float, animateDy: Float): Long {

                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

        }).attachToRecyclerView(activity_image_to_pdf_rv)

        // Checks run in order and the first match wins: nothing picked, empty name, the
        // channel-specific count refresh, a stored token, a guest over the limit, and finally an
        // ordinary guest.
        activity_image_to_pdf_start_zhuanhuan.setOnClickListener {

            // A size of 1 means only the placeholder is present.
            if (list.size <= 1) {
                MyToastUtils.showToast("请先选择要转换的图片!")
            } else if (activity_image_to_pdf_name.text.toString().isEmpty()){
                MyToastUtils.showToast("请填写文件名!")
            }else {
                // When App.mianfeiwenjian is 0 and the channel matches this name,
                // getFileCount("2") re-reads the count and then runs the same token and guest
                // checks as the branches below. A stored token leads to getInfor, a guest at or
                // over App.youkecishu sees the hint dialog, and any other guest goes straight to
                // getService.
                if (App.mianfeiwenjian == 0&&mApp!!.getAppChannel() == "华为应用市场") {
                    showDialog()
                    getFileCount("2")
                } else if (mApp!!.getToken().isNotEmpty()) {
                    showDialog()
                    getInfor()
                } else if (spUtils!!.getInt("youkecishu", 0) >= App.youkecishu) {
                    YouMengManager.getInstance().sendVipHint(this@ImageToPdfActivity,type)
                    showVipHintDialog(type)
                } else {
                    showDialog()
                    getService()
                }
                // Reset synchronously. The requests started above answer later on the main thread,
                // so upFile always begins at index 0.
                pos = 0
            }
        }

        // Quiet prefetch in mode "1". Only App.mianfeiwenjian is updated, and a failure shows no
        // toast.
        if (App.mianfeiwenjian == 0&&mApp!!.getAppChannel() == "华为应用市场") {
            getFileCount("1")
        }

        // 设置垃圾桶接受数据
        activity_image_to_pdf_start_zhuanhuan.setOnDragListener { v, event ->
            println("v = [$v], event = [$event]")
            // The system sends this drop target every event of the drag. Returning true at the end
            // keeps events arriving for the whole drag.
            when (event.action) {

                DragEvent.ACTION_DRAG_STARTED -> {
                    activity_image_to_pdf_start_zhuanhuan.text = "拖动到此处删除"
                    activity_image_to_pdf_start_zhuanhuan.background = ContextCompat.getDrawable(this@ImageToPdfActivity, R.drawable.btn_ff5563_bg_5)
                }

                DragEvent.ACTION_DRAG_ENTERED -> {
                    activity_image_to_pdf_start_zhuanhuan.text = "松手即可删除"
                }

                // isdelete tells ACTION_DRAG_ENDED that the adapter has already been refreshed.
                DragEvent.ACTION_DROP -> {
                    isdelete = true
                    val localState = event.localState
                    // The local state is the nowView passed when the drag started, and this cast
                    // assumes the item root is a RelativeLayout.
                    val tag = (localState as RelativeLayout).tag
                    // Removes the element equal to the dragged view's tag. If no element matches,
                    // the list is left unchanged.
                    list.remove(tag)
                    mAdapter?.notifyDataSetChanged()
                }

                // Runs for every finished drag, whether or not it was dropped here. It resets
                // isStartTuo, refreshes the grid unless the drop already did, shows the hidden
                // view again and restores the button.
                DragEvent.ACTION_DRAG_ENDED -> {

                    isStartTuo = false

                    // A drag released elsewhere still needs a refresh so the grid redraws its
                    // items.
                    if (!isdelete) {
                        if(mAdapter!=null)
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        isdelete = false
                    }

                    (event.localState as RelativeLayout).visibility = View.VISIBLE
                    activity_image_to_pdf_start_zhuanhuan.text = "开始转换"
                    activity_image_to_pdf_start_zhuanhuan.background = ContextCompat.getDrawable(this@ImageToPdfActivity, R.drawable.btn_3c76f8_bg_5)
                }

                DragEvent.ACTION_DRAG_EXITED -> {
                    activity_image_to_pdf_start_zhuanhuan.text = "拖动到此处删除"
                    activity_image_to_pdf_start_zhuanhuan.background = ContextCompat.getDrawable(this@ImageToPdfActivity, R.drawable.btn_ff5563_bg_5)
                }
            }

            true
        }

    }

    /**
     * Called for image cells; a null bean would throw here.
     */
    override fun onItemClick(bean: ImageToPdfBean?) {
        showImageDialog(bean!!.url)
    }

    /**
     * Set by ACTION_DROP and cleared in ACTION_DRAG_ENDED, so a drop triggers only one adapter
     * refresh.
     */
    var isdelete = false

    /**
     * Deferred refresh that clearView posts when the list is in the middle of a layout pass.
     */
    private inner class ClearViewRunnable : Runnable {
        override fun run() {
            if(mAdapter!=null)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Request code 188 is used by both xiangce and paizhao, so gallery and camera results both
     * arrive here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188
                -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    //删除最后添加的
                    list.removeAt(list.size - 1)

                    // The placeholder has just been removed. Each compressed path is appended and
                    // a new placeholder is added after them, so picking x and y with [a, +] yields
                    // [a, x, y, +]. compressPath is read because both pickers enable compression.
                    for (aSelectList in selectList) {
                        val bean = ImageToPdfBean()
                        bean.url = aSelectList.compressPath
                        list.add(bean)
                    }
                    val bean = ImageToPdfBean()
                    bean.url = ""
                    list.add(bean)
                    if(mAdapter!=null)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Opens a multi-select image gallery without camera, cropping or preview, and returns the
     * selection under code 188.
     */
    fun xiangce() {
        PictureSelector
                .create(this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false)
                .isCamera(false)
                .previewImage(false)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .compress(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(188)
    }

    /**
     * Takes a single photo with cropping enabled and returns it under the same code 188 as the
     * gallery.
     */
    private fun paizhao() {
        PictureSelector
                .create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .circleDimmedLayer(false)
                .compress(true)
                .forResult(188)//将照片完成后转入裁剪页面，再进行uc裁剪
    }

    var selectDialog: AlertDialog? = null

    /**
     * Runs on the main thread, and only an event of type "add" opens the source chooser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: ImageToPdfEvent) {
        if ("add" == mainEvent.type) {
            showSelectDialog()
        }
    }

    /**
     * The layout is set after show() because an AlertDialog installs its own content when shown,
     * and setting it on every call replaces that content each time. Clearing the two focus flags
     * lets the dialog window take focus.
     */
    fun showImageDialog(path: String?) {
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(this).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        ImageLoadUtils.loadImage(path, window.findViewById<ImageView>(R.id.dialog_big_image_image), R.drawable.image_default)
    }

    /**
     * Daily-count check used when App.VipDayCiShu is nonzero. A count below the limit continues to
     * getService, while reaching it shows the number hint; with a limit of 5, a count of 4
     * proceeds and 5 does not. The loading dialog is dismissed first and shown again only if the
     * upload goes ahead.
     */
    fun getFileCount2() {
        ApiManage
                .getApi()
                .getCount(mApp!!.imei, "0", "0", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { fileCountBean->
                    dismissDialog()
                    // A missing response and a stream error both end with the same service toast.
                    if (fileCountBean != null){
                        if (fileCountBean.code == 1){
                            if (fileCountBean.data<App.VipDayCiShu) {
                                showDialog()
                                getService()
                            }else {
                                showNumberHintDialog()
                            }
                        }else {
                            MyToastUtils.showToast(fileCountBean.msg)
                        }
                    }else {
                        MyToastUtils.showToast("服务异常!")
                    }
                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
                .subscribe({}, {})
    }

    /**
     * Mode "2" means the start button is waiting. A response with code 1 stores the count and
     * continues into getInfor, the hint dialog or getService, and failures are toasted. Any other
     * mode only stores App.mianfeiwenjian and stays quiet on failure.
     */
    fun getFileCount(mType: String) {
        ApiManage
                .getApi()
                .getCount(mApp!!.imei, "0", "1", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { fileCountBean ->
                    dismissDialog()
                    if (fileCountBean != null){
                        if (fileCountBean.code == 1) {
                            App.mianfeiwenjian = fileCountBean.data
                            if ("2" == mType) {
                                if (mApp!!.getToken().isNotEmpty()) {
                                    showDialog()
                                    getInfor()
                                } else if (spUtils!!.getInt("youkecishu", 0) >= App.youkecishu) {
                                    YouMengManager.getInstance().sendVipHint(this@ImageToPdfActivity,type)
                                    showVipHintDialog(type)
                                } else {
                                    showDialog()
                                    getService()
                                }
                            }
                        } else if ("2" == mType) {
                            MyToastUtils.showToast(fileCountBean.msg)
                        }
                    }

                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    // The toast is shown only when the user actually pressed start.
                    if ("2" == mType) MyToastUtils.showToast("服务异常!")
                })
                .subscribe({}, {})
    }

    /**
     * Copies the profile into App's static fields and the isVip preference, then decides whether
     * the conversion may start. When isvip is "1" the daily count is checked. Otherwise conversion
     * goes ahead only while the stored usercishu is below App.usercishu and App.mianfeiwenjian is
     * 0 or less.
     */
    fun getInfor() {
        ApiManage
                .getApi()
                .getMy(mApp!!.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { bean->
                    dismissDialog()
                    if (bean != null){
                        if (bean.code == 1) {
                            if (bean.data != null) {
                                App.isVip = bean.data!!.isvip
                                App.vip_type = bean.data!!.vip_type
                                App.vip_times = bean.data!!.vip_times
                                App.free_times = bean.data!!.free_times
                                App.getApp()!!.userId = bean.data!!.user_id
                                App.name = bean.data!!.nickname
                                App.head = bean.data!!.avatar
                                App.mobile = bean.data!!.mobile
                                // Stored in preferences so the flag is available without a fresh
                                // request.
                                spUtils!!.put("isVip", App.isVip)
                                if (bean.data!!.isvip == "1") {
                                    if (bean.data!!.vip != null && bean.data!!.vip!!.package_auth != null) {
                                        // These limits arrive as strings and are converted with
                                        // toInt. A non-numeric value throws inside doOnNext, and
                                        // the stream then ends through doOnError with the profile
                                        // toast.
                                        App.Viplimit = bean.data!!.vip!!.package_auth!!.file_maxsize.toInt()
                                        App.VipDayCiShu = bean.data!!.vip!!.package_auth!!.file_limit_num.toInt()
                                        App.VipShuiYin = bean.data!!.vip!!.package_auth!!.have_watermark.toInt()
                                        App.VipHeBing = bean.data!!.vip!!.package_auth!!.table_merge.toInt()
                                        App.VipPiLiang = bean.data!!.vip!!.package_auth!!.batch_process.toInt()
                                    }
                                    if (bean.data!!.vip != null && App.vip_type == "1") {
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds, so it is multiplied by 1000 for
                                        // millis2String, which formats it as year-month-day.
                                        val s = TimeUtils.millis2String(bean.data!!.vip!!.exptime.toLong() * 1000, format)
                                        App.vipTime = bean.data!!.vip!!.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + s + "到期</font>"
                                    } else {
                                        // Any other vip_type shows the remaining use count instead
                                        // of a date.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }

                                    // A limit of 0 is treated as no daily limit, so the count
                                    // request is skipped.
                                    if (App.VipDayCiShu == 0) {
                                        showDialog()
                                        getService()
                                    }else {
                                        showDialog()
                                        getFileCount2()
                                    }
                                } else {
                                    // When isvip is not "1", both the stored use count and the
                                    // free-file count must allow the conversion.
                                    if (spUtils!!.getInt("usercishu", 0) < App.usercishu
                                            && App.mianfeiwenjian <= 0) {
                                        showDialog()
                                        getService()
                                    } else {
                                        showVipHintDialog(type)
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else {
                            MyToastUtils.showToast(bean.msg)
                        }
                    }else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }


                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                })
                .subscribe({}, {})
    }

    /**
     * Reports the conversion to YouMengManager, then fetches the server address. Only a response
     * with code 1 and non-null data reaches upFile; every other outcome closes the loading dialog
     * and shows a toast.
     */
    fun getService() {
        YouMengManager.getInstance().sendConvert(this,type)
        ApiManage
                .getApi()
                .getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { serviceAddressBean->
                    if (serviceAddressBean != null){
                        if (serviceAddressBean.code == 1) {
                            if (serviceAddressBean.data != null) {
                                // An empty key makes upFile generate a new key for this batch.
                                upFile(serviceAddressBean, "")
                            } else {
                                dismissDialog()
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast(serviceAddressBean.msg)
                        }
                    }else {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }


                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
                .subscribe({}, {})
    }

    /**
     * Maps the activity title to the service path and returns an empty string for any other title.
     */
    fun getEndPath(): String {
        var path = ""
        when (title) {
            "图片转PDF" -> path = "/doc/img2pdf"
        }
        return path
    }

    /**
     * Builds a multipart form holding the user id, the server credentials, a fresh file key and
     * file parts read from the list.
     */
    fun getRequestBody(serviceAddressBean: ServiceAddressBean): MultipartBody {
        var resultStr = ""
        val random = SecureRandom()
        // Twenty random decimal digits, hashed with MD5 by EncryptUtils into a hex string that
        // serves as the key.
        for (i in 0..19) {
            val m = random.nextInt(10)
            resultStr = resultStr + m.toString()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp!!.userId_2)
        builder.addFormDataPart("AppSecret", serviceAddressBean.data!!.appSecret)
        builder.addFormDataPart("serverid", serviceAddressBean.data!!.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(resultStr))
        for (path in list) {
            val file = File(list[0].url)
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            builder.addFormDataPart("file", file.name, requestFile)

        }
        return builder.build()
    }

    var pos = 0
    /**
     * Uploads the image at pos in one request, then calls itself from the success callback with
     * the same key until every real image is sent. With [a, b, +], pos 0 sends a and becomes 1;
     * since 1 < 2, b is sent and pos becomes 2; since 2 < 2 is false, createRecord and startCheck
     * run with the last response.
     */
    fun upFile(serviceAddressBean: ServiceAddressBean, filekey: String) {
        var resultStr = ""
        val random = SecureRandom()
        for (i in 0..19) {
            val m = random.nextInt(10)
            resultStr = resultStr + m.toString()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp!!.userId_2)
        builder.addFormDataPart("file_name", activity_image_to_pdf_name.text.toString())
        builder.addFormDataPart("AppSecret", serviceAddressBean.data!!.appSecret)
        builder.addFormDataPart("serverid", serviceAddressBean.data!!.serverid)
        // merge_all and n go with every request. n counts the real images only, so [a, b, c, +]
        // sends "3".
        builder.addFormDataPart("merge_all", "1")
        builder.addFormDataPart("n",(list.size-1).toString())
        // The first call generates the key, and recursive calls pass it back so every part of the
        // batch shares one key.
        val file_key = if (filekey.isEmpty()) {
            EncryptUtils.encryptMD5ToString(resultStr)
        } else {
            filekey
        }

        builder.addFormDataPart("file_key", file_key)
        // An empty url, which only the placeholder has, produces a request without a file part.
        if (list[pos].url.isNotEmpty()) {
            val file = File(list[pos].url)
            val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            builder.addFormDataPart("file", file.name, requestFile)
        }
        val requestBody = builder.build()
        // Incremented before the request, so the callback already sees the index of the next
        // image.
        pos += 1
        ApiManage
                .getApi2()
                .upFile2(requestBody, serviceAddressBean.data!!.server + "/doc/img2pdf", serviceAddressBean.data!!.referer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { upFilesBean->
                    if (upFilesBean != null){
                        if (upFilesBean.isSuccess) {
                            if (pos < list.size - 1) {
                                upFile(serviceAddressBean, file_key)
                            } else {
                                //创建一条转换记录
                                createRecord(upFilesBean, serviceAddressBean.data!!.server)
                                startCheck(serviceAddressBean.data!!.server, upFilesBean)
                            }
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast("文件上传失败!")
                        }
                    }else {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }

                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
                .subscribe({}, {})
    }

    /**
     * Wraps a string as a text/plain request body.
     */
    fun createRequestBody(str: String): RequestBody {

        return RequestBody.create(MediaType.parse("text/plain"), str)
    }

    /**
     * Registers the conversion using the key and handle_type from the final upload response. The
     * reported size is the length of the first image only, and both result and errors are ignored.
     */
    fun createRecord(bean: UpFilesBean, path: String?) {
        ApiManage
                .getApi()
                .createFileRecord(
                        bean.file_key,
                        activity_image_to_pdf_name.text.toString(),
                        path,
                        bean.handle_type,
                        FileUtils.getLength(File(list[0].url)).toString(),
                        mApp!!.appChannel,
                        mApp!!.imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext { }
                .doOnError { }
                .subscribe({}, {})
    }

    /**
     * Sends a status for the record under filekey. This class passes "2" on failure or timeout and
     * "3" on success, and the result is ignored.
     */
    fun upRecord(status: String?, filekey: String?) {
        ApiManage
                .getApi()
                .upFileRecord(filekey, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext { }
                .doOnError { }
                .subscribe({}, {})
    }

    /**
     * Polls every 5 seconds. The first tick comes after 5 seconds and tick values count from 0, so
     * the value 120 arrives on the 121st tick, about 605 seconds in. Ticks do not wait for earlier
     * checks to finish, so checkJieGuo requests can overlap.
     */
    fun startCheck(path: String?, bean: UpFilesBean) {
        Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // Kept so the timeout, checkJieGuo and onDestroy can cancel the polling.
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onNext(aLong: Long) {
                        // Timeout: stop polling, close the dialog, mark the record failed and
                        // report it to YouMengManager.
                        if (aLong >= 120) {
                            if (mDisposable != null && !mDisposable!!.isDisposed) {

                                mDisposable!!.dispose()
                            }

                            MyToastUtils.showToast("转换失败!")
                            dismissDialog()
                            upRecord("2", bean.file_key)

                            YouMengManager.getInstance().sendConvertFailureTimeout(this@ImageToPdfActivity,type)
                        } else {
                            checkJieGuo(path, bean)
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Queries the server's /pollings path for this key and handle_type and reads only the first
     * entry of data. State "2" stops polling and reports failure, and state "3" stops polling,
     * starts the download and marks the record "3". Any other state, or an unsuccessful response,
     * leaves polling running.
     */
    fun checkJieGuo(path: String?, bean: UpFilesBean) {
        ApiManage
                .getApi()
                .checkJieGuo(path + "/pollings", bean.file_key, bean.handle_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { checkFileResultBean->
                    if (checkFileResultBean != null) {
                        if (checkFileResultBean.isSuccess && checkFileResultBean.data[0].state == "2") {
                            dismissDialog()
                            if (mDisposable != null && !mDisposable!!.isDisposed()) {
                                mDisposable!!.dispose()
                            }

                            YouMengManager.getInstance().sendConvertFailure(this@ImageToPdfActivity,type)

                            //上传数据库转换失败
                            upRecord("2", bean.file_key)
                            MyToastUtils.showToast("转换失败!")
                        } else if (checkFileResultBean.isSuccess && checkFileResultBean.data[0].state == "3") {
                            // Polling is stopped before the download starts, so a later tick
                            // cannot start a second download.
                            if (mDisposable != null && !mDisposable!!.isDisposed()) {
                                mDisposable!!.dispose()
                            }

                            getDownFile(bean.file_key)
                            upRecord("3", bean.file_key)
                        }
                    }
                })
                .doOnError { }
                .subscribe({}, {})
    }

    /**
     * Resolves the result URL for the key and saves the file under App.APP_DOWN_PATH, named after
     * the last part of the URL. When the download finishes, it opens ConvertSuccessActivity with
     * the path, title, download URL, key and type, then closes this screen.
     */
    fun getDownFile(key: String?) {
        ApiManage
                .getApi()
                .getDownFile(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(Consumer { bean->
                    if (bean != null){
                        if (bean.data != null) {
                            if (bean.data!!.fileurl.isNotEmpty()) {
                                // The local file name comes from MyUtils.getUrlFileName applied to
                                // the file URL.
                                val path = App.APP_DOWN_PATH + MyUtils.getUrlFileName(bean.data!!.fileurl)

                                DownLoadManager.getInstance().startDown(path, bean.data!!.fileurl)
                                DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                                    override fun onSuccess(path: String?) {
                                        dismissDialog()
                                        val intent = Intent(this@ImageToPdfActivity, ConvertSuccessActivity::class.java)
                                        intent.putExtra("path", path)
                                        intent.putExtra("title", "图片转PDF")
                                        intent.putExtra("down", bean.data!!.downloadurl)
                                        intent.putExtra("filekey", bean.data!!.file_key)
                                        intent.putExtra("type", type)

                                        startActivity(intent)

                                        finish()
                                    }

                                    override fun onError(e: Throwable) {
                                        dismissDialog()
                                        MyToastUtils.showToast("下载失败!$e")
                                    }
                                })
                            } else {
                                dismissDialog()
                                MyToastUtils.showToast("下载失败!")
                            }
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast("服务异常!")
                        }
                    }else {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }

                })
                .doOnError(Consumer<Throwable> {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
                .subscribe({}, {})
    }

    /**
     * Bottom sheet offering camera, gallery and cancel. The dialog object is reused, but its
     * layout and click listeners are set again on each call.
     */
    fun showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = AlertDialog.Builder(this).create()
        }
        selectDialog?.show()
        selectDialog?.setCanceledOnTouchOutside(true)

        val window = selectDialog?.window
        // As with the preview dialog, the layout is set after show() so it replaces the dialog's
        // own content.
        window!!.setContentView(R.layout.dialog_image_select)
        window.setGravity(Gravity.BOTTOM) // 此处可以设置dialog显示的位置
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0f
        window.attributes = params // 一定要重新设置, 才能生效
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val dialog_image_select_paizhao = window.findViewById<TextView>(R.id.dialog_image_select_paizhao)
        val dialog_image_select_xiangce = window.findViewById<TextView>(R.id.dialog_image_select_xiangce)
        val dialog_image_select_cancel = window.findViewById<TextView>(R.id.dialog_image_select_cancel)

        dialog_image_select_paizhao.setOnClickListener {
            paizhao()
            selectDialog?.dismiss()
        }
        dialog_image_select_xiangce.setOnClickListener {
            xiangce()
            selectDialog?.dismiss()
        }
        dialog_image_select_cancel.setOnClickListener { selectDialog?.dismiss() }
    }

    /**
     * Stops the polling so no further tick reaches this destroyed activity, then clears
     * UpSingleFileManager's data.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDisposable != null && !mDisposable!!.isDisposed()) {
            mDisposable!!.dispose()
        }
        UpSingleFileManager.getInstance().cleanData()
    }
}
