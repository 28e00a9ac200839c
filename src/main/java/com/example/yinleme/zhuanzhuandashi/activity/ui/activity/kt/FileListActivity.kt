/*
 * Searches storage for files whose extension matches type on a ThreadManager thread: first the
 * app's download folder, then the whole external storage. Results are wrapped as FileBeans, and
 * FileListActivityHandler is sent messages after each list is filled. The RadioGroup listener
 * picks one of the tab lists (all, second or third tab), sorts it into showList and gives it to
 * mAdapter. Protected PDFs go through showPwdDialog. It checks the password with iText, then
 * returns path and pwd to a merge caller, opens the reader, or starts the conversion flow.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.SearchFilesRunnable
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.itextpdf.text.pdf.PdfReader

/**
 * 选择文件：扫描手机里 type 对应格式的文件，按 全部/微信/QQ 分页显示，点选后去对应的转换页面
 * (PDF合并时把 path、pwd 返回给 PdfMergeActivity)
 */
class FileListActivity : BaseActivity<BasePresent>() {
    /**
     * Key from the "type" extra. It selects the search rule through getEndName, and the value
     * "fileread" makes the password dialog open the reader instead of converting.
     */
    var type = ""
    var title_2 = ""
    /**
     * Set when the merge screen opens this one for a result; showPwdDialog then returns path and
     * pwd instead of starting another screen.
     */
    var isMerge = false
    //多选合并模式
    var isFileMerge = false
    //1全部 2微信 3QQ
    var selectMuLu = 1
    /**
     * files collects whole-storage results and files2 collects download-folder results; both are
     * filled on the worker thread.
     */
    var files: MutableList<FileBean> = ArrayList()
    var files2: MutableList<FileBean> = ArrayList()
    var files4: MutableList<FileBean> = ArrayList()
    var files5: MutableList<FileBean> = ArrayList()
    var files6: MutableList<FileBean> = ArrayList()
    var fileInForList2: MutableList<FileInForBean> = ArrayList()
    var fileInForList3: MutableList<FileInForBean> = ArrayList()
    var fileInForList5: MutableList<FileInForBean> = ArrayList()
    var fileInForList6: MutableList<FileInForBean> = ArrayList()
    var fileInForList7: MutableList<FileInForBean> = ArrayList()
    var appFileList: MutableList<FileInForBean> = ArrayList()
    var wxFileList: MutableList<FileInForBean> = ArrayList()
    var qqFileList: MutableList<FileInForBean> = ArrayList()
    var allFileList: MutableList<FileInForBean> = ArrayList()
    /**
     * A sorted copy of the selected tab list, so sorting never reorders the source lists.
     */
    var showList: MutableList<FileInForBean> = ArrayList()
    var mAdapter: FileListAdapter? = null
    private var pwdDlg: AlertDialog? = null
    private var hintDlg: AlertDialog? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        type = intent.getStringExtra("type") ?: ""
        title_2 = intent.getStringExtra("title") ?: ""
        isMerge = intent.getBooleanExtra("isMerge", false)
        findViewById<TextView>(R.id.activity_file_list_title).text = title_2
        findViewById<TextView>(R.id.activity_file_list_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.activity_file_list_rv)
        rv.layoutManager = LinearLayoutManager(this)
        // Any id other than the two named tabs falls back to 1, the all-files tab.
        findViewById<RadioGroup>(R.id.activity_file_list_radiogroup).setOnCheckedChangeListener { _, id ->
            selectMuLu = when (id) {
                R.id.activity_file_list_weixin -> 2
                R.id.activity_file_list_qq -> 3
                else -> 1
            }
            // sort returns a new list, so the adapter gets a fresh copy on each switch. An empty
            // tab hides the list and shows the no-file view.
            showList = sort(if (selectMuLu == 2) wxFileList else if (selectMuLu == 3) qqFileList else allFileList)
            rv.visibility = if (showList.isEmpty()) View.GONE else View.VISIBLE
            findViewById<View>(R.id.activity_file_list_nofile).visibility = if (showList.isEmpty()) View.VISIBLE else View.GONE
            mAdapter?.setNewData(showList)
        }

