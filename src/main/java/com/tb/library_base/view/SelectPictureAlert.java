/*
 * Shows an Android dialog asking whether a picture should come from the camera-style option or the
 * picture option, plus cancel. builder(context) must run first: it inflates the layout, creates
 * the dialog and wires the buttons. setCallBack and setIsCancel are then chained before show. Each
 * of the three buttons reports an index to the listener and closes the dialog. show goes through
 * portraitShow, which widens the window to the display width.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tb.library_base.R;

/**
 * 图片来源选择弹窗
 */
public class SelectPictureAlert {
    private CallBackListener callBackListener;
    public Dialog dialog;
    public Context mContext;
    public WindowManager.LayoutParams params;

    private CallBackListener listener;


    /**
     * Returns null for a null context, so chaining on the result throws NullPointerException.
     * Repeated calls replace the held dialog.
     */
    public SelectPictureAlert builder(Context context) {
        if (context == null) {
            return null;
        }
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_picture, null);

        //对话框
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        //将布局设置给dialog
        dialog.setContentView(view);
        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //获得window窗口的属性
        params = window.getAttributes();
        window.setAttributes(params);
        // Index mapping: photo_text reports 0, picture_text 1 and cancel_text 2. Unlike the login
        // dialog, cancel here also notifies the listener.
        view.findViewById(R.id.photo_text).setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.click(0);
            }
            dialog.dismiss();
        });

        view.findViewById(R.id.picture_text).setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.click(1);
            }
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel_text).setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.click(2);
            }
            dialog.dismiss();
        });
        return this;
    }


    /**
     * 消失
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs show() first and then sets the width to the full display width. For example, a 720 px
     * display yields a 720 px wide dialog.
     */
    public void portraitShow() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params.width = manager.getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 设置能否取消
     */
    public SelectPictureAlert setIsCancel(boolean isCancel) {
        // Needs builder to have run, since dialog is used without a null check.
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    /**
     * 弹出
     */
    public void show() {
        // Calling this while the dialog is absent or already visible does nothing. Exceptions from
        // portraitShow stop here.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        try {
            portraitShow();
        } catch (Exception e) {
        }
    }

    public interface CallBackListener {
        void click(int num);
    }

    public void closeClick(View view) {
    }

    public boolean isShowing() {
        // Returns false before builder has created the dialog.
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * The field is read when a button is clicked, so the listener may be set before or after
     * builder. Setting it again replaces the previous one.
     */
    public SelectPictureAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }
}
