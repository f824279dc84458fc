/*
 * Base activity for screens that play a web page's video in a WebView. initWebView must run after
 * the content view holds bg_rlt, top_rlt, fl_video and web_view. It sizes the top area to 16:9,
 * enables JavaScript and DOM storage, and loads the url. When the page asks for full-screen video,
 * the activity switches to that view in landscape; when the page leaves full screen, baseLayout
 * returns in portrait.
 */
package com.velrivik.moduledevice.activity.device;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.ToastUtil;
import com.velrivik.moduledevice.R;

/**
 * 加载网页视频的活动基类
 */
public class MediaBaseActivity extends BaseActivity {

    /**
     * Like navigationBarHeight, this is filled only after the posted layout callbacks run, so it
     * reads 0 before then.
     */
    public int screenWidth;
    public WebView webView;
    public RelativeLayout bgLayout;
    public RelativeLayout topLayout;
    public FrameLayout videoContainer;

    public int navigationBarHeight;

    /**
     * 初始化Web
     */
    public void initWebView(String url) {
        bgLayout = findViewById(R.id.bg_rlt);
        topLayout = findViewById(R.id.top_rlt);
        // Posting waits until layout, so getWidth returns the measured width. A width of 1080
        // gives a height of 1080 / 16 * 9 = 607.5, truncated to 607.
        topLayout.post(() -> {
            ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            screenWidth = CommonUtil.getScreenWidth(MediaBaseActivity.this);
            lp.height = (int) (topLayout.getWidth() / 16f * 9);
            topLayout.setLayoutParams(lp);
        });
        navigation_bar.post(() -> navigationBarHeight = navigation_bar.getHeight());
        videoContainer = findViewById(R.id.fl_video);
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Putting baseLayout back as the content view undoes the swap made in
                // onShowCustomView.
                setContentView(baseLayout);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullScreen(false);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                setContentView(view);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setFullScreen(true);
            }
        });
        // Downloads started by the page are not carried out; only a toast is shown.
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimeType, contentLength) -> ToastUtil.showToast("暂不支持下载"));
    }

    /**
     * 设置全屏
     */
    private void setFullScreen(boolean enable) {
        // Each branch adds one flag and clears the opposite one, so the two flags are never set
        // together.
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
