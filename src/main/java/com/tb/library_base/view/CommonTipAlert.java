/*
 * Builds a single-button notice dialog from dialog_common_tip with a title, a sub-text and one OK
 * label whose tap only dismisses. builder(Context) inflates the layout, keeps the views and the
 * context in fields, and creates a dialog that ignores back press and outside touches. The setters
 * and isVertical use those fields without null checks, so builder must run first. show() opens the
 * dialog and then narrows the window against the display's shorter side.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;

public class CommonTipAlert {

    public Dialog dialog;
    public RelativeLayout contentView;


    public Context mContext;
    public TextView ok_text;
    public TextView sub_text;
    public TextView titleText;

    public WindowManager.LayoutParams params;//dialog窗口变量

    public CommonTipAlert builder(Context context) {
        // Returns null for a null context, so chained setter calls then throw.
        if (context == null)
            return null;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
        ok_text = view.findViewById(R.id.ok_text);
        titleText = view.findViewById(R.id.title_text);
        contentView = view.findViewById(R.id.content_layout);
        sub_text = view.findViewById(R.id.sub_text);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setAttributes(params);

        // No callback is involved here, because the OK label just closes the dialog.
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); }
        });

        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the width to the display width minus 800 pixels and applies it to the window at once.
     */
    public void isVertical() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth() - 800;
        dialog.getWindow().setAttributes(params);
    }


    public CommonTipAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public CommonTipAlert setText(String title, String sure) {

        titleText.setText(title);

        ok_text.setText(sure);

        return this;
    }

    public void show() {
        if (dialog == null || dialog.isShowing())
            return;
        // Failures while showing or sizing are swallowed by the catch below.
        try {
            dialog.show();


            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            // Takes the shorter display side minus the pixels CommonUtil.dip2px gives for 80, so
            // the margin is the same in portrait and landscape.
            params.width = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()) - CommonUtil.dip2px(mContext, 80);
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


    /**
     * Unlike CommonAlert, this leaves the sub-text view's height as the layout defines it.
     */
    public CommonTipAlert setSubText(String sub_tv_str) {

        sub_text.setText(sub_tv_str);
        return this;
    }

    /**
     * Colors only the title view.
     */
    public CommonTipAlert setTextColor(int color) {
        titleText.setTextColor(color);
        return this;
    }
}
