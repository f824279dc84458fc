/*
 * Dialog with one wheel for picking an age from 15 to 70, passed as a string to CallBackListener
 * when the confirm button is tapped. builder must run first: it inflates the layout, creates a
 * non-cancelable dialog, fills the wheel and seeds selectedAge. Until then show does nothing, and
 * locationAge and setIsCancel throw. selectedAge follows the wheel through its selection listener
 * and is what sureClick receives.
 */
package com.velrivik.module_me.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.velrivik.module_me.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAgeAlertView {
    public Dialog dialog;
    public Context mContext;
    public WindowManager.LayoutParams params;
    private CallBackListener callBackListener;
    private CallBackListener listener;
    public String selectedAge = "1";
    public OptionWheelLayout agePicker;
    /**
     * Wheel index, not an age: index 15 in the 15..70 list is the age 30, the preselected value.
     */
    public int defaultPosition = 15;

    public SelectAgeAlertView() {

    }

    /**
     * Returns null for a null context, so a chained call on the result would then throw
     * NullPointerException.
     */
    public SelectAgeAlertView builder(Context context) {
        if (context == null) {
            return null;
        } else {
            mContext = context;
            View layout = LayoutInflater.from(mContext).inflate(R.layout.alert_select_age, null);
            dialog = new Dialog(mContext, com.tb.library_base.R.style.AlertDialogStyle);
            // Back and outside taps do not close it; only the close image or the confirm button
            // does, unless setIsCancel(true) is called.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            params = window.getAttributes();
            window.setAttributes(params);
            layout.findViewById(R.id.close_img).setOnClickListener((v) -> {
                dialog.dismiss();
            });
            layout.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs; the callback gets the last
                    // value stored by the wheel listener.
                    dialog.dismiss();
                    if (callBackListener != null) {
                        callBackListener.sureClick(selectedAge);
                    }
                }
            });
            List<String> ages = new ArrayList<>();
            // Builds 56 strings, "15" through "70", so age a sits at position a - 15.
            for (int i = 15; i <= 70; i++) {
                ages.add(i + "");
            }
            agePicker = layout.findViewById(R.id.age_picker);
            agePicker.setData(ages);
            agePicker.setDefaultPosition(defaultPosition);
            // Seeds selectedAge from the default index, so confirming without scrolling reports
            // "30" rather than the initial "1".
            selectedAge = ages.get(defaultPosition);
            agePicker.setOnOptionSelectedListener((position, item) -> {
                selectedAge = ages.get(position);
            });
        }
        return this;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void closeClick(View v) {

    }


    /**
     * The width is changed after show(), stretching the dialog window to the full default display
     * width.
     */
    public void portraitShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            p.width = m.getDefaultDisplay().getWidth(); //宽度为屏幕的
            dialog.getWindow().setAttributes(p);     //设置生效
        }
    }

    public SelectAgeAlertView setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public interface CallBackListener {
        void sureClick(String age);
    }

    public SelectAgeAlertView setCallBack(CallBackListener listener) {
        this.callBackListener = listener;
        return this;
    }

    /**
     * 显示弹出框
     */
    public void show() {
        // Any exception thrown while showing is caught and dropped, so the caller gets no sign
        // that the dialog did not appear.
        if (dialog != null && !dialog.isShowing()) {
            try {
                portraitShow();
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Turns an age into its wheel index, e.g. 30 -> 15, and selects it. An age of 0 or below leaves the wheel as
     * it is.
     */
    public void locationAge(int age) {
        if (age > 0) {
            agePicker.setDefaultPosition(age - 15);
            selectedAge = age + "";
        }
    }
}
