/*
 * Binds each FileInForBean to a file row and turns a tap on a row into the next step for the host
 * FileListActivity. convert fills in the text and icon, then sets up two listeners that share one
 * size gate. A non-VIP file over getLimit() MB, or a VIP file over App.Viplimit MB, is refused
 * with one of the activity's hint dialogs. In merge-select mode a tap only toggles item.isCheck.
 * Otherwise isMerge and the activity's type string pick the next screen, and PDFs are first probed
 * with checkPdfPassword so that a protected file opens showPwdDialog instead.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.content.Intent

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 文件列表适配器
 */
class FileListAdapter(
    private val activity: FileListActivity,
    list: List<FileInForBean?>?, layoutResId: Int, list2: List<FileInForBean>?
) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder?>(layoutResId, list2) {
    private val list: List<FileInForBean?>? = list

    /**
     * Size limit in MB for a non-VIP: guests get App.youkelimit, logged-in users App.userlimit,
     * the same values showSizeHintDialog names.
     */
    private fun getLimit(): Int = if (App.getApp().token.isEmpty()) App.youkelimit else App.userlimit

    /**
     * BaseQuickAdapter calls this for each row shown, and it runs again on recycled views. Each
     * call sets new listeners on the checkbox and the row, which replace the ones bound to the
     * item the view held before.
     */
    protected override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        helper?.setText(R.id.item_files_list3_name, item?.name)
        // Kotlin string concatenation turns a null origin into the text "null" after the prefix.
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)
        val item_files_list3_check = helper?.getView<CheckBox?>(R.id.item_files_list3_check)
        // This code shows the checkbox and copies item.isCheck into it only in file-merge mode.
        // Outside that mode the visibility is left as the layout or an earlier bind set it.
        if (activity.isFileMerge) {
            item_files_list3_check!!.visibility = View.VISIBLE
            item_files_list3_check.isChecked = item?.isCheck!!
        }
        // The pattern has minute precision and uses the device's default locale and time zone.
        // item.time is read as epoch milliseconds.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.time!!, sdf))
        val size = MyUtils.FormetFileSize(item?.size!!)
        helper?.setText(R.id.item_files_list3_size, size)
        val item_files_list3_image = helper?.getView<ImageView?>(R.id.item_files_list3_image)
        // Files flagged isIspwd get the fixed pwdpdf drawable. Other files get the image
        // FilesImageManager picks from the detected file type. weizhi is passed to ImageLoadUtils
        // in both cases.
        if (item?.isIspwd!!) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, item_files_list3_image, R.drawable.weizhi)
        } else {
            ImageLoadUtils.loadImage(
                FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(item?.path), 1),
                item_files_list3_image, R.drawable.weizhi
            )
        }
        item_files_list3_check?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Only changes the user makes by pressing the box get through. Programmatic
                // changes, such as the isChecked assignments in convert and in the row tap
                // handler, are ignored here, so they neither rerun the size checks nor write
                // item.isCheck.
                if (buttonView.isPressed) {
                    // Non-VIP files over getLimit() MB are refused: with a limit of 10 the
                    // cutoff is 10 * 1024 * 1024 = 10485760 bytes. The box is unticked again and
                    // item.isCheck is left as it was.
                    if (!App.isVip.equals("1") && FileUtils.getFileLength(
                            item?.path
                        ) > getLimit() * 1024 * 1024
                    ) {
                        item_files_list3_check!!.isChecked = false
                        activity.showSizeHintDialog()
                        return
                    }
                    // VIPs have their own cap, computed in Long arithmetic: with a Viplimit of 500
                    // it is 500 * 1024 * 1024 = 524288000 bytes. A larger file is unticked, and
                    // showSizeHintDialog2 is shown in place of the non-VIP dialog.
                    if (App.isVip.equals("1") && FileUtils.getFileLength(
                            item?.path
                        ) > App.Viplimit * 1024L * 1024
                    ) {
                        item_files_list3_check!!.isChecked = false
                        activity.showSizeHintDialog2()
                        return
                    }
                    // Reached only when the file passes the size gate. The bean holds the
                    // selection, not the view, so it survives row recycling and is copied back
                    // into the box on the next bind in merge mode.
                    item?.isCheck = isChecked
                }
            }
        })
        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // dismissDialog runs before any check, so it happens on every tap, refused ones
                // included.
                activity.dismissDialog()
                // Uses the same two limits as the checkbox listener, so an oversized file can be
                // neither selected nor opened from its row.
                if (!App.isVip.equals("1") && FileUtils.getFileLength(
                        item?.path
                    ) > getLimit() * 1024 * 1024
                ) {
                    activity.showSizeHintDialog()
                    return
                }
                if (App.isVip.equals("1") && FileUtils.getFileLength(
                        item?.path
                    ) > App.Viplimit * 1024L * 1024
                ) {
                    activity.showSizeHintDialog2()
                    return
                }
                // In merge-select mode the tap flips item.isCheck and pushes the new value into
                // the checkbox. isPressed is false for this change, so the checkbox listener skips
                // its own checks and does not write the bean a second time.
                if (activity.isFileMerge) {
                    item?.isCheck = !item?.isCheck!!
                    item_files_list3_check!!.isChecked = item?.isCheck!!
                    return
                }
                // checkPdfPassword runs before anything else, so if it throws the result is never
                // set and the screen stays open. An exception whose message contains "password"
                // opens the password dialog, and any other exception says the file cannot be opened.
                if (activity.isMerge) {
                    try {
                        activity.checkPdfPassword(item?.path, "")
                        val intent = Intent()
                        intent.putExtra("path", item?.path)
                        intent.putExtra("pwd", "")
                        // Hands the path and an empty password back as this activity's result,
                        // then closes it.
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    } catch (e: Exception) {
                        // e.message may be null. toString() then gives "null", which does not
                        // contain "password", so such errors fall through to the generic toast.
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                    // Ends the isMerge path whatever the outcome, so it never reaches the type
                    // routing below.
                    return
                }
                // Only files detected as PDF are pre-opened through checkPdfPassword. Other types go
                // straight to the viewer with an empty password.
                if (activity.type == "fileread") {
                    // The detected type is upper-cased so the check ignores case. Any type string
                    // that merely contains PDF also counts.
                    val fileType: String = MyUtils.getFileType(item?.path).uppercase(Locale.getDefault())
                    if (fileType.contains("PDF")) //pdf类型
                    {
                        try {
                            activity.checkPdfPassword(item?.path, "")
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", item?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            activity.startActivity(intent)
                            // finish removes the file list after the next screen starts, so going
                            // back from the viewer skips this list.
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }
                    } else {
                        // Sends the same extras as the PDF branch but without the password probe,
                        // so this path cannot show showPwdDialog.
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", item?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title_2)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                } else if (activity.type == "pdftoimage" || activity.type == "pdfgetimage" || activity.type == "pdfrotate") {
                    // The three PDF operations share PdfToImageActivity and are told apart by the
                    // type extra. The whole bean is passed as Gson JSON under "data".
                    try {
                        activity.checkPdfPassword(item?.path, "")
                        val intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.type)
                        intent.putExtra("title", activity.title_2)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type == "wordtoimage" || activity.type == "ppttoimage" || activity.type == "exceltoimage") {
                    // Office-to-image types use the same screen and the same extras, but no
                    // password probe is made.
                    val intent = Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.type)
                    intent.putExtra("title", activity.title_2)
                    activity.startActivity(intent)
                    activity.finish()
                } else if (activity.type == "pdfcompress") {
                    // Compression types all go to PdfCompressActivity, with the type extra naming
                    // the kind. Only pdfcompress is probed for a password first.
                    try {
                        activity.checkPdfPassword(item?.path, "")
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title_2)
                        intent.putExtra("type", activity.type)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type == "videocompress" || activity.type == "wordcompress" || activity.type == "pptcompress") {
                    val intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.type)
                    intent.putExtra("title", activity.title_2)
                    activity.startActivity(intent)
                    activity.finish()
                } else if (activity.type == "pdfsplit") {
                    try {
                        activity.checkPdfPassword(item?.path, "")
                        // Split starts only after the probe opens the file with an empty password.
                        val intent = Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title_2)
                        intent.putExtra("type", activity.type)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type == "pdfdecode") {
                    try {
                        activity.checkPdfPassword(item?.path, "")
                        // Here a successful probe starts no new screen. The activity shows its
                        // hint dialog and stays open, and only a password error leads to
                        // showPwdDialog.
                        activity.showHintDialog()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type == "cadtoimage" || activity.type == "cadversion") //cad2位图
                {
                    // Both CAD types share CadToImageActivity. CAD files get no password probe.
                    val intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.type)
                    intent.putExtra("title", activity.title_2)
                    activity.startActivity(intent)
                    activity.finish()
                } else //pdf2word,
                {
                    // Every type not matched above ends on PdfToWordActivity. Files detected as
                    // PDF are probed first, and all other files go straight through.
                    val fileType: String = MyUtils.getFileType(item?.path).uppercase(Locale.getDefault())
                    if (fileType.contains("PDF")) {
                        try {
                            activity.checkPdfPassword(item?.path, "")
                            val intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("type", activity.type)
                            intent.putExtra("title", activity.title_2)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }
                    } else {
                        // The extras match the PDF branch. Their order differs, which makes no
                        // difference to the Intent.
                        val intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("type", activity.type)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title_2)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
            }
        })
    }
}
