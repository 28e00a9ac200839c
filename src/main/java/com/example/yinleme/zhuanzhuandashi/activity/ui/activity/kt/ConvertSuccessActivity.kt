/*
 * Shows the result of a finished file conversion and offers follow-up actions on the output file.
 * onCreate reads the path, title, download URL, file key and type from the launching intent,
 * updates usage counters in spUtils depending on whether mApp.token is set, and fills in the name,
 * size, title and a preview image. The main button's label is chosen from pageTitle near the end
 * of onCreate, and its click handler branches on that label text, so the two must use the same
 * literals. filePath, fileName and downUrl are shared state: reName rewrites all three, and later
 * shares and saves use the new values. Server calls go through ApiManage with RxJava, running on
 * the io scheduler and observed on the main thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ZipUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.MyNotificationManager
import com.example.yinleme.zhuanzhuandashi.manager.MyTencentShareList
import com.example.yinleme.zhuanzhuandashi.manager.SearchFilesRunnable
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_convert_success.*

import org.greenrobot.eventbus.EventBus

class ConvertSuccessActivity : BaseActivity<BasePresent>() {

    /**
     * Comes from the "path" extra. reName rebuilds it as App.APP_DOWN_PATH plus the name the
     * server returns.
     */
    var filePath = ""
    var downUrl = ""
    /**
     * Compared against literal titles to choose the preview layout and the main button's label and
     * action.
     */
    var pageTitle = ""
    var fileName = ""
    /**
     * Identifies the file to the server in readFile and reName.
     */
    var filekey = ""
    var type = ""//文件转换类型

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_success)
        activity_convert_success_back.setOnClickListener {
            finish()
        }
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // Logged-in users increment "usercishu", post a "read" MainEvent and set isShowRead.
        // Guests increment "youkecishu" and set "isconvertsuccess". For example, a stored count of
        // 3 becomes 4.
        if (mApp.token.isNotEmpty()) {
            var cishu=  spUtils.getInt("usercishu",0)
            cishu++
            spUtils.put("usercishu",cishu)
            EventBus.getDefault().post(MainEvent("read", "", "", "", "", 0))
            spUtils.put("isShowRead",true)
        } else {
            var cishu=  spUtils.getInt("youkecishu",0)
            cishu++
            spUtils.put("youkecishu",cishu)
            spUtils.put("isconvertsuccess",true)
        }
        // The properties are non-null Strings, so the launching intent is expected to carry all
        // five extras.
        filePath = intent.getStringExtra("path")
        pageTitle = intent.getStringExtra("title")
        downUrl = intent.getStringExtra("down")
        filekey = intent.getStringExtra("filekey")
        type = intent.getStringExtra("type")
        // Takes the last path segment, for example "/x/y/report.docx" gives "report.docx".
        fileName = File(filePath).name
        //统计事件
        YouMengManager.getInstance().sendConvertSuccess(this, type)
        // Names longer than 16 characters show their first 16 characters plus "...". A
        // 20-character name shows as 16 characters followed by "...".
        activity_convert_success_name.text = if (fileName.length > 16) fileName.substring(0, 16) + "..." else fileName
        activity_convert_success_size.text = MyUtils.FormetFileSize(FileUtils.getFileLength(filePath))
        activity_convert_success_title.text = pageTitle
        // Image titles, and files whose type appears in FilesImageManager.image, show the file
        // itself in the second image layout. Any other file shows the icon returned by
        // getFileImage for its type.
        if (pageTitle == "图片格式转换" || pageTitle == "图片压缩") {
            activity_convert_success_image_layout2.visibility = View.VISIBLE
            activity_convert_success_image_layout1.visibility = View.GONE
            ImageLoadUtils.loadImage(filePath, activity_convert_success_image2, R.drawable.image_default)
        } else {
            if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(filePath).toUpperCase())) {
                activity_convert_success_image_layout2.visibility = View.VISIBLE
                activity_convert_success_image_layout1.visibility = View.GONE
                ImageLoadUtils.loadImage(filePath, activity_convert_success_image2, R.drawable.image_default)
            } else {
                ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(filePath), 2), activity_convert_success_image, R.drawable.image_default)
            }
        }

        // The scan broadcast is sent only when the lowercased image list does not contain the
        // file's type as returned by getFileType.
        if (!FilesImageManager.image.toLowerCase().contains(MyUtils.getFileType(fileName))) {
            //用于刷新系统相册
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath))))
        }

        // The action depends on the button's current label. This is "预览文件", "解压文件" or any other
        // label, which falls through to the save/open branch below.
        activity_convert_success_yulan.setOnClickListener {
            if (activity_convert_success_yulan_text.text.toString() == "预览文件") {
                val intent = Intent(this@ConvertSuccessActivity, TbsWebviewActivity::class.java)
                intent.putExtra("path", filePath)
                intent.putExtra("title", pageTitle)
                intent.putExtra("password", "")
                startActivity(intent)
                // Only logged-in users clear the unread marker and report the file as read to the
                // server.
                if (mApp.token.isNotEmpty()) {
                    EventBus.getDefault().post(MainEvent("unread", "", "", "", "", 0))
                    spUtils.put("isShowRead",false)
                    readFile(filekey)
                }
            } else if (activity_convert_success_yulan_text.text.toString() == "解压文件") {
                val file = File(filePath)
                // This local shadows the property. Both ends of the substring are taken from the
                // property path, giving the name without its extension. For example,
                // ".../out/plans.zip" extracts to App.APP_DOWN_PATH + "plans".
                val filePath = App.APP_DOWN_PATH + "" + filePath.substring(this@ConvertSuccessActivity.filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."))
                // An existing target folder counts as already extracted, so the list opens without
                // unzipping again.
                if (File(filePath).exists()) {
                    MyToastUtils.showToast("已解压完成！")
                    gotoCad(filePath)
                    return@setOnClickListener
                } else {
                    // From Android N on, extraction goes through MyUtils.unZipFiles, before it
                    // through ZipUtils.unzipFile; either way a failure shows a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            MyUtils.unZipFiles(file, filePath)
                            MyToastUtils.showToast("解压成功!")
                            gotoCad(filePath)
                        } catch (e: Exception) {
                            MyToastUtils.showToast("解压失败!")
                        }

                    } else {
                        try {
                            ZipUtils.unzipFile(this@ConvertSuccessActivity.filePath, filePath)
                            MyToastUtils.showToast("解压成功!")
                            gotoCad(filePath)
                        } catch (e: Exception) {
                            MyToastUtils.showToast("解压失败!")
                        }
                    }
                }
            } else {
                // Zip output from titles for which isSaveImage is true opens in ImageYuLanActivity
                // instead of being copied.
                if (FilesImageManager.getInstance().isSaveImage(pageTitle) && MyUtils.getFileType(filePath).toUpperCase().contains("zip".toUpperCase())) {
                    val intent = Intent(this@ConvertSuccessActivity, ImageYuLanActivity::class.java)
                    intent.putExtra("path", filePath)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("password", "")
                    startActivity(intent)
                    if (mApp.token.isNotEmpty()) {
                        EventBus.getDefault().post(MainEvent("unread", "", "", "", "", 0))
                        spUtils.put("isShowRead",false)
                        readFile(filekey)
                    }
                } else {
                    // The converted file is copied to the image save folder and the scanner is
                    // told about the copy. Only then is the original deleted, so this screen
                    // finishes because filePath no longer exists; a failed copy keeps both.
                    val file = File(filePath)
                    // FileUtils.copy returns false on failure. In that case the handler stops
                    // before the broadcast, the toast and the delete.
                    val path = MyUtils.getSaveImagePath() + file.name
                    if (!FileUtils.copy(filePath, path)) {
                        MyToastUtils.showToast("保存失败!")
                        return@setOnClickListener
                    }
                    val savedFile = File(path)
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(savedFile.path))))
                    MyToastUtils.showToast("保存成功!")
                    file.delete()
                    finish()
                }
            }
        }

        // isNoYulan titles get the unzip label for zip output, and otherwise the button is hidden.
        // Image-saving titles get the save label with a download icon. Any other title keeps the
        // label from the layout, which the click handler treats as preview.
        if (FilesImageManager.getInstance().isNoYulan(pageTitle)) {
            if (MyUtils.getFileType(filePath).toUpperCase().contains("zip".toUpperCase())) {
                activity_convert_success_yulan_text.text = "解压文件"
            } else {
                activity_convert_success_yulan.visibility = View.GONE
            }
            activity_convert_success_hint.text = getString(R.string.convertsuccessHint)
        } else if (FilesImageManager.getInstance().isSaveImage(pageTitle) || pageTitle == "图片格式转换" || pageTitle == "图片压缩" || pageTitle == "CAD转图片") {
            activity_convert_success_yulan_text.text = "保存至相册"

            var drawable = ContextCompat.getDrawable(this, R.drawable.xiazai_icon)
            //这一步必须要做,否则不会显示.
            if (drawable != null) {
                // The bounds use the drawable's minimum size, and setCompoundDrawables draws
                // nothing without them.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.getMinimumHeight())
            };
            activity_convert_success_yulan_text.setCompoundDrawables(drawable, null, null, null)

        }

        // Sharing needs a login. Without a token, the login dialog opens instead.
        activity_convert_success_fenxiang.setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                MobclickAgent.onEvent(this, "success_click_share")
                showShareDialog()
            } else
                showloginDialog()
        }

        // Returns to MainActivity with "isFlies" set to true and closes this screen.
        activity_convert_success_files.setOnClickListener {
            var intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            startActivity(intent)
            finish()
        }

        // Renaming needs a login. Guests see a hint dialog that offers the login dialog.
        activity_convert_success_name.setOnClickListener {
            if (mApp.token.isNotEmpty())
                showReNameDialog()
            else
                showHintDialog()
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every such
        // notification and refreshes its extras.
        if (mApp.token.isNotEmpty()) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            MyNotificationManager.getInstance().create("文件转换成功", "点击可至文件库查看", pendingIntent)
        }
        // Reports task "6". upTackPart sends it only for VIP users.
        if (mApp.token.isNotEmpty())
            upTackPart("6")

    }

    /**
     * Opens CadListActivity on the extracted folder. Both unzip paths and the already-extracted
     * case call this.
     */
    fun gotoCad(path: String) {
        val intent = Intent(this, CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    /**
     * Created once and reused. The content view and the listeners are reinstalled on every show.
     */
    var reNameDialog: AlertDialog? = null
    fun showReNameDialog() {
        // show() comes before window.setContentView because an AlertDialog installs its own
        // content when first shown, which would replace a layout set earlier.
        if (reNameDialog == null) reNameDialog = AlertDialog.Builder(this).create()
        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        reNameDialog?.setCancelable(true)

        val window = reNameDialog?.window
                ?: throw   NullPointerException()
        window?.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the EditText take focus and bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val dialogRenameEdit: EditText = window?.findViewById(R.id.dialog_rename_edit) as EditText
        val dialogRenameCancel: TextView = window?.findViewById(R.id.dialog_rename_cancel) as TextView
        val dialogRenameOk: TextView = window?.findViewById(R.id.dialog_rename_ok) as TextView
        // Prefills the name without its extension, for example "report.docx" gives "report". The
        // cursor then moves to the end.
        dialogRenameEdit.setText(fileName.substring(0, fileName.lastIndexOf(".")))
        dialogRenameEdit.setSelection(dialogRenameEdit.text.toString().length)
        dialogRenameOk.setOnClickListener {
            // The trimmed text is checked and sent, so whitespace-only input is refused.
            if (dialogRenameEdit.text.toString().trim().isNotEmpty()) {
                // The progress dialog is closed by dismissDialog in either the doOnNext or the
                // doOnError callback of reName.
                showDialog()
                reName(dialogRenameEdit.text.toString().trim())
                reNameDialog?.dismiss()
            } else
                MyToastUtils.showToast("请输入新文件名")
        }
        dialogRenameCancel.setOnClickListener {
            reNameDialog?.dismiss()
        }
    }

    //通知服务器文件已读
    fun readFile(filekey: String?) {
        // Errors are ignored, so this is fire-and-forget and never reports a result to the user.
        ApiManage.getApi().setRead(filekey)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.onErrorReturn { null }
                ?.doOnNext { }
                ?.doOnError { }
                ?.subscribe({}, {})
    }

    /**
     * Sends filekey and the trimmed name. The server replies with new_file_name, which becomes
     * fileName. On code 1, the local file is renamed in its folder, filePath is rebuilt under
     * App.APP_DOWN_PATH, and downUrl takes fileurl when it is non-empty and downloadurl otherwise.
     */
    fun reName(newName: String) {
        ApiManage.getApi().reName(filekey, newName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ?.onErrorReturn { null }
                ?.doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it?.code!! == 1) {
                            fileName = it.data.new_file_name
                            FileUtils.rename(filePath, fileName)
                            filePath = App.APP_DOWN_PATH + fileName
                            if (it.data.fileurl.length>0){
                                downUrl = it.data.fileurl
                            }else{
                                downUrl = it.data.downloadurl
                            }
                            activity_convert_success_name.text = if (fileName.length > 16) fileName.substring(0, 16) + "..." else fileName
                        } else {
                            // Any code other than 1 leaves the local file and fields unchanged and
                            // shows the server's msg.
                            MyToastUtils.showToast(it?.msg)
                        }
                    } else {
                        // Network or server failures do not come here: in RxJava 2 the null from
                        // onErrorReturn becomes an error, which doOnError below handles.
                        MyToastUtils.showToast("服务异常!")
                    }

                }?.doOnError {
                    // The empty error consumer in subscribe keeps the stream's error from reaching
                    // RxJava's global handler after this toast.
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }?.subscribe({}, {})
    }

    /**
     * Reused like reNameDialog, with its content and listeners set again on each show.
     */
    var shareDialog: AlertDialog? = null
    fun showShareDialog() {
        if (shareDialog == null) shareDialog = AlertDialog.Builder(this).create()
        shareDialog?.show()
        shareDialog?.setCanceledOnTouchOutside(true)

        val window = shareDialog?.window
                ?: throw   NullPointerException()
        window.setContentView(R.layout.dialog_share)
        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog a
        // full-width panel at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM)
        window.getDecorView().setPadding(0, 0, 0, 0);
        val lp = window.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度充满屏幕
        lp.horizontalMargin = 0f
        window.setAttributes(lp)
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        val dialogShareWeixin: TextView = window?.findViewById(R.id.dialog_share_weixin) as TextView
        val dialogShareQQ: TextView = window?.findViewById(R.id.dialog_share_qq) as TextView
        val dialogShareCopy: TextView = window?.findViewById(R.id.dialog_share_copy) as TextView
        val dialogShareCancel: TextView = window?.findViewById(R.id.dialog_share_cancel) as TextView
        val dialogShareFiles: LinearLayout = window?.findViewById(R.id.dialog_share_file) as LinearLayout

        dialogShareWeixin.setOnClickListener {
            // Link shares (WeChat, QQ, copy) need App.isVip to be "1". Sharing the file itself
            // does not.
            if (App.isVip == "1") {
                val bmp = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(this@ConvertSuccessActivity, R.mipmap.logo));
                val msgApi = mApp.msgApi
                if (!msgApi.isWXAppInstalled) {
                    MyToastUtils.showToast("您还没有安装微信!");
                    return@setOnClickListener
                }
                val webpage = WXWebpageObject();
                webpage.webpageUrl = downUrl;
                val msg = WXMediaMessage(webpage);
                msg.title = fileName
                msg.description = "你的好友分享了一个文件，快来看看吧！"
                msg.setThumbImage(bmp)
                val req = SendMessageToWX.Req()
                // The current time in milliseconds gives each request its own transaction id.
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                // WXSceneSession sends the link to a chat rather than to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession
                msgApi.sendReq(req)
                // Reports task "7" and closes the sheet. No result from the WeChat side is
                // awaited.
                upTackPart("7")
                shareDialog?.dismiss()
            } else {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            }
        }
        dialogShareQQ.setOnClickListener {
            if (App.isVip == "1") {
                qqShare()
                shareDialog?.dismiss()
            } else {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            }
        }

        dialogShareFiles.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND);
            val uri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // 7.0及以上使用此方法
                uri = FileProvider.getUriForFile(this@ConvertSuccessActivity, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(filePath))
            } else {
                uri = Uri.fromFile(File(filePath))
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The MIME type comes from fileName, so after a rename it follows the new extension.
            intent.type = FilesImageManager.getInstance().getType(fileName)
            startActivity(Intent.createChooser(intent, "分享" + fileName + "到"))
            upTackPart("7")
            shareDialog?.dismiss()
        }

        dialogShareCopy.setOnClickListener {
            if (App.isVip == "1") {
                // Copies the current downUrl, which reName may have replaced.
                MyUtils.copy(downUrl)
                shareDialog?.dismiss()
            } else {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            }
        }

        dialogShareCancel.setOnClickListener {
            shareDialog?.dismiss()
        }
    }

    /**
     * Stops with a toast when no QQ client is found. Otherwise it creates the Tencent instance on
     * mApp once and reuses it. It shares fileName, downUrl and a fixed summary, and reports task
     * "7". The share result arrives through onActivityResult.
     */
    private fun qqShare() {
        if (!MyUtils.isQQClientAvailable(this)) {
            MyToastUtils.showToast("未安装QQ")
            return
        }
        if (mApp.getmTencent() == null) {
            val authority = "com.example.yinleme.zhuanzhuandashi.fileprovider";
            mApp.setmTencent(Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), authority));
        }
        val params = Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, fileName);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "你的好友分享了一个文件，快来看看吧！");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, downUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "转转大师");
        mApp.getmTencent().shareToQQ(this, params, MyTencentShareList())
        upTackPart("7")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the QQ share request code is forwarded to the Tencent SDK, with a new
        // MyTencentShareList listener.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, MyTencentShareList());

        }
    }

    /**
     * The rescan of App.APP_DOWN_PATH runs on ThreadManager, so closing the screen does not wait
     * for it.
     */
    override fun onDestroy() {
        super.onDestroy()
        //重新扫描下载目录中的文件
        ThreadManager.getInstance().run(SearchFilesRunnable(App.APP_DOWN_PATH, "app", App.allRule.toString()))
    }

    //默认不显示已登录按钮，显示请先登录按钮 提示登录显示
    var hintDialog: AlertDialog? = null
    /**
     * Hides the normal button row and shows the login layout. Tapping that layout opens the login
     * dialog and closes this hint.
     */
    fun showHintDialog() {
        if (hintDialog == null) hintDialog = AlertDialog.Builder(this).create()
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)

        val window = hintDialog?.window ?: throw NullPointerException()
        window?.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        val dialogContent: TextView = window?.findViewById(R.id.dialog_caozuo2_hint_content) as TextView
        val dialogOk: TextView = window?.findViewById(R.id.dialog_caozuo2_hint_ok) as TextView
        val dialogCancel: TextView = window?.findViewById(R.id.dialog_caozuo2_hint_cancel) as TextView
        val btnLayout: LinearLayout = window?.findViewById(R.id.dialog_caozuo2_hint_btn_layout1) as LinearLayout
        val imageBtnLayout: LinearLayout = window?.findViewById(R.id.dialog_caozuo2_hint_login) as LinearLayout
        val dialogTitle: TextView = window?.findViewById(R.id.dialog_caozuo_hint_title) as TextView
        btnLayout.visibility = View.GONE
        imageBtnLayout.visibility = View.VISIBLE

        dialogContent.text = Html.fromHtml("请先登录后才可修改文件名")
        dialogCancel.setOnClickListener {
            hintDialog?.dismiss()
        }

        dialogOk.setOnClickListener {
            hintDialog?.dismiss()
        }
        imageBtnLayout.setOnClickListener {
            showloginDialog()
            hintDialog?.dismiss()
        }
    }

    /**
     * Returns before any network call unless App.isVip is "1". Errors are swallowed the same way
     * as in readFile. This screen sends "6" on open and "7" after each share.
     */
    fun upTackPart(type: String) {
        if (App.isVip != "1") return
        ApiManage.getApi().tackPart(type, "app")?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.onErrorReturn { null }
                ?.doOnNext { }
                ?.doOnError { }
                ?.subscribe({}, {})
    }
}
