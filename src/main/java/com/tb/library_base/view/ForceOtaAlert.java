/*
 * Builds and shows a non-cancelable update dialog from R.layout.dialog_force_ota. It has a confirm
 * button that reports to a CallBackListener and a close image that only dismisses. builder must
 * run first, because it creates the dialog and finds every view that setText, setIsCancel and show
 * use. setText fills the tip text and caps the scroll area's height once it is laid out, and show
 * sizes the window width from the shorter screen side.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;

public class ForceOtaAlert {
    public Context mContext;
    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public RelativeLayout contentView;
    public ScrollView scrollView;
    public ImageView closeImg;
    public TextView ok_text, update_tip_text;

    private CallBackListener callBackListener;

    /**
     * Returns null when context is null, so a chained call on the result would throw; otherwise
     * returns this for chaining. Cancel by touching outside or by the back key starts off and can
     * be turned on with setIsCancel.
     */
    public ForceOtaAlert builder(Context context) {
        if (context == null) return null;
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_force_ota, null);

        ok_text = view.findViewById(R.id.ok_text);
        update_tip_text = view.findViewById(R.id.update_tip_text);
        contentView = view.findViewById(R.id.content_layout);
        scrollView = view.findViewById(R.id.scrollview);
        closeImg = view.findViewById(R.id.close_img);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        params = window.getAttributes();
        window.setAttributes(params);

        // The listener runs before dismiss, so it sees the dialog still open; with no listener
        // set, the button only closes the dialog.
        ok_text.setOnClickListener(v -> {
            if (callBackListener != null) {
                callBackListener.sureClick();
            }
            dialog.dismiss();
        });

        // Closing through the image reports nothing to the listener.
        closeImg.setOnClickListener(v -> dialog.dismiss());
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Sets the width to the default display width minus 800 pixels; show writes its own width when
     * it opens the dialog, so this lasts only if called after show.
     */
    public void isVertical() {
        WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        linp.width = display.getWidth() - 800;//设置宽度
        dialog.getWindow().setAttributes(linp);
    }

    /**
     * Needs builder to have run first, as the dialog is created there.
     */
    public ForceOtaAlert setIsCancel(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * Each call adds a pre-draw listener, which removes itself after the first draw pass that
     * follows.
     */
    public ForceOtaAlert setText(String text) {
        update_tip_text.setText(text);
        ViewTreeObserver viewTreeObserver=scrollView.getViewTreeObserver();

        // The cap is 200 dp in pixels; on a screen where that is 600 px, a scroll view measured at
        // 900 px is cut to 600 and scrolls the rest.
        int limHeight= CommonUtil.dpToPixel(mContext,200);
        viewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Caps the scroll area at the limit and turns on its scrollbar. Once
                        // capped, the measured height equals the limit.
                        if(scrollView.getMeasuredHeight()>limHeight){
                            ViewGroup.LayoutParams layoutParams=scrollView.getLayoutParams();
                            layoutParams.height=limHeight;
                            scrollView.setLayoutParams(layoutParams);
                            scrollView.setVerticalScrollBarEnabled(true);
                        }
                        // Returning true lets the current draw pass go ahead; the new height
                        // applies on the layout pass that setLayoutParams requests.
                        return true;
                    }
                }
        );

        return this;
    }

    public void show() {
        // Does nothing when builder was never run or the dialog is already up.
        if (dialog != null && !dialog.isShowing()) {
            // Any exception from showing or resizing is caught and dropped, so a failed show
            // returns quietly.
            try {
                dialog.show();
                WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Using the shorter side gives the same width in both orientations; on 1080 by
                // 2340 pixels, where 54 dp converts to 162 px, the width is 1080 - 162 = 918.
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

    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    public interface CallBackListener {
        void sureClick();
    }
}
