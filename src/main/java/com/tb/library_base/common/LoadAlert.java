/*
 * Shows a modal loading dialog whose image spins while visible, with an optional tip text. builder
 * must run first with a non-null Context: it inflates the layout, creates the dialog and returns
 * this, or returns null for a null Context. show, dismiss and the setters then act on that dialog.
 */
package com.tb.library_base.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tb.library_base.R;

@SuppressLint({"InflateParams", "WrongConstant"})
public class LoadAlert {
    private Context mContext;
    private Dialog dialog;
    private ImageView load_img;
    private WindowManager.LayoutParams params;

    public TextView tipsText;

    public LoadAlert builder(Context context) {
        if (context == null) {
            return null;
        }
        this.mContext = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.alert_loading, null);
        load_img = layout.findViewById(R.id.load_img);
        tipsText = layout.findViewById(R.id.tips_text);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Clearing the dim flag leaves the screen behind the dialog undarkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params = window.getAttributes();
        window.setAttributes(params);
        // Starts non-cancelable, so neither back nor an outside touch closes it until
        // setIsCancel(true) is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return this;
    }

    //是否可以点击事件
    public LoadAlert setIsCancel(boolean isCancel){
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public void show() {
        try{
            // The isShowing guard keeps a second show call from starting a second animation.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                // 实例化旋转动画
                Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // 设置动画时长
                animation.setDuration(500);
                // One turn every 500 ms repeats until dismiss clears the animation.
                animation.setRepeatCount(Animation.INFINITE);
                // 设置动画效果为匀速
                animation.setInterpolator(new LinearInterpolator());
                // 启动动画
                load_img.startAnimation(animation);
            }
        }catch (Exception e){}

    }

    public void dismiss() {
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs even when the dialog was not showing; any exception, such as a
            // NullPointerException when builder never ran, is swallowed.
            load_img.clearAnimation();
        }catch (Exception e){}
    }

    // Makes the tip visible; like setIsCancel, it needs builder to have run or it throws
    // NullPointerException.
    public LoadAlert setTips(String tips){
        tipsText.setText(tips);
        tipsText.setVisibility(View.VISIBLE);
        return this;
    }
}
