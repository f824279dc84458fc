/*
 * Shows a connection-failure dialog from dialog_connect_fail, with a message inside a scroll view,
 * an OK label and a close image. builder(Context) inflates the layout, creates a dialog that
 * ignores back press and outside touches, wires the two controls, and fills the message with a
 * default string resource through setText. setText caps the scroll view at the height
 * CommonUtil.dpToPixel returns for 200 once it is measured, so long messages scroll instead of
 * stretching the dialog. OK notifies the CallBackListener and then dismisses, while the close
 * image only dismisses.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;

public class ConnectFailAlert {

    //activity context
    public Context mContext;

    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public RelativeLayout contentView;
    public ImageView closeImg;
    public TextView ok_text;
    public TextView update_tip_text;
    public ScrollView scrollView;

    /**
     * Set by setCallBackListener, and while it is null OK only closes the dialog.
     */
    private CallBackListener callBackListener;


    public ConnectFailAlert builder(Context context) {
        // A null context yields null, so any chained call then throws.
        if (context == null)
            return null;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_connect_fail, null);
        ok_text = view.findViewById(R.id.ok_text);
        update_tip_text = view.findViewById(R.id.update_tip_text);
        contentView = view.findViewById(R.id.content_layout);
        scrollView = view.findViewById(R.id.scrollview);
        closeImg = view.findViewById(R.id.close_img);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setAttributes(params);

        ok_text.setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.sureClick();
            }
            dialog.dismiss();
        });
        // Closing through the image skips the callback.
        closeImg.setOnClickListener(v -> dialog.dismiss());
        // Running setText during build registers the size-capping listener before any caller text
        // arrives, and each later setText registers another one.
        setText(mContext.getString(R.string.请确认设备已开机_且设备与手机在5m内_或重新添加设备再试_或重启手机蓝牙再试));
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void isVertical() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Sets the width to the display width minus 800 pixels and needs builder to have run.
        params.width = wm.getDefaultDisplay().getWidth() - 800;
        dialog.getWindow().setAttributes(params);
    }


    public ConnectFailAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    /**
     * Each call registers an OnPreDrawListener on the scroll view's tree, which removes itself
     * after the first draw pass that follows.
     */
    public ConnectFailAlert setText(String updateTip) {
        update_tip_text.setText(updateTip);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // Computed once per call and captured by the listener below.
        int maxScrollHeight = CommonUtil.dpToPixel(mContext, 200);
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the check runs for one pre-draw pass only.
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                int currentHeight = scrollView.getMeasuredHeight();
                // Content at or under the cap keeps its measured height. Taller content, such as a
                // 900 px scroll view against a 600 px cap, is clamped and gets a scroll bar. The
                // height is never raised again here, so a shorter text set later stays in the
                // capped box.
                if (currentHeight > maxScrollHeight) {
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = maxScrollHeight;
                    scrollView.setLayoutParams(layoutParams);
                    scrollView.setVerticalScrollBarEnabled(true);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        return this;
    }

    public void show() {
        if (dialog == null || dialog.isShowing())
            return;
        try {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Takes the shorter display side minus the pixels CommonUtil.dip2px gives for 54, and
            // any exception here is caught and ignored.
            params.width = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()) - CommonUtil.dip2px(mContext, 54);
            dialog.getWindow().setAttributes(params);

        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }


    //监听接口
    public interface CallBackListener {
        void sureClick();
    }

    public void setCallBackListener(CallBackListener callBackListener){
        this.callBackListener = callBackListener;
    }
}
