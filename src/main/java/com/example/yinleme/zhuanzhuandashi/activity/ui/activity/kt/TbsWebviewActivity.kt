/*
 * Shows a local file inside a WebView. The file path and title come from the intent extras. The
 * WebView is built in code and added full-size to a container. The path is turned into a file URI
 * and loaded, and the view is destroyed along with the activity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_tbs_webview.*
import java.io.File

/**文件预览：用腾讯X5的WebView打开本地文件（X5内核没有时由SDK退回系统WebView）*/
class TbsWebviewActivity : BaseActivity<BasePresent>() {
    /**
     * Kept as a field so onDestroy can reach the view created in onCreate; null until then.
     */
    var webView: WebView? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_tbs_webview_back.setOnClickListener { finish() }
        val path = intent.getStringExtra("path") ?: ""
        activity_tbs_webview_title.text = intent.getStringExtra("title")
        webView = WebView(this)
        activity_tbs_webview_layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView?.settings?.allowFileAccess = true
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl(Uri.fromFile(File(path)).toString())
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still intact.
        webView?.destroy()
        super.onDestroy()
    }
}