        showDialog()
        val handler = FileListActivityHandler(this)
        // Computed on the main thread before the worker starts, so the worker only reads rule.
        val rule = FilesImageManager.getInstance().getEndName(type)
        ThreadManager.getInstance().run(Runnable {
            //先扫本App的下载目录(不一定在存储卡上)，再扫整个存储卡；消息2先到，3显示列表
            SearchFilesRunnable(App.APP_DOWN_PATH, "app", rule).run()
            // run() is called directly, so both searches execute one after the other on this
            // worker thread rather than as separate tasks.
            SearchFilesRunnable(Environment.getExternalStorageDirectory().absolutePath, "phone", rule).run()
            // Each list is appended on the worker thread before its message is sent, so the
            // handler receives the message only after the list is filled.
            files2.addAll(getFileBeans("app"))
            handler.sendEmptyMessage(2)
            files.addAll(getFileBeans("phone"))
            handler.sendEmptyMessage(3)
        })
    }

    private fun getFileBeans(source: String): List<FileBean> {
        // Wraps each result stored under the given source key into a new FileBean. The key must
        // match the one given to SearchFilesRunnable ("app" or "phone").
        return SearchFilesRunnable.getFiles(source).map {
            val bean = FileBean()
            bean.file = it
            bean
        }
    }

    fun getFileNumber(list: MutableList<FileInForBean>): Int {
        return list.size
    }

    /**
     * 按修改时间排序，新的在前
     */
    fun sort(list: MutableList<FileInForBean>): MutableList<FileInForBean> {
        // For example, times 5, 9 and 7 come out as 9, 7, 5. The sort is stable, so equal times
        // keep their search order, and the input list is not modified.
        return list.sortedByDescending { it.time }.toMutableList()
    }

    /**
     * 判断pdf是否需要密码(打不开时抛出异常)
     */
    fun checkPdfPassword(path: String?, pwd: String) {
        // Opening the reader is the test: a wrong password throws, and close releases the file
        // immediately. Kotlin's toByteArray encodes the password as UTF-8.
        PdfReader(path, pwd.toByteArray()).close()
    }

    //输入密码弹框，密码正确后按类型去转换
    fun showPwdDialog(item: FileInForBean?) {
        // The dialog is created once and reused. Each call sets its content view again, so the
        // listeners bind to the current item.
        if (pwdDlg == null) {
            pwdDlg = AlertDialog.Builder(this).create()
        }
        pwdDlg?.show()
        val window = pwdDlg!!.window!!
        window.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        // By default an AlertDialog window keeps an EditText from raising the soft keyboard;
        // clearing these flags lets the password field open it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        window.findViewById<ImageView>(R.id.dialog_pwd_edit_image).setOnClickListener {
            // Switches between masked and plain text and swaps the eye icon to match. The cursor
            // is moved back to the end because changing the transformation method moves it.
            val hidden = edit.transformationMethod is PasswordTransformationMethod
            edit.transformationMethod = if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            (it as ImageView).setImageResource(if (hidden) R.drawable.open_eye else R.drawable.close_eye)
            edit.setSelection(edit.text.length)
        }
        window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel).setOnClickListener { pwdDlg?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_pwd_edit_ok).setOnClickListener {
            val pwd = edit.text.toString()
            if (pwd.isEmpty()) {
                MyToastUtils.showToast("请输入密码!")
                return@setOnClickListener
            }
            // Any exception keeps the dialog open; only a message containing "password" reveals
            // the hint line.
            try {
                checkPdfPassword(item?.path, pwd)
            } catch (e: Exception) {
                if (e.message.toString().contains("password")) {
                    window.findViewById<TextView>(R.id.dialog_pwd_edit_hint).visibility = View.VISIBLE
                }
                return@setOnClickListener
            }
            pwdDlg?.dismiss()
            // A merge caller gets path and pwd as the result, "fileread" opens the reader with the
            // password, and every other type goes to goToZhuanhuan with title_2.
            if (isMerge) {
                val intent = Intent()
                intent.putExtra("path", item?.path)
                intent.putExtra("pwd", pwd)
                setResult(Activity.RESULT_OK, intent)
            } else if (type == "fileread") {
                val intent = Intent(this, TbsWebviewActivity::class.java)
                intent.putExtra("path", item?.path)
                intent.putExtra("password", pwd)
                intent.putExtra("title", title_2)
                startActivity(intent)
            } else {
                FilesImageManager.getInstance().goToZhuanhuan(this, title_2, pwd, item?.path)
            }
            // finish runs after all three branches, which is what delivers the result to the merge
            // screen.
            finish()
        }
    }

    //PDF解密时选了没有加密的文件
    fun showHintDialog() {
        // Same create-once pattern as the password dialog; both buttons only dismiss it.
        if (hintDlg == null) {
            hintDlg = AlertDialog.Builder(this).create()
        }
        hintDlg?.show()
        val window = hintDlg!!.window!!
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content).text = "该文件没有加密，不需要解密"
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel).setOnClickListener { hintDlg?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok).setOnClickListener { hintDlg?.dismiss() }
    }
}
