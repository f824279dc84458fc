/*
 * Builds a dialog that shows a web page between a title bar and a bottom confirm button with a
 * tick toggle, and switches the dialog between a portrait card and a landscape full-screen video
 * view. builder must run first: it inflates the layout, caches the views through initView, wires
 * the clicks and creates the Dialog, and every other method uses the fields it sets. initView
 * records the natural sizes of the content, top, button and web areas after the first layout, and
 * unfullScreen later restores exactly those sizes. loadUrl installs a WebChromeClient whose
 * custom-view callbacks move the page's video view into a frame layout, rotate the activity and
 * run fullScreen/setFullScreen on entry or setFullScreen/unfullScreen on exit.
 */
package com.tb.library_base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ToastUtil;

/**
 * 通用自定义Alert
 */
public class DeviceNoticeAlert {
    public Context mContext;
    public Dialog dialog;
    public RelativeLayout contentRlt;
    public RelativeLayout topRlt;
    public RelativeLayout btnRlt;
    public Button bottomBtn;
    public RelativeLayout bottomLayout;
    public TextView titleText;

    public ImageView chooseImg;
    public WindowManager.LayoutParams params;
    public RelativeLayout webRlt;
    public WebView myWebView;

    /**
     * Frame that receives the page's full-screen video view; mCustomView is non-null only while
     * such a view is being shown, and mCustomViewCallback is what tells the page it was hidden.
     */
    private FrameLayout mLayout;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;


    private CallBackListener listener;

    /**
     * Natural sizes captured by the runnables posted in initView; they stay 0 until the first
     * layout pass has run, so unfullScreen restores 0 if it is called earlier.
     */
    public int contentWidth;
    public int topHeight;
    public int btnHeight;

    private CallBackListener callBackListener;

    /**
     * Height given to the web area in initView at a 16:9 ratio, restored by unfullScreen.
     */
    public int webHeight;

