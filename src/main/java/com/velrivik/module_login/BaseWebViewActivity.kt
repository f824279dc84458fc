/*
 * Shows a web page in a WebView and takes the page address and screen title from fields that
 * ARouter fills in from the launching request.
 */
package com.velrivik.module_login

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.base.BaseActivity

import kotlin.jvm.JvmField

@Route(path = "/login/webview")
class BaseWebViewActivity : BaseActivity() {

    @JvmField
    @Autowired
    var url = ""

    @JvmField
    @Autowired
    var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_webview)
        // Injection must run before setTitle and loadUrl, or both would see the empty defaults.
        ARouter.getInstance().inject(this)
        setTitle(title)
        val webView = findViewById<WebView>(R.id.webView1)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }
}
