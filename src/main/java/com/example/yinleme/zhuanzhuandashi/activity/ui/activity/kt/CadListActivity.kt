/*
 * Lists the regular files in the folder passed as "path", sorted by name, and opens previewable
 * ones in TbsWebviewActivity. A missing or unreadable folder gives an empty list, which swaps the
 * list for the no-file view. Each row shows the name, formatted size and type icon. Tapping a type
 * that FilesImageManager does not mark as previewable does nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import kotlinx.android.synthetic.main.activity_cad_list.*
import java.io.File

/**解压后的文件夹：列出里面的文件，可预览的点开预览*/
class CadListActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_list)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_cad_list_back.setOnClickListener { finish() }
        // listFiles returns null for a missing path or a non-directory, and an absent extra
        // becomes "", so both end up as an empty list. isFile drops subfolders. The name sort is
        // case-sensitive, so "B.dwg" comes before "a.dwg".
        val list = File(intent.getStringExtra("path") ?: "").listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.toMutableList()
                ?: mutableListOf()
        if (list.isEmpty()) {
            activity_cad_list_rv.visibility = View.GONE
            activity_cad_list_nofile.visibility = View.VISIBLE
        }
        activity_cad_list_rv.layoutManager = LinearLayoutManager(this)
        // The adapter is set even when the list is empty; the view is only hidden.
        activity_cad_list_rv.adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_cad_list, list) {
            override fun convert(helper: BaseViewHolder?, item: File?) {
                helper!!.setText(R.id.item_cad_list_name, item!!.name)
                helper.setText(R.id.item_cad_list_size, MyUtils.FormetFileSize(item.length()))
                helper.getView<ImageView>(R.id.item_cad_list_image).setImageDrawable(FilesImageManager.getInstance().getFileImage(this@CadListActivity, MyUtils.getFileType(item.path), 2))
                helper.itemView.setOnClickListener {
                    if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.path))) {
                        val intent = Intent(this@CadListActivity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", item.path)
                        intent.putExtra("title", item.name)
                        // Files listed here are opened with an empty password.
                        intent.putExtra("password", "")
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