    /**
     * Turns the card into a full-screen player: the content area fills the height on a black
     * background, the top and button areas collapse to zero height, and the dialog window is
     * widened to the longer display side, which is the landscape width even before rotation
     * applies (1080x2340 gives 2340).
     */
    private void fullScreen() {

        //内容全屏
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentRlt.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = CommonUtil.getScreenHeight(mContext);
        contentRlt.setLayoutParams(layoutParams);

        contentRlt.setBackgroundColor(Color.BLACK);
        //隐藏顶部、底部区域
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) topRlt.getLayoutParams();
        layoutParams1.height = 0;
        topRlt.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) btnRlt.getLayoutParams();
        layoutParams2.height = 0;
        btnRlt.setLayoutParams(layoutParams2);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = Math.max(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        params.width = screenWidth;
        dialog.getWindow().setAttributes(params);

        ViewGroup.LayoutParams webLL = webRlt.getLayoutParams();
        // getHeight reports the content's size from the last layout pass, not the size the new
        // params will give.
        webLL.height = contentRlt.getHeight();
        webRlt.setLayoutParams(webLL);

    }

    /**
     * Close only dismisses; confirm calls the callback, if any, before dismissing, so the callback
     * runs while the dialog is still showing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener(View view) {
        //关闭
        view.findViewById(R.id.close_img).setOnClickListener(view1 -> dialog.dismiss());
        //确认
        view.findViewById(R.id.bottom_btn).setOnClickListener(view1 -> {
            if (callBackListener != null) {
                callBackListener.sureClick();
            }
            dialog.dismiss();
        });

        view.findViewById(R.id.choose_view).setOnClickListener(view1 -> {

            // The toggle's state lives in the ImageView's selected flag; the new value is saved
            // through SharedHelper and the matching background drawable is applied.
            chooseImg.setSelected(!chooseImg.isSelected());
            if (!chooseImg.isSelected()) {
                SharedHelper.getInstance().setProModelAgree(false);

                chooseBtnUnselected();
            } else {
                SharedHelper.getInstance().setProModelAgree(true);


                chooseBtnSelected();
            }
        });
    }


    /**
     * post defers each size read until after layout, when getWidth and getHeight return real
     * values instead of 0.
     */
    private void initView(View view) {

        titleText = view.findViewById(R.id.title_text);
        contentRlt = view.findViewById(R.id.content_rlt);
        contentRlt.post(() -> contentWidth = contentRlt.getWidth());

        topRlt = view.findViewById(R.id.top_rlt);
        topRlt.post(() -> topHeight = topRlt.getHeight());

        btnRlt = view.findViewById(R.id.btn_rlt);
        btnRlt.post(() -> btnHeight = btnRlt.getHeight());

        bottomBtn = view.findViewById(R.id.bottom_btn);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        chooseImg = view.findViewById(R.id.choose_img);
        webRlt = view.findViewById(R.id.web_rlt);

        mLayout = view.findViewById(R.id.fl_video);
        myWebView = view.findViewById(R.id.web_view);

        webRlt.post(() -> {
            ViewGroup.LayoutParams layoutParams = webRlt.getLayoutParams();
            // Web area height is 9/16 of its laid-out width, e.g. 1000 px wide gives (int)(1000 /
            // 16 * 9) = 562 px.
            layoutParams.height = (int) (webRlt.getWidth() / 16f * 9f);
            webRlt.setLayoutParams(layoutParams);
            webHeight = layoutParams.height;
        });

    }


    /**
     * 设置全屏
     */
    private void setFullScreen(boolean isFullScreen) {
        // The context is cast to Activity, so the dialog must be built with an Activity context
        // for the video path. FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are set as an opposite
        // pair on the activity window to hide or restore the status bar.
        Activity activity = (Activity) mContext;


        if (isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


    }


    /**
     * Reverses fullScreen using the sizes recorded in initView: content width and wrap height, the
     * card background drawable, and the top, button and web heights.
     */
    private void unfullScreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentRlt.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = contentWidth;
        contentRlt.setLayoutParams(layoutParams);
        contentRlt.setBackgroundResource(R.drawable.pro_model_alert_bg);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) topRlt.getLayoutParams();
        layoutParams1.height = topHeight;
        topRlt.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) btnRlt.getLayoutParams();
        layoutParams2.height = btnHeight;
        btnRlt.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams webLL = webRlt.getLayoutParams();
        webLL.height = webHeight;
        webRlt.setLayoutParams(webLL);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The shorter display side is used, so the window fits portrait even if the rotation back
        // has not yet been applied when this runs.
        params.width = Math.min(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        dialog.getWindow().setAttributes(params);
    }


    /**
     * Returns null for a null context, so callers must check before chaining; otherwise it creates
     * the views, listeners, Dialog and WebView settings that every other method relies on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public DeviceNoticeAlert builder(Context context) {
        if (context == null) {
            return null;
        }
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pro_model, null);
        initView(view);
        initListener(view);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window win = dialog.getWindow();
        params = win.getAttributes();
        win.setAttributes(params);
        WebSettings settings = myWebView.getSettings();
        // JavaScript and DOM storage are turned on so the loaded page can run its scripts and
        // player.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        return this;
    }

    public void chooseBtnSelected() {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_selector_sel);
        chooseImg.setBackground(drawable);
    }

    public void chooseBtnUnselected() {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_selector_black_unsel);
        chooseImg.setBackground(drawable);
    }

    /**
     * 消失
     */
    public void dismiss() {
        // Does nothing when builder was never run or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Loading starts before the chrome client and download listener are attached; both stay in
     * place for later navigation in the same WebView.
     */
    public void loadUrl(String url) {
        myWebView.loadUrl(url);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Nothing to undo when no custom view is being shown.
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                mLayout.removeView(mCustomView);
                mCustomView = null;
                mLayout.setVisibility(View.GONE);
                // Any exception from notifying the page is ignored so the orientation and layout
                // are still restored below.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                //退出全屏时设置回原来的Activity方向
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                //退出全屏，清除全屏的flag，恢复原来的flag
                setFullScreen(false);
                // Runs after the orientation request and flag change; it sizes the window from the
                // shorter display side, so the result fits portrait either way.
                unfullScreen();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view at a time: a second request is told at once that it is
                // hidden and is not added.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;
                mLayout.addView(mCustomView);
                mLayout.setVisibility(View.VISIBLE);
                // Brings the video frame above the web view inside their shared parent.
                mLayout.bringToFront();
                //设置横屏
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                //更改Activity的flag，实现全屏
                fullScreen();
                // Dialog layout is expanded first, then the activity window flags hide the status
                // bar.
                setFullScreen(true);

            }
        });

        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads started by the page are refused with a toast.
                ToastUtil.showToast("暂不支持下载");
            }
        });
    }

    /**
     * 竖屏
     */
    public void portraitShow() {
        // Shows the dialog, then sets the window width to the current display width; a dialog
        // already showing is left as is.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            params.width = windowManager.getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Requires builder to have run, since the dialog is used directly.
     */
    public DeviceNoticeAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }


    /**
     * 展示
     */
    public void show() {
        // Exceptions thrown while showing are ignored, leaving the dialog hidden.
        if (dialog != null && !dialog.isShowing()) {
            try {
                portraitShow();
            } catch (Exception ignored) {
            }

        }
    }

    public boolean isShowing() {
        if (dialog == null)
            return false;
        return dialog.isShowing();
    }

    public interface CallBackListener {
        void sureClick();
    }

    /**
     * The listener is optional; with none set, the confirm button only dismisses.
     */
    public DeviceNoticeAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }

    /**
     * Requires builder to have run, since titleText is set there.
     */
    public DeviceNoticeAlert setTitle(String s) {
        titleText.setText(s);
        return this;
    }

    /**
     * Static accessors expose the private video state and the full-screen steps so other code can
     * drive the same enter and exit sequence used by the chrome client in loadUrl.
     */
    public static View getCustomView(DeviceNoticeAlert alert) {
        return alert.mCustomView;
    }

    public static View setCustomView(DeviceNoticeAlert alert, View customView) {
        alert.mCustomView = customView;
        return customView;
    }

    public static WebChromeClient.CustomViewCallback getCustomViewCallback(DeviceNoticeAlert alert) {
        return alert.mCustomViewCallback;
    }

    public static WebChromeClient.CustomViewCallback setCustomViewCallback(DeviceNoticeAlert alert, WebChromeClient.CustomViewCallback customViewCallback) {
        alert.mCustomViewCallback = customViewCallback;
        return customViewCallback;
    }

    public static FrameLayout getVideoLayout(DeviceNoticeAlert alert) {
        return alert.mLayout;
    }

    /**
     * Same as the private calls: applyFullScreen and applyFullScreenFlag(true) enter,
     * applyFullScreenFlag(false) and applyUnfullScreen leave.
     */
    public static void applyFullScreen(DeviceNoticeAlert alert) {
        alert.fullScreen();
    }

    public static void applyFullScreenFlag(DeviceNoticeAlert alert, boolean isFullScreen){
        alert.setFullScreen(isFullScreen);
    }

    public static void applyUnfullScreen(DeviceNoticeAlert alert) {
        alert.unfullScreen();
    }
}
