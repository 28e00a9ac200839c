/*
 * Opens the address from the "url" extra in a WebView in the layout, with JavaScript and DOM
 * storage on, and copies each title the page reports into the header text.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**网页页：打开extra "url"，标题取网页标题*/
class WebViewActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<View>(R.id.activity_web_view_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.activity_web_view_webview)
        webView.settings.javaScriptEnabled = true
        // DOM storage lets pages that use localStorage or sessionStorage work.
        webView.settings.domStorageEnabled = true
        //页面内的链接在本页打开
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Runs each time the page reports a title, so the header follows navigation; a
                // null title leaves the text empty.
                findViewById<TextView>(R.id.activity_web_view_title).text = title
            }
        }
        // Without the extra, an empty address is loaded.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

}
