/*
 * Shows a screen titled for PDF reading, with a white status bar and a WebView. Its helper asks a
 * PDF.js viewer in that WebView to open a fixed remote PDF.
 */
package com.velrivik.module_home.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.tb.library_base.base.BaseActivity;
import com.velrivik.module_home.R;

public class PdfActivity extends BaseActivity {

    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pdf);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        setTitle("PDF阅读");
        // webView is assigned only here, so loadPdfFromUrl must run after onCreate.
        webView = findViewById(R.id.webview);

    }

    /**
     * The URL is placed inside single quotes in the script, so it must not contain a quote.
     */
    private void loadPdfFromUrl() {
        String pdfUrl = "https://files.example/simpe_charm_quickGuide.pdf";

        // 使用PDF.js渲染PDF文件
        webView.evaluateJavascript("javascript:PDFViewerApplication.openUrl('" + pdfUrl + "');", null);
    }
}
