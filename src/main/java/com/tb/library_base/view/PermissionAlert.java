/*
 * Shows a cancelable permission prompt from R.layout.dialog_permission whose subtitle can carry a
 * tappable privacy-policy link. builder creates the dialog and binds the cancel and confirm
 * buttons. setTitle then fills the title and subtitle and adds a ClickableSpan that opens the web
 * view route through ARouter. show opens the dialog at the full display width through
 * portraitShow.
 */
package com.tb.library_base.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.R;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.tool.CommonUtil;

public class PermissionAlert {
    private Dialog dialog;
    private WindowManager.LayoutParams params;
    private Context mContext;

    public TextView titleText;
    public PoliceText subTitleText;
    private CallBackListener callBackListener;

    /**
     * Returns this for chaining; the listener is read at click time, so setting it after builder
     * still works.
     */
    public PermissionAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }

    /**
     * Returns null for a null context. Unlike the other alerts in this package, touching outside
     * or pressing back closes this one.
     */
    public PermissionAlert builder(Context context) {
        if (context == null) return null;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        params = window.getAttributes();
        window.setAttributes(params);

        view.findViewById(R.id.cancel_text).setOnClickListener(v -> dialog.dismiss());
        // Dismisses first, then calls sureClick.
        view.findViewById(R.id.sure_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callBackListener != null) {
                    callBackListener.sureClick();
                }
            }
        });

        titleText = view.findViewById(R.id.title_text);
        subTitleText = view.findViewById(R.id.sub_title_text);
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Width is the full default display width, applied after show.
     */
    public void portraitShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            linp.width = display.getWidth();//设置宽度
            dialog.getWindow().setAttributes(linp);

        }
    }

    /**
     * Requires builder to have run, since titleText and subTitleText are bound there;
     * LinkMovementMethod is what lets the span receive taps.
     */
    public void setTitle(String titleTex, String subTitleTex) {
        titleText.setText(titleTex);
        subTitleText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spannableString = new SpannableString(subTitleTex);

        ClickableSpan policeClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each tap initialises ARouter with the application context, then opens the route
                // with the policy string as title and CommonUtil.privacyPolicyUrl() as url.
                ARouter.init((Application) AppManager.Companion.getAppContext());
                ARouter.getInstance().build("/login/webview").withString("title", mContext.getString(R.string.隐私政策)).withString("url", CommonUtil.privacyPolicyUrl()).navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link text takes the common color with no underline.
                ds.setColor(mContext.getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }
        };

        String policeTex = mContext.getString(R.string.隐私政策);
        // The link is added wherever the policy text occurs; a subtitle without it is shown plain.
        if (subTitleTex.lastIndexOf(policeTex) >= 0) {
            spannableString.setSpan(policeClickSpan, subTitleTex.lastIndexOf(policeTex), subTitleTex.lastIndexOf(policeTex) + policeTex.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        subTitleText.setText(spannableString);
    }

    public void show() {
        // Any exception from portraitShow is caught and dropped.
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

    public interface CallBackListener {
        void sureClick();
    }
}
