/*
 * Shows a delete-item dialog from dialog_delete_item in which the whole content_layout acts as the
 * confirm control. Unlike the other alerts here, builder(Context) makes the dialog cancelable by
 * back press and outside touch from the start. A tap on the content calls the CallBackListener set
 * through setCallBack and then dismisses. show() goes through portraitShow, which opens the dialog
 * and sizes it to 60% of the display's shorter side.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tb.library_base.R;

/**
 * DeleteItem dialog
 */
public class DeleteItemAlert {

    private CallBackListener listener;
    /**
     * Set by setCallBack and read by the content click and by getCallBackListener.
     */
    private CallBackListener callBackListener;
    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public Context mContext;
    public RelativeLayout center_rlt;


    public DeleteItemAlert builder(Context context) {
        // A null context gives null, so chained setters then throw.
        if (context == null)
            return null;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_item, null);
        center_rlt = view.findViewById(R.id.content_layout);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setAttributes(params);
        center_rlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dismiss, while the dialog still reports showing.
                if (callBackListener != null) {
                    callBackListener.sureClick();
                }
                //点击完成关闭弹框
                dialog.dismiss();
            }
        });
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the width to the display width minus 800 pixels and requires builder to have run.
     */
    public void isVertical() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth() - 800;
        dialog.getWindow().setAttributes(params);
    }

    //竖屏显示
    public void portraitShow() {
        if (dialog == null || dialog.isShowing())
            return;
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        int shortLength = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        // Uses 60% of the shorter side, so a 1080 x 2340 display gives 648 px in either
        // orientation.
        params.width = (int) (0.60f * shortLength);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Passing false stops back press and outside touches from closing the dialog.
     */
    public DeleteItemAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }


    /**
     * Errors from portraitShow are caught and ignored.
     */
    public void show() {
        if (dialog == null || dialog.isShowing())
            return;
        try {
            portraitShow();

        } catch (Exception e) {

        }

    }

    //监听接口
    public interface CallBackListener {
        void sureClick();
    }

    /**
     * Returns null if setCallBack was never called on that alert.
     */
    public static CallBackListener getCallBackListener(DeleteItemAlert alert) {
        return alert.callBackListener;
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    public DeleteItemAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }
}
