/*
 * Converts the file scan results held by FileListActivity into FileInForBean entries, with the
 * message code choosing which scan list to read. Codes 1, 5 and 6 each turn one scanned list into
 * a single list with a fixed origin label and save it as Gson JSON through spUtils. Codes 2 and 4
 * sort files into app, WeChat, QQ and other lists by path. Code 3 merges everything into
 * allFileList, updates the tab titles and shows the selected list. Each case empties the scan list
 * it read, and the category lists live on the activity, so code 3 includes only the entries that
 * codes 2 and 4 added before it ran.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson

/**
 * Turns the scanned files of the file list screen into list entries and refreshes the list.
 */
class FileListActivityHandler(private val fileListActivity: FileListActivity) : Handler() {
    /**
     * Runs on the looper of the thread that created this handler, so every list change below
     * happens on that one thread. A null message matches no branch and does nothing.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        // Codes other than 1 to 6 are ignored.
        when (msg?.what) {
            1 -> {
                // Cleared first so that a repeated code 1 message rebuilds the list instead of
                // appending duplicates.
                fileListActivity.fileInForList2.clear()
                for (file in fileListActivity.files) {
                    // Limit is 1024 * 1024 * 100 = 104,857,600 bytes. A file of exactly that size
                    // is kept, and a 150,000,000 byte file is skipped. The same limit is used in
                    // every case.
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        fileInforBean.ispwd = file.isPwd
                        // Every entry here gets the WeChat label whatever its path, unlike codes 2
                        // to 4, which decide by path.
                        fileInforBean.origin = "微信"
                        fileListActivity.fileInForList2.add(fileInforBean)
                    }
                }
                // The whole list is stored under weixinList, replacing whatever JSON was saved
                // there before.
                val json = Gson().toJson(fileListActivity.fileInForList2)
                fileListActivity.spUtils.put("weixinList", json)
                // Emptied after conversion; code 3 also reads this same files list, so it sees
                // only what was added after this point.
                fileListActivity.files.clear()
            }
            2 -> {
                fileListActivity.fileInForList3.clear()
                for (file in fileListActivity.files2) {
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        // Matching is a lowercase substring test on the absolute path, and the
                        // first match wins. For example, a path containing
                        // "/Tencent/MicroMsg/Download/a.docx" lowercases to contain
                        // "micromsg/download" and is labelled WeChat. The app's own download
                        // folder is tested first.
                        if (file.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            fileInforBean.origin = "本App"
                            // Appended with no clearing and no duplicate check, so appFileList,
                            // wxFileList and qqFileList keep growing across messages.
                            fileListActivity.appFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            fileInforBean.origin = "微信"
                            fileListActivity.wxFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            fileInforBean.origin = "QQ"
                            fileListActivity.qqFileList.add(fileInforBean)
                        } else if (file.file.name.toLowerCase().contains(".txt")) {

                        } else {
                            // Files outside the three folders whose name contains ".txt" anywhere
                            // (for example "notes.txt.bak") reach the empty branch above and are
                            // dropped. Everything else ends up here.
                            fileListActivity.fileInForList3.add(fileInforBean)
                        }
                    }
                }
                // Emptied so that the next code 2 message converts only newly scanned files.
                fileListActivity.files2.clear()
            }
            3 -> {
                // Rebuilt from scratch on every code 3 message.
                fileListActivity.allFileList.clear()
                for (file in fileListActivity.files) {
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        // Same path classification as codes 2 and 4. In each folder branch, the
                        // entry is added only if no entry already in that list has the same path,
                        // compared case-insensitively.
                        if (file.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            fileInforBean.origin = "本App"
                            var same = false
                            // The loop keeps scanning after a match. This costs one full pass over
                            // the list per file, but the result is the same.
                            for (f in fileListActivity.appFileList) {
                                if (f.path.toLowerCase() == fileInforBean.path.toLowerCase()) {
                                    same = true
                                }
                            }
                            if (!same)
                                fileListActivity.appFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            fileInforBean.origin = "微信"
                            var same = false
                            for (f in fileListActivity.wxFileList) {
                                if (f.path.toLowerCase() == fileInforBean.path.toLowerCase()) {
                                    same = true
                                }
                            }
                            if (!same)
                                fileListActivity.wxFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            fileInforBean.origin = "QQ"
                            var same = false
                            for (f in fileListActivity.qqFileList) {
                                if (f.path.toLowerCase() == fileInforBean.path.toLowerCase()) {
                                    same = true
                                }
                            }
                            if (!same)
                                fileListActivity.qqFileList.add(fileInforBean)
                        } else if (file.file.name.toLowerCase().contains(".txt")) {

                        } else {
                            // Loose files are checked against the results of codes 2 and 4,
                            // because those lists are appended in full just below. Skipping
                            // matches here keeps each path from appearing twice in allFileList.
                            var same = false
                            (fileListActivity.fileInForList3 + fileListActivity.fileInForList5).forEach {
                                if (it.path.toLowerCase() == fileInforBean.path.toLowerCase()) {
                                    same = true
                                }
                            }

                            if (!same)
                                fileListActivity.allFileList.add(fileInforBean)
                        }
                    }
                }
                // allFileList ends up ordered as: new loose files, then fileInForList3,
                // fileInForList5, app, WeChat and QQ entries. Items reach allFileList from the
                // category lists only through these lines.
                fileListActivity.allFileList.addAll(fileListActivity.fileInForList3)
                fileListActivity.allFileList.addAll(fileListActivity.fileInForList5)
                fileListActivity.allFileList.addAll(fileListActivity.appFileList)
                fileListActivity.allFileList.addAll(fileListActivity.wxFileList)
                fileListActivity.allFileList.addAll(fileListActivity.qqFileList)
                // Emptied after the merge, so a later code 1 message starts from an empty scan
                // list.
                fileListActivity.files.clear()
                // Tab titles show the count from getFileNumber for each list.
                fileListActivity.findViewById<RadioButton>(R.id.activity_file_list_all).text =
                    "全部(" + fileListActivity.getFileNumber(fileListActivity.allFileList) + ")"
                fileListActivity.findViewById<RadioButton>(R.id.activity_file_list_weixin).text =
                    "微信(" + fileListActivity.getFileNumber(fileListActivity.wxFileList) + ")"
                fileListActivity.findViewById<RadioButton>(R.id.activity_file_list_qq).text =
                    "QQ(" + fileListActivity.getFileNumber(fileListActivity.qqFileList) + ")"

                // selectMuLu: 1 = all files, 2 = WeChat, 3 = QQ
                var showList_a: MutableList<FileInForBean> = mutableListOf()
                // Any selectMuLu value other than 1, 2 or 3 leaves showList_a empty, so the
                // no-file view is shown.
                if (fileListActivity.selectMuLu == 1) {
                    showList_a = fileListActivity.sort(fileListActivity.allFileList)
                } else if (fileListActivity.selectMuLu == 2) {
                    showList_a = fileListActivity.sort(fileListActivity.wxFileList)
                } else if (fileListActivity.selectMuLu == 3) {
                    showList_a = fileListActivity.sort(fileListActivity.qqFileList)
                }
                // Visibility is changed only when it actually switches, so the list and the
                // empty-state layout are never both visible.
                if (showList_a.size > 0) {
                    if (fileListActivity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility == View.GONE) {
                        fileListActivity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility =
                            View.VISIBLE
                        fileListActivity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility =
                            View.GONE
                    }
                } else {
                    if (fileListActivity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility == View.VISIBLE) {
                        fileListActivity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility =
                            View.GONE
                        fileListActivity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility =
                            View.VISIBLE
                    }
                }
                // The progress dialog is dismissed only here, after the merge, not by the
                // per-source cases.
                fileListActivity.dismissDialog()
                // showList refers to the same list object that is handed to the adapter.
                fileListActivity.showList = showList_a

                // The adapter is created and attached only once. Later messages swap its data
                // through setNewData instead of replacing the adapter.
                if (fileListActivity.mAdapter == null) {
                    fileListActivity.mAdapter = FileListAdapter(
                        fileListActivity,
                        showList_a,
                        R.layout.item_files_list3,
                        showList_a
                    )
                    fileListActivity.findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter =
                        fileListActivity.mAdapter
                } else {
                    fileListActivity.mAdapter?.setNewData(showList_a)
                }
            }
            4 -> {
                // Same sorting as code 2, but reads files4 and fills fileInForList5 as the
                // other-files list.
                fileListActivity.fileInForList5.clear()
                for (file in fileListActivity.files4) {
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        if (file.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            fileInforBean.origin = "本App"
                            // Also appends without a duplicate check. Code 3 only removes
                            // duplicates among the entries it adds itself.
                            fileListActivity.appFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            fileInforBean.origin = "微信"
                            fileListActivity.wxFileList.add(fileInforBean)
                        } else if (file.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            fileInforBean.origin = "QQ"
                            fileListActivity.qqFileList.add(fileInforBean)
                        } else if (file.file.name.toLowerCase().contains(".txt")) {

                        } else {
                            fileListActivity.fileInForList5.add(fileInforBean)
                        }
                    }
                }
                // Emptied so that the next code 4 message converts only new scan results.
                fileListActivity.files4.clear()
            }
            5 -> {
                // Same pattern as code 1, but reads files5 and labels every entry QQ.
                fileListActivity.fileInForList6.clear()
                for (file in fileListActivity.files5) {
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        fileInforBean.ispwd = file.isPwd
                        fileInforBean.origin = "QQ"
                        fileListActivity.fileInForList6.add(fileInforBean)
                    }
                }
                // Saved under qq2List, replacing the previous value.
                val json = Gson().toJson(fileListActivity.fileInForList6)
                fileListActivity.spUtils.put("qq2List", json)
                // The "+" creates a new list and leaves fileInForList3 and fileInForList6
                // unchanged. toMutableList gives getFileNumber the list type it takes.
                val total = fileListActivity.fileInForList3 + fileListActivity.fileInForList6
                fileListActivity.findViewById<RadioButton>(R.id.activity_file_list_qq).text =
                    "QQ" + "(" + fileListActivity.getFileNumber(total.toMutableList()) + ")"
                // Emptied so that the next code 5 message converts only new scan results.
                fileListActivity.files5.clear()
            }
            6 -> {
                // Same pattern as code 1, but reads files6 and stores the result under
                // weixin3List.
                fileListActivity.fileInForList7.clear()
                for (file in fileListActivity.files6) {
                    if (FileUtils.getLength(file.file) <= 1024 * 1024 * 100) {
                        val fileInforBean = FileInForBean()
                        fileInforBean.name = file.file.name
                        fileInforBean.path = file.file.absolutePath
                        fileInforBean.time = file.file.lastModified()
                        fileInforBean.size = FileUtils.getLength(file.file)
                        fileInforBean.ispwd = file.isPwd
                        fileInforBean.origin = "微信"
                        fileListActivity.fileInForList7.add(fileInforBean)
                    }
                }
                val json = Gson().toJson(fileListActivity.fileInForList7)
                fileListActivity.spUtils.put("weixin3List", json)
                // The WeChat tab count combines fileInForList2, fileInForList5 and fileInForList7
                // as they stand when this message runs. A later code 3 message overwrites this
                // title with the wxFileList count.
                val total = fileListActivity.fileInForList2 + fileListActivity.fileInForList5 + fileListActivity.fileInForList7
                fileListActivity.findViewById<RadioButton>(R.id.activity_file_list_weixin).text =
                    "微信" + "(" + fileListActivity.getFileNumber(total.toMutableList()) + ")"
                fileListActivity.files6.clear()
            }
        }
    }
}
