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
 * Binds one file record per row and routes its swipe-menu, share and tap actions to the fragment
 * exposed by outer.
 */
class FilesListAdapter(
    private val outer: FilesViewCreatedCallback,
    layoutResId: Int,
    data: List<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {


    /**
     * Runs on every bind, so each listener is replaced with one that captures the current item and
     * holder.
     */
    override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {


        val file_swipe = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delete = holder?.getView<Button>(R.id.item_files_list1_delete)
        val gaiming = holder?.getView<Button>(R.id.item_files_list1_gaiming)
        holder?.setText(R.id.item_files_list1_name, item?.new_file_name)
//        秒级时间戳转毫秒
        holder?.setText(
            R.id.item_files_list1_time, TimeUtils.millis2String(
                item?.createtime!! * 1000,
                SimpleDateFormat("yyyy-MM-dd HH:mm")
            )
        )
        holder?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!))
        val isRead = holder?.getView<View>(R.id.item_files_list1_read_view)
        if (item?.isread == 0) {
            isRead?.visibility = View.VISIBLE
        } else {
            isRead?.visibility = View.GONE
        }
        delete?.setOnClickListener {

            // The menu is closed first so the row is back in place before the dialog opens.
            file_swipe?.quickClose()
            outer.fragment.showDialog()
            // layoutPosition is read at click time, so it reflects the row's current place even
            // after earlier rows were removed.
            outer.fragment.delFile(item?.id, holder?.layoutPosition!!)

        }
        gaiming?.setOnClickListener {
            file_swipe?.quickClose()
            outer.fragment.showReNameDialog(item?.file_key!!, holder?.layoutPosition!!)
        }
        val fenxiang = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon is hidden only when no local copy exists and status is "5"; any other
        // status still allows sharing the download link.
        if (outer.fragment.checkFileExists(item?.new_file_name!!) || item?.status != "5") {
            fenxiang?.visibility = View.VISIBLE
        } else {
            fenxiang?.visibility = View.GONE
        }
        fenxiang?.setOnClickListener {
            // A local copy is shared as a file stream; otherwise only downloadurl is shared as
            // plain text.
            if (outer.fragment.checkFileExists(item?.new_file_name!!)) {
                var filePath: String
                // The extension is matched case-insensitively by uppercasing both sides, e.g.
                // "a.JPG" and "jpg" both become "JPG".
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                ) {//图片先取下载目录，不存在再取图片保存目录
                    filePath = App.APP_DOWN_PATH + item?.new_file_name
                    val file = File(filePath)
                    if (!file.exists()) {
                        filePath = MyUtils.getSaveImagePath() + item?.new_file_name
                    }
                } else {
                    filePath = App.APP_DOWN_PATH + item?.new_file_name
                }
                val intent = Intent(Intent.ACTION_SEND)
                var imageUri: Uri? = null
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(
                        outer.fragment.activity!!,
                        "com.example.yinleme.zhuanzhuandashi.fileprovider",
                        File(filePath)
                    )
                } else {
                    imageUri = Uri.fromFile(File(filePath))
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                intent.type =
                    FilesImageManager.getInstance().getType(item?.new_file_name)
                outer.fragment.startActivity(Intent.createChooser(intent, "分享" + item?.new_file_name + "到"))
                // Runs right after the chooser is started, whether or not the user completes the
                // share.
                outer.fragment.upTackPart(item?.new_file_name!!)
            } else {
                val url = item?.downloadurl
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, url)
                intent.type = "text/plain"
                outer.fragment.startActivity(Intent.createChooser(intent, "分享到"))
                outer.fragment.upTackPart(item?.new_file_name!!)
            }
        }

        holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {
            // Only unread items are reported, so repeated taps do not call readFile again.
            if (item!!.isread == 0) {
                outer.fragment.readFile(item.file_key, holder?.layoutPosition)
            }

            //CAD压缩包：解压后用CAD打开
            if (FilesImageManager.yasuo.toUpperCase()
                    .contains(MyUtils.getFileType(item!!.new_file_name).toUpperCase())
                && FilesImageManager.getInstance().isNoYulan2(item.handle_type)
            ) {

                //解压后的CAD根文件夹
                val cadpath = App.APP_DOWN_PATH + item.new_file_name.substring(
                    0, item.new_file_name.lastIndexOf(".")
                )
                // The folder name is the file name without its last extension, e.g. "plan.zip"
                // gives APP_DOWN_PATH + "plan".
                val cadfile = File(cadpath)
                //zip包源
                val zipsource = App.APP_DOWN_PATH + item.new_file_name
                val zipfile = File(zipsource)

                if (outer.fragment.checkFileExists(item.new_file_name)) {

                    // An existing folder counts as already unpacked; its contents are not checked
                    // against the zip.
                    if (cadfile.exists()) {
                        //解压过了
                        outer.fragment.gotoCad(cadpath)
                    } else {
                        // From Android N, MyUtils.unZipFiles is used and a failure only shows a
                        // toast; below N, ZipUtils is used without a catch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {

                                MyUtils.unZipFiles(zipfile, cadpath)
                                MyToastUtils.showToast("解压成功!")
                                outer.fragment.gotoCad(cadpath)

                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }

                        } else {
                            ZipUtils.unzipFile(
                                zipsource, cadpath
                            )
                            MyToastUtils.showToast("解压成功!")
                            outer.fragment.gotoCad(cadpath)
                        }

                    }

                } else {
                    // Even when the zip is gone, a previously unpacked folder can still be opened.
                    if (cadfile.exists()) {
                        //解压过了
                        outer.fragment.gotoCad(cadpath)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            } else if (outer.fragment.checkFileExists(item.new_file_name)) {
                if (FilesImageManager.getInstance().isYulanType(
                        MyUtils.getFileType(
                            item.new_file_name
                        )
                    )
                ) {
                    val i = Intent(
                        outer.fragment.activity,
                        TbsWebviewActivity::class.java
                    )
                    i.putExtra("path", App.APP_DOWN_PATH + item.new_file_name)
                    i.putExtra("password", "")
                    i.putExtra("title", "文件库")
                    outer.fragment.startActivity(i)
                } else {

                    // Zips produced by the image-generating handle types listed below open in the
                    // image viewer instead of being rejected.
                    val zipOverLook = MyUtils.getFileType(item.new_file_name).toUpperCase()
                        .contains("zip".toUpperCase())
                    var jumpOverLook = false
                    if (zipOverLook) {
                        when (item.handle_type) {
                            "pdf2jpg" -> jumpOverLook = true
                            "pdf2img" -> jumpOverLook = true
                            "pdfextractimage" -> jumpOverLook = true
                            "extractimage" -> jumpOverLook = true
                            "word2img" -> jumpOverLook = true
                            "ppt2img" -> jumpOverLook = true
                            "excel2img" -> jumpOverLook = true
                            else -> {
                            }
                        }

                        if (jumpOverLook) {
                            val i =
                                Intent(
                                    outer.fragment.activity,
                                    ImageYuLanActivity::class.java
                                )
                            i.putExtra(
                                "path",
                                App.APP_DOWN_PATH + item.new_file_name
                            )
                            i.putExtra("title", "预览图片")
                            i.putExtra("password", "")
                            outer.fragment.startActivity(i)
                            // Returning here skips the image-extension check below, which a zip
                            // would never pass.
                            return@setOnClickListener
                        }

                    }

                    // Local files that are neither previewable nor image zips only open if their
                    // extension is an image type.
                    if (FilesImageManager.image.toUpperCase()
                            .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())
                    ) {
                        outer.fragment.showImageDialog(item.fileurl)
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }

            } else {
                // With no local copy, images can still be shown from fileurl; other types cannot
                // be opened.
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())
                ) {
                    outer.fragment.showImageDialog(item.fileurl)
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
        // The icon depends on the extension and on the fragment's moshi value, so it is set on
        // every bind.
        holder?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
            FilesImageManager.getInstance().getFileImage(
                outer.fragment.activity,
                MyUtils.getFileType(item?.new_file_name), outer.fragment.moshi
            )
        )


    }


}
