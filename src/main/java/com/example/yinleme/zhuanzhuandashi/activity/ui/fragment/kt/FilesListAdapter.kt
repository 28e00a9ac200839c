/*
 * Binds each file-library record to a swipeable row and hands every user action to the owning
 * FilesFragment. convert fills in the name, creation time, size, type icon and unread marker, then
 * attaches listeners for delete, rename, share and row click. Each listener reads
 * helper.layoutPosition only when it fires and passes the work to fragment methods such as
 * delFile, showReNameDialog, readFile and upTackPart. The row click chooses between unpacking an
 * archive, a document viewer, an image gallery or the remote-image dialog. That choice depends on
 * the file type, handle_type and whether fragment.checkFileExists finds a local copy.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

/**
 * 文件库列表模式(moshi 1)的行：左滑出删除/改名，分享按钮，点击预览。宫格模式见FilesAdapter。
 */
class FilesListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        helper?.setText(R.id.item_files_list1_name,item?.new_file_name)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds, so it is scaled to milliseconds, for example 60 becomes 60000.
        // The !! here means item and createtime must be non-null, and later lines rely on that.
        val time = TimeUtils.millis2String(item?.createtime!!*1000, format)
        helper?.setText(R.id.item_files_list1_time,time)
        helper?.setText(R.id.item_files_list1_size,MyUtils.FormetFileSize(item!!.new_file_size))
        if (helper!=null){
            val helperView:ImageView? = helper.getView(R.id.item_files_list1_image)
            // The icon depends on both the file type and fragment.moshi, so the list and grid
            // layouts can draw different icons for the same type.
            helperView?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity,MyUtils.getFileType(item?.new_file_name),fragment.moshi))
        }
        val readView = helper?.getView<View>(R.id.item_files_list1_read_view)
        // Only isread == 0 shows the unread marker. Both branches set visibility because recycled
        // rows keep whatever state the previous record left.
        if (item!!.isread==0){
            readView?.visibility = View.VISIBLE
        }else{
            readView?.visibility = View.GONE
        }
        val swipeMenu = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        helper?.getView<Button>(R.id.item_files_list1_delete)?.setOnClickListener {
            // The menu is closed before the confirm dialog opens, so a recycled row is not left
            // swiped open.
            swipeMenu?.quickClose()
            fragment.showDialog()
            // The position is read when the click happens, so it stays right after rows above
            // were removed.
            fragment.delFile(item.id, helper!!.layoutPosition)
        }
        helper?.getView<Button>(R.id.item_files_list1_gaiming)?.setOnClickListener {
            swipeMenu?.quickClose()
            // Rename is keyed by file_key, while delete above is keyed by id.
            fragment.showReNameDialog(item.file_key, helper!!.layoutPosition)
        }
        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        //本地文件存在,或者状态不为5时显示分享
        if (fragment.checkFileExists(item.new_file_name) || item.status != "5") {
            fenxiang?.visibility = View.VISIBLE
        } else {
            fenxiang?.visibility = View.GONE
        }
        fenxiang?.setOnClickListener {
            // Existence is checked again at click time: a local copy is shared as a file, else
            // only downloadurl as plain text.
            if (fragment.checkFileExists(item.new_file_name)) {
                //图片先取下载目录，不存在再取图片保存目录
                var path = App.APP_DOWN_PATH + item.new_file_name
                // This is a case-insensitive substring test against the FilesImageManager.image
                // list. The image save directory is used only when the download-directory copy is
                // missing.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase()) && !File(path).exists()) {
                    path = MyUtils.getSaveImagePath() + item.new_file_name
                }
                val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(fragment.activity!!, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(path))
                } else {
                    Uri.fromFile(File(path))
                }
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // The MIME type is derived from the file name, so the chooser only offers apps
                // that accept that type.
                intent.type = FilesImageManager.getInstance().getType(item.new_file_name)
                fragment.startActivity(Intent.createChooser(intent, "分享" + item.new_file_name + "到"))
            } else {//本地不存在就直接分享下载链接
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, item.downloadurl)
                intent.type = "text/plain"
                fragment.startActivity(Intent.createChooser(intent, "分享到"))
            }
            //会员任务上报：7 = 分享，与转换成功页相同
            fragment.upTackPart("7")
        }
        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Marking as read happens before any preview is attempted, whichever branch
                // follows.
                if (item!!.isread==0){
                    fragment.readFile(item.file_key,helper?.layoutPosition)
                }
                // Compressed results are unpacked next to the archive and opened from there
                if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase()) && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)){
                    // The target folder is the archive name with its last extension removed, for
                    // example "a.b.zip" becomes APP_DOWN_PATH + "a.b".
                    val path = App.APP_DOWN_PATH +  item.new_file_name.substring(0,item.new_file_name.lastIndexOf("."))
                    val file = File(path)
                    val path1 = App.APP_DOWN_PATH +item.new_file_name
                    val zipfile = File(path1)
                    // Even if the archive itself is gone, a folder extracted earlier can still be
                    // opened.
                    if (!fragment.checkFileExists(item.new_file_name)){
                        if (file.exists()){
                            fragment.gotoCad(path)
                        }else{
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }else{
                        // An existing folder is reused, so extraction runs at most once per
                        // folder.
                        if (file.exists()){
                            fragment.gotoCad(path)
                        }else{
                            // Extraction failures are caught and toasted on every API level;
                            // below 24 ZipUtils does the extraction.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    MyUtils.unZipFiles(zipfile, path)
                                }else{
                                    ZipUtils.unzipFile(path1,path)
                                }
                                MyToastUtils.showToast("解压成功!")
                                // gotoCad is reached only when extraction did not throw.
                                fragment.gotoCad(path)
                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        }
                    }
                }else{
                    // Without a local copy, images can still be shown from the remote fileurl.
                    // Every other type only gets a toast.
                    if (!fragment.checkFileExists(item.new_file_name)){
                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                            fragment.showImageDialog(item.fileurl)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }else{
                        // Types accepted by isYulanType open the local download copy in
                        // TbsWebviewActivity with an empty password.
                        if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))) {
                            val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + item.new_file_name ?: "")
                            intent.putExtra("password", "")
                            intent.putExtra("title", "文件库")
                            fragment.startActivity(intent)
                        }else if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("zip".toUpperCase())&& listOf("pdf2jpg","pdf2img","pdfextractimage","extractimage","word2img","ppt2img","excel2img").contains(item.handle_type)){
                            val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + item.new_file_name ?: "")
                            intent.putExtra("title", "预览图片")
                            intent.putExtra("password", "")
                            fragment.startActivity(intent)
                        } else {
                            // A local image that is not a web-previewable type is still shown from
                            // the remote fileurl, not from the local file.
                            if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                                fragment.showImageDialog(item.fileurl)
                            } else {
                                MyToastUtils.showToast("该文件不支持预览!")
                            }
                        }
                    }
                }
            }

        })
    }
}
