/*
 * Shows a fixed-text delete confirmation dialog from dialog_delete_device with cancel and confirm
 * labels. builder(Context) inflates the layout, creates a dialog that ignores back press and
 * outside touches, and wires both labels to this class's dismiss(). show() opens the dialog and
 * sets the window width from the display's shorter side. Confirm also notifies the
 * CallBackListener set through setCallBackListener.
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
import com.tb.library_base.tool.CommonUtil;

public class DeleteDeviceAlert {

    //activity context
    public Context mContext;

    public Dialog dialog;
    public WindowManager.LayoutParams params;
    public RelativeLayout contentView;
    private CallBackListener callBackListener;


    public DeleteDeviceAlert builder(Context context) {
        // A null context gives null instead of this.
        if (context == null)
            return null;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_device, null);
        contentView = view.findViewById(R.id.content_layout);
        dialog = new Dialog(context, com.tb.library_base.R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setAttributes(params);

        view.findViewById(R.id.cancel_text).setOnClickListener(v -> dismiss());

        // Dismisses first and only then calls the listener, so inside sureClick isShowing()
        // already reports false.
        view.findViewById(R.id.sure_text).setOnClickListener(v -> {
            dismiss();
            if (callBackListener != null) {
                callBackListener.sureClick();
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
     * Sets the width to the display width minus 800 pixels, and dialog and mContext must already
     * have been set by builder.
     */
    public void isVertical() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth() - 800;
        dialog.getWindow().setAttributes(params);
    }


    public DeleteDeviceAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public void show() {
        if (dialog == null || dialog.isShowing())
            return;
        try {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Takes the shorter display side minus CommonUtil.dip2px(mContext, 54), and any
            // exception from showing or sizing is swallowed.
            params.width = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()) - CommonUtil.dip2px(mContext, 54);
            dialog.getWindow().setAttributes(params);

        } catch (Exception e) {
        }
    }

    /**
     * Returns false before builder has run or once the dialog is hidden.
     */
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
