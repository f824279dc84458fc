/*
 * Wraps a forced app-update dialog built from a layout; builder(context) has to run first, because
 * setIsCancel and isVertical use dialog without checking for null. The confirm button forwards to
 * the registered CallBackListener. The close button clears Constants.appUpdateRequestFlage and
 * moves the task to the back. show sizes the dialog after it appears.
 */
package com.tb.library_base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;

public class AppUpdateAlert {
    private CallBackListener callBackListener;
    public Dialog dialog;
    public Context mContext;
    public WindowManager.LayoutParams params;
    public TextView ok_text;
    public RelativeLayout contentView;
    public ImageView closeImg;

    /**
     * Returns null for a null context, so a chained builder(null).show() throws; the context must
     * be an Activity, or the close button's cast fails when tapped.
     */
    public AppUpdateAlert builder(Context context) {
        if (context == null) {
            return null;
        }
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_force_app_update,
                null);

        ok_text = view.findViewById(R.id.ok_text);

        contentView = view.findViewById(R.id.content_layout);
        closeImg = view.findViewById(R.id.close_img);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Neither an outside touch nor the back key closes the dialog until setIsCancel(true) is
        // called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The attributes are written back unchanged here; params is kept so callers can adjust it.
        params = window.getAttributes();
        window.setAttributes(params);

        ok_text.setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.sureClick();
            }

        });

        closeImg.setOnClickListener(v -> {
            // Clears the request flag and sends the whole task to the background without
            // dismissing the dialog.
            Constants.appUpdateRequestFlage = false;
            ((Activity) context).moveTaskToBack(true);
        });


        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void isVertical() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Width is the screen width minus a fixed 800 pixels; a 1920-pixel-wide display gives
        // 1120.
        int width = manager.getDefaultDisplay().getWidth();
        int pad = 800;
        params.width = width - pad;
        window.setAttributes(params);
    }

    public AppUpdateAlert setIsCancel(boolean flage) {
        dialog.setCanceledOnTouchOutside(flage);
        dialog.setCancelable(flage);
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            try {
                // The dialog is sized only after show(), from the shorter screen side minus 54 dp
                // converted by CommonUtil.dip2px; for a 1080x2340 display that is 1080 minus that
                // value. Any exception from showing or sizing is swallowed, and nothing is
                // reported.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                WindowManager manager = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                int width = Math.min(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
                params.width = width - CommonUtil.dip2px(mContext, 54);
                window.setAttributes(params);
            } catch (Exception e) {

            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public interface CallBackListener {
        void sureClick();

    }
}
