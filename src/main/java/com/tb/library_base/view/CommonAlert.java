/*
 * Builds and shows a two-button confirmation dialog inflated from dialog_common, with a title, an
 * optional sub-text line, and cancel and confirm labels. builder(Context) must run first. It
 * inflates the layout, keeps the views and the context in fields, creates a dialog that ignores
 * back press and outside touches, and wires both labels. The setters and isVertical read those
 * fields without null checks. show() opens the dialog through portraitShow, which sizes the window
 * from the display's shorter side, and a confirm tap invokes the registered CallBackListener
 * before dismissing.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;

public class CommonAlert {

    private CallBackListener listener;
    /**
     * Set through setCallBack and null until then, in which case a confirm tap only dismisses the
     * dialog.
     */
    private CallBackListener callBackListener;


    public TextView cancelText;
    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public TextView sub_text;


    public Context mContext;

    public RelativeLayout contentView;
    public TextView sureText;
    public TextView titleText;


    public CommonAlert builder(Context context) {

        // A null context yields null rather than this, so a chain such as
        // builder(ctx).setText(...) throws at the first setter when ctx is null.
        if (context == null)
            return null;
        mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        cancelText = view.findViewById(R.id.cancel_text);
        sureText = view.findViewById(R.id.sure_text);
        titleText = view.findViewById(R.id.title_text);
        contentView = view.findViewById(R.id.content_layout);
        sub_text = view.findViewById(R.id.sub_text);
        // The sub-text row starts collapsed to 1 dip, which is 3 px on a density-3.0 screen, and
        // setSubText later enlarges it to 22 dip.
        ViewGroup.LayoutParams parames = sub_text.getLayoutParams();
        parames.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        sub_text.setLayoutParams(parames);


        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        // Back press and outside touches leave the dialog open until setIsCancel(true) is called.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setAttributes(params);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dismiss, so inside sureClick the dialog still
                // reports isShowing() as true.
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
     * Sets the window width to the display width minus 800 pixels and needs builder to have run,
     * since dialog and mContext are read directly.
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
        // The width is applied after show(), replacing the width the window got from its style.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);


        int shortLength = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());

        // Uses 80% of the shorter display side, so the width is the same in either orientation: a
        // 1080 x 2340 display gives 864 px.
        params.width = (int) (0.8f * shortLength);

        dialog.getWindow().setAttributes(params);
    }

    /**
     * Passing true lets back press and outside touches close the dialog, and false restores the
     * builder's default.
     */
    public CommonAlert setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public CommonAlert setSubText(String sub_text_str) {
        sub_text.setText(sub_text_str);
        ViewGroup.LayoutParams parames = sub_text.getLayoutParams();
        // Expands the row collapsed in builder to 22 dip so the text becomes visible, and nothing
        // here returns it to the collapsed height.
        parames.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, mContext.getResources().getDisplayMetrics());
        sub_text.setLayoutParams(parames);
        return this;
    }

    public CommonAlert setText(String title, String cancel, String sure) {

        titleText.setText(title);

        cancelText.setText(cancel);

        sureText.setText(sure);

        return this;
    }

    /**
     * Any exception raised while showing or sizing is caught and dropped, so the caller gets no
     * failure signal.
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
     * Returns the listener of the given alert, which is null if setCallBack was never called on
     * it.
     */
    public static CallBackListener getCallBackListener(CommonAlert commonAlert) {
        return commonAlert.callBackListener;
    }

    /**
     * Returns false before builder has run as well as when the dialog is hidden.
     */
    public boolean isShowing(){
        if(dialog!=null&&dialog.isShowing()){
            return true;
        }
        return false;
    }

    public CommonAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }
}
