/*
 * Unpacks the archive given as "path" into cacheDir/yulan/<archive name>, keeps only image files
 * and shows them one per row. The target folder is emptied first so images from an earlier unpack
 * of the same name don't mix in. If unpacking or listing fails, a toast is shown and the list
 * stays empty. Save copies every listed image to MyUtils.getSaveImagePath() and asks the media
 * scanner to index each copy.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import kotlinx.android.synthetic.main.activity_image_yu_lan.*
import java.io.File

/**图片结果(压缩包)预览：解压到缓存目录，一页一张竖向排列，可保存至相册*/
class ImageYuLanActivity : BaseActivity<BasePresent>() {
    var list = mutableListOf<File>()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_yu_lan)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_image_yu_lan_back.setOnClickListener { finish() }
        activity_image_yu_lan_title.text = intent.getStringExtra("title")
        val zip = File(intent.getStringExtra("path") ?: "")
        // The folder is keyed by the archive's file name, so two archives with the same name share
        // it.
        val dir = File(cacheDir, "yulan/" + zip.name)
        try {
            // Removes stale pages from a previous unpack, which would otherwise be listed as well.
            FileUtils.deleteAllInDir(dir)
            // A null from listFiles throws into the catch below, just like an unzip failure. An
            // extension is kept when it appears anywhere in the image rule string, compared in
            // upper case.
            MyUtils.unZipFiles(zip, dir.path)
            // 页码按文件名排序(xx_2.jpg 在 xx_10.jpg 前)
            list = dir.listFiles()!!.filter { FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(it.name).toUpperCase()) }
                    .sortedWith(compareBy({ it.name.length }, { it.name })).toMutableList()
        } catch (e: Exception) {
            MyToastUtils.showToast("文件打开失败!")
        }
        activity_image_yu_lan_rv.layoutManager = LinearLayoutManager(this)
        activity_image_yu_lan_rv.adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_image_yu_lan, list) {
            override fun convert(helper: BaseViewHolder?, item: File?) {
                ImageLoadUtils.loadImage(item, helper!!.getView<ImageView>(R.id.item_image_yu_lan_image), R.drawable.image_default)
            }
        }
        activity_image_yu_lan_save.setOnClickListener {
            // Each copy keeps its unpacked name and is announced with a scan broadcast so gallery
            // apps pick it up.
            for (file in list) {
                val path = MyUtils.getSaveImagePath() + file.name
                FileUtils.copy(file.path, path)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
            }
            // With an empty list the loop does nothing, and the toast says there was nothing to
            // save.
            MyToastUtils.showToast(if (list.isEmpty()) "没有可保存的图片" else "保存成功!")
        }
    }
}
