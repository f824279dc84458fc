/*
 * A dialog for choosing between automatic and manual sending. builder wires the two option rows so
 * that tapping one selects it, clears the other and then notifies the listener. setChoose sets the
 * same selection from code, toggles the tips text and leaves the listener alone. The close button
 * only dismisses, and show widens the dialog to 80% of the shorter screen side.
 */
package com.tb.library_base.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.LanguageUtil;

/**
 * 选择发送方式
 *
 */
public class ChooseLaunchAlert {
    public Dialog dialog;
    public Context mContext;
    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout autoLayout, manualLayout, contentLayout;
    public TextView tipsText;
    private CallBackListener listener;
    /**
     * Set by setCallBack and read by both row click handlers; while it is null, taps change only
     * the selection.
     */
    private CallBackListener callBackListener;


    public ChooseLaunchAlert builder(Context context) {
        if (context == null) {
            return null;
        }

        this.mContext = context;

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_choose_launch, null);

        contentLayout = view.findViewById(R.id.content_layout);


        autoLayout = view.findViewById(R.id.auto_rlt);
        manualLayout = view.findViewById(R.id.manual_rlt);
        tipsText = view.findViewById(R.id.tips_text);

        // Selection is updated before the callback, so the listener sees the new state.
        autoLayout.setOnClickListener(v -> {
            autoLayout.setSelected(true);
            manualLayout.setSelected(false);
            if (callBackListener != null) {
                callBackListener.autoClick();
            }

        });
        manualLayout.setOnClickListener(v -> {
            manualLayout.setSelected(true);
            autoLayout.setSelected(false);
            if (callBackListener != null) {
                callBackListener.manulClick();
            }

        });
        TextView tpis1Text = view.findViewById(R.id.tpis1_text);
        TextView tpis2Text = view.findViewById(R.id.tpis2_text);

        // Compares only the country part of the current language with that of the English
        // constant; on a match both tip texts drop to 14 sp.
        if (LanguageUtil.getLanguage().getCountry().equals(LanguageUtil.ENGLISH.getCountry())) {
            tpis1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            tpis2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }

        View closeImg = view.findViewById(R.id.close_img);

        // Closing dismisses without calling either callback.
        closeImg.setOnClickListener(v -> dismiss());

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The dialog starts non-cancelable; setIsCancel can change that later.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        layoutParams = window.getAttributes();
        window.setAttributes(layoutParams);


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
        int width = manager.getDefaultDisplay().getWidth();
        // Same fixed 800-pixel reduction: a 1920-pixel-wide display gives 1120.
        params.width = width - 800;
        window.setAttributes(params);
    }

    public void portraitShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager manager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = Math.min(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
            // Sized after showing to 80% of the shorter side: a 1080x2340 display gives 864
            // pixels.
            params.width = (int) (width * 0.8f);
            window.setAttributes(params);
        }
    }

    /**
     * true selects auto and shows the tips, false selects manual and sets them GONE so they take
     * no space; builder must have run first, since the views are used without a null check.
     */
    public ChooseLaunchAlert setChoose(boolean flage) {
        if (flage) {
            autoLayout.setSelected(true);
            manualLayout.setSelected(false);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            manualLayout.setSelected(true);
            autoLayout.setSelected(false);
            tipsText.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * dialog is used without a null check, so builder must have run first.
     */
    public ChooseLaunchAlert setIsCancel(boolean flage) {
        dialog.setCanceledOnTouchOutside(flage);
        dialog.setCancelable(flage);
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            try {
                // portraitShow repeats the showing check; any exception it throws is swallowed.
                portraitShow();
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Returns this so it can be chained after builder and setChoose.
     */
    public ChooseLaunchAlert setCallBack(CallBackListener listener) {
        this.callBackListener = listener;
        return this;
    }

    public interface CallBackListener {

        void autoClick();

        void manulClick();

    }

}
