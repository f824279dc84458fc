/*
 * Builds and shows a non-cancelable update dialog from R.layout.dialog_new_ota. Its confirm and
 * cancel buttons each call their own CallBackListener method before closing the dialog. builder
 * must run first, because it creates the dialog and finds the views that setText, setIsCancel and
 * show use. setText fills the tip text and caps the scroll area height after layout, and show
 * sizes the window from the shorter screen side.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;

public class NewOtaAlert {
    public Context mContext;
    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public RelativeLayout contentView;
    public ScrollView scrollView;
    public TextView ok_text, update_tip_text;

    private CallBackListener callBackListener;

    /**
     * Returns null for a null context and this otherwise; cancel by touching outside or by the
     * back key starts off.
     */
    public NewOtaAlert builder(Context context) {
        if (context == null) return null;
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_ota, null);

        ok_text = view.findViewById(R.id.sure_text);
        update_tip_text = view.findViewById(R.id.update_tip_text);
        contentView = view.findViewById(R.id.content_layout);
        scrollView = view.findViewById(R.id.scrollview);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        params = window.getAttributes();
        window.setAttributes(params);

        ok_text.setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.sureClick();
            }
            dialog.dismiss();
        });

        // The cancel button is looked up only here and is not kept in a field; it calls
        // cancelClick, then dismisses.
        view.findViewById(R.id.cancel_text).setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.cancelClick();
            }
            dialog.dismiss();
        });
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Width becomes the display width minus 800 pixels; show writes its own width when it opens
     * the dialog.
     */
    public void isVertical() {
        WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        linp.width = display.getWidth() - 800;//设置宽度
        dialog.getWindow().setAttributes(linp);
    }

    public NewOtaAlert setIsCancel(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * The limit is 200 dp in pixels; a scroll view measured taller than that is set to exactly the
     * limit and gets a vertical scrollbar.
     */
    public NewOtaAlert setText(String text) {
        update_tip_text.setText(text);
        ViewTreeObserver viewTreeObserver=scrollView.getViewTreeObserver();

        int limHeight= CommonUtil.dpToPixel(mContext,200);
        // This listener does not remove itself, so the height check repeats on every pre-draw pass
        // of the view tree.
        viewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if(scrollView.getMeasuredHeight()>limHeight){
                            ViewGroup.LayoutParams layoutParams=scrollView.getLayoutParams();
                            layoutParams.height=limHeight;
                            scrollView.setLayoutParams(layoutParams);
                            scrollView.setVerticalScrollBarEnabled(true);
                        }
                        // Returning true lets each draw pass go ahead.
                        return true;
                    }
                }
        );

        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            // Exceptions from show or from the resize are caught and dropped.
            try {
                dialog.show();
                WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Taking the shorter side keeps the width the same across orientations, less a 54
                // dp margin converted by CommonUtil.dip2px.
                int minDisplay = Math.min(display.getWidth(), display.getHeight());
                linp.width = minDisplay - CommonUtil.dip2px(mContext, 54.0f);//设置宽度
                dialog.getWindow().setAttributes(linp);
            } catch (Exception e) {
            }

        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The listener may stay null; both buttons then only dismiss.
     */
    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    public interface CallBackListener {
        void sureClick();

        void cancelClick();
    }
}
