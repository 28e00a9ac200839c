/*
 * Binds each file record into a list row showing name, creation time, size, type icon and an
 * unread marker, and sets a click handler that routes the file to a viewer. On click, an unread
 * file is first marked read through the fragment. Archive types for which isNoYulan2 returns true
 * are extracted beside the download and opened with gotoCad. Other files open only from a local
 * copy: a web view for previewable types, an image viewer for zips of image results, and a dialog
 * for images. The adapter depends on the fragment for its activity, the moshi mode, file checks
 * and navigation.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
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
import java.io.File
import java.text.SimpleDateFormat

class FilesAdapter(private val fragment: FilesFragment, layoutResId: Int, list: List<FilesListBean.Data.mData>)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, list) {

    /**
     * createtime, new_file_size and isread are non-null asserted, so a null item or a missing one
     * of these fields throws here instead of leaving the row blank.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        //=========设置文件名===========
        helper?.setText(R.id.item_files_list2_name, item?.new_file_name)
        //=========设置创建时间===========
        val createTime = TimeUtils.millis2String(
                item?.createtime!! * 1000,
                SimpleDateFormat("yyyy-MM-dd HH:mm")
        )
        // createtime is treated as seconds and multiplied by 1000 into milliseconds before
        // formatting, so a value of 90 becomes 90000 ms.
        helper?.setText(R.id.item_files_list2_time, createTime)
        //=========设置文件大小===========
        helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item?.new_file_size!!))
        //=========设置文件图片===========
        helper?.getView<ImageView>(R.id.item_files_list2_image)
                ?.setImageDrawable(
                        FilesImageManager.getInstance().getFileImage(
                                fragment.activity,
                                MyUtils.getFileType(item?.new_file_name),
                                fragment.moshi
                        )
                )
        //=========设置是否已读===========
        val readView = helper?.getView<View>(R.id.item_files_list2_read_view)
        // Only isread equal to 0 shows the unread marker; any other value hides it with GONE, so
        // it takes no space in the row.
        if (item?.isread!! == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }
        //=========设置预览===========
        helper?.itemView?.setOnClickListener {
            // The row position is passed along so the fragment can find the clicked entry when
            // marking it read.
            if (item?.isread!! == 0) {
                fragment.readFile(item?.file_key, helper?.layoutPosition)//标记阅读
            }

            // Both sides are upper-cased and the file type is tested as a substring of the yasuo
            // list, so the match ignores case.
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {

                //如果是压缩包并且不需要预览
                if (FilesImageManager.getInstance().isNoYulan2(item?.handle_type)) {

                    //判断压缩包是否是直接跳转到cad阅读,还是也需要先解压(压缩包没解压的需要先解压好再跳转到cad
                    val rarPath = App.APP_DOWN_PATH + item?.new_file_name
                    // The extraction folder is the download path plus the file name cut at its
                    // last dot, so "a.b.zip" gives the folder "a.b".
                    val unZipPath = App.APP_DOWN_PATH + item?.new_file_name!!.substring(0, item?.new_file_name!!.lastIndexOf("."))
                    val file = File(unZipPath)
                    val file1 = File(rarPath)

                    // Even when the archive itself is gone locally, a folder extracted earlier is
                    // still opened.
                    if (!fragment.checkFileExists(item?.new_file_name!!)) {//本地文件不存在,已解压则直接跳转
                        if (file.exists()) {
                            fragment.gotoCad(unZipPath)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    } else {//本地文件存在,
                        if (file.exists()) {//如果已经解压了，直接跳转
                            fragment.gotoCad(unZipPath)
                        } else {

                            // On API 24 and later, extraction goes through MyUtils.unZipFiles, on
                            // older versions through ZipUtils; either way a failure shows a toast
                            // instead of opening.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果没解压，先解压,再跳转
                                    MyUtils.unZipFiles(file1, unZipPath)
                                } else {
                                    ZipUtils.unzipFile(rarPath, unZipPath)
                                }
                                // The success toast and the navigation are reached only if
                                // extraction did not throw.
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(unZipPath)
                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        }
                    }

                    // Returning here keeps handled archives out of the general preview path below;
                    // archives failing isNoYulan2 fall through to it.
                    return@setOnClickListener
                }
            }

            //本地文件存在才预览
            if (fragment.checkFileExists(item?.new_file_name!!)) {
                //==========如果是能预览的文件类型===========
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item?.new_file_name))) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    // The + binds tighter than ?:, so the elvis applies to the concatenated
                    // string, and the path is always the download directory plus the name.
                    intent.putExtra("path", App.APP_DOWN_PATH + item?.new_file_name ?: "")
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else {
                    //==========压缩包中的部分类型能预览===========
                    if (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("zip".toUpperCase())) {
                        // Only these handle types send the zip to the image viewer; any other zip
                        // falls through to the image check and, failing that, the unsupported
                        // toast.
                        if (item?.handle_type == "pdf2jpg"
                                || item?.handle_type == "pdf2img"
                                || item?.handle_type == "pdfextractimage"
                                || item?.handle_type == "extractimage"
                                || item?.handle_type == "word2img"
                                || item?.handle_type == "ppt2img"
                                || item?.handle_type == "excel2img"

                        ) {
                            val intent1 = Intent(fragment.activity, ImageYuLanActivity::class.java)
                            intent1.putExtra("path", App.APP_DOWN_PATH + item?.new_file_name ?: "")
                            intent1.putExtra("title", "预览图片")
                            intent1.putExtra("password", "")
                            fragment.startActivity(intent1)
                            return@setOnClickListener
                        }
                    }

                    //==========如果是图片,显示dialog预览===========
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                        // The dialog is given fileurl rather than the local path, so image preview
                        // does not read the downloaded copy.
                        fragment.showImageDialog(item?.fileurl)
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }
            } else {
                // Without a local copy, images can still be previewed from fileurl; every other
                // type shows the missing-file toast.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    fragment.showImageDialog(item?.fileurl)
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }

        }
    }
}
