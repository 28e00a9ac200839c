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
 * Binds one file-list row. Every click handler is set inside convert, so each rebind replaces the
 * previous listeners with ones bound to the current item.
 */
class FilesListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        var item_files_list1_swipemenu = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        var item_files_list1_delete = helper?.getView<Button>(R.id.item_files_list1_delete)
        var item_files_list1_gaiming = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        helper?.setText(R.id.item_files_list1_name, item?.getNew_file_name())
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

        // getCreatetime is in seconds and is multiplied by 1000 for milliseconds. For example,
        // 1600000000 becomes 1600000000000 before formatting as yyyy-MM-dd HH:mm. A null time
        // throws here because of !!.
        val time = TimeUtils.millis2String(item?.getCreatetime()!! * 1000, timeFormat)
        helper?.setText(R.id.item_files_list1_time, time)
        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.getNew_file_size()!!))

        var view = helper?.getView<View>(R.id.item_files_list1_read_view)
        // The marker is shown only when getIsread is exactly 0. Any other value, including null,
        // hides it.
        if (item?.getIsread() == 0) {
            view?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            view?.let {
                it.visibility = View.GONE
            }
        }

        item_files_list1_delete?.let {
            it.setOnClickListener { item_files_list1_swipemenu?.quickClose() 
                this.fragment.showDialog()
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after rows above this one are removed or inserted.
                this.fragment.delFile(item?.getId(), helper?.getLayoutPosition()!!)
            }
        }
        
        item_files_list1_gaiming?.let {
            it.setOnClickListener { item_files_list1_swipemenu?.quickClose() 
                this.fragment.showReNameDialog(item?.getFile_key()!!, helper?.getLayoutPosition()!!)
            }
        }

        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        var exists = this.fragment.checkFileExists(item?.getNew_file_name()!!)
        //本地文件存在,或者状态不为5时显示分享
        if(exists||item?.getStatus() != "5"){
            fenxiang?.let { 
                it.visibility = View.VISIBLE
            }
        }else{
            fenxiang?.let {
                it.visibility = View.GONE
            }
        }
        
        fenxiang?.setOnClickListener {
            // Existence is checked again at click time, because the file may have been downloaded
            // or deleted since the row was bound.
            val exists = this.fragment.checkFileExists(item?.getNew_file_name()!!)
            //本地文件是否存在
            if (exists) {
                val isImage = FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.getNew_file_name()).toUpperCase())
                // For images, the download directory is tried first, then the saved-image
                // directory. The second path is used without checking that it exists.
                var path = if (isImage) {//图片
                    val downPath = App.APP_DOWN_PATH + item?.getNew_file_name()
                    val file = File(downPath)
                    if(!file.exists()){
                        MyUtils.getSaveImagePath() + item?.getNew_file_name()
                    }else{
                        downPath
                    }
                } else {
                    App.APP_DOWN_PATH + item?.getNew_file_name()
                }
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri= FileProvider.getUriForFile(fragment.getActivity()!!, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(path))
                } else {
                    uri = Uri.fromFile(File(path))
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM,uri)
                shareIntent.type = FilesImageManager.getInstance().getType(item?.getNew_file_name())
                fragment.startActivity(Intent.createChooser(shareIntent, "分享${item?.getNew_file_name()}到"))
                //本地上传一下 tack
                this.fragment.upTackPart(item?.getNew_file_name()!!)
            } else {//本地不存在就直接分享下载链接
                // With no local copy, only the download URL is shared as plain text. A null URL is
                // sent as is.
                val downloadurl = item?.getDownloadurl()
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, downloadurl)
                intent.type = "text/plain"
                fragment.startActivity(Intent.createChooser(intent, "分享到"))
                //本地上传一下 tack
                this.fragment.upTackPart(item?.getNew_file_name()!!)

            }
        }

        val item_files_list1_layout = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)

        item_files_list1_layout?.setOnClickListener {
            //记录已读状态
            if (item?.getIsread()!! == 0) {
                this.fragment.readFile(item?.getFile_key(), helper?.getLayoutPosition())
            }
            //预览本地文件
            val fileName = item?.getNew_file_name()!!
            //是否为预览的压缩包
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(fileName).toUpperCase()) && FilesImageManager.getInstance().isNoYulan2(item?.getHandle_type())) {
                val unZipPath = App.APP_DOWN_PATH + fileName.substring(0,fileName.lastIndexOf("."))
                val unZipFile = File(unZipPath)
                val zipPath = App.APP_DOWN_PATH + fileName
                val zipFile = File(zipPath)
                if (this.fragment.checkFileExists(fileName)) {
                    // An existing folder is reused without checking that its contents match the
                    // zip.
                    if (unZipFile.exists()) {
                        this.fragment.gotoCad(unZipPath)
                    } else {
                        //解压
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                MyUtils.unZipFiles(zipFile, unZipPath)
                                MyToastUtils.showToast("解压成功!")
                                this@FilesListAdapter.fragment.gotoCad(unZipPath)
                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        } else {
                            ZipUtils.unzipFile(zipPath, unZipPath)
                            MyToastUtils.showToast("解压成功!")
                            this@FilesListAdapter.fragment.gotoCad(unZipPath)
                        }
                    }
                } else {//如果本地文件不存在
                    // A folder extracted earlier still opens even if the zip itself is gone.
                    if (unZipFile.exists()) {
                        this.fragment.gotoCad(unZipPath)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
                // Returns so that the generic preview logic below never runs for these archives.
                return@setOnClickListener
            }
            //本地文件是否存在
            if (this.fragment.checkFileExists(fileName)) {
                 //是否为可预览的文件类型
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(fileName))) {
                    val intent = Intent(fragment.getActivity(), TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + fileName)
                    // An empty password is passed to the viewer for every file.
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else {
                        // Zip results of these image-producing conversions open in the image
                        // previewer instead of being reported as unsupported. The extension match
                        // is a case-insensitive substring test.
                        if (MyUtils.getFileType(fileName).toUpperCase().contains("zip".toUpperCase()) && (
                                        item?.getHandle_type() == "pdf2jpg" ||
                                        item?.getHandle_type() == "pdf2img" ||
                                        item?.getHandle_type() == "pdfextractimage" ||
                                        item?.getHandle_type() == "extractimage" ||
                                        item?.getHandle_type() == "word2img" ||
                                        item?.getHandle_type() == "ppt2img" ||
                                        item?.getHandle_type() == "excel2img"
                                )){//图片预览
                            val intent = Intent(fragment.getActivity(), ImageYuLanActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + fileName)
                            intent.putExtra("title", "预览图片")
                            intent.putExtra("password", "")
                            fragment.startActivity(intent)
                        }else if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(fileName).toUpperCase())) { //图片预览
                            this.fragment.showImageDialog(item?.getFileurl())
                        } else {///不支持预览
                            MyToastUtils.showToast("该文件不支持预览!")
                        }
                }
            } else {//本地文件不存在的情况
                // Images can still be shown from the remote URL without a local copy, while other
                // types cannot be previewed.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(fileName).toUpperCase())) {
                    this.fragment.showImageDialog(item?.getFileurl())
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
        val item_files_list1_image = helper?.getView<ImageView>(R.id.item_files_list1_image)
        // The icon depends on the file type and on the fragment's getMoshi value.
        item_files_list1_image?.setImageDrawable(FilesImageManager.getInstance().getFileImage(this.fragment.getActivity(), MyUtils.getFileType(item?.getNew_file_name()), this.fragment.getMoshi()))

    }
}
