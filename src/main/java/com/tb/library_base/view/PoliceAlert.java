/*
 * Shows a non-cancelable agreement dialog from R.layout.dialog_police with cancel and confirm
 * buttons. Its subtitle's user-agreement and privacy-policy phrases open a web view through
 * ARouter. builder creates the dialog, wires both buttons to the CallBackListener and turns the
 * subtitle's layout text into clickable spans; setText can then relabel the title and buttons.
 * show opens the dialog through portraitShow, which sets the width to 80 percent of the shorter
 * screen side.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.R;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.tool.CommonUtil;

public class PoliceAlert {
    public Context mContext;
    public Dialog dialog;
    public WindowManager.LayoutParams params;

    public RelativeLayout contentView;
    public TextView cancelText, sureText, titleText;
    public PoliceText subText;
    private CallBackListener callBackListener;
    private CallBackListener listener;

    /**
     * The stored listener is read at click time, so it may be set before or after builder.
     */
    public PoliceAlert setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }

    /**
     * Returns null for a null context, otherwise this. The subtitle spans are built from the text
     * the layout gives sub_text, so they are set here and not in setText.
     */
    public PoliceAlert builder(Context context) {
        if (context == null) return null;
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_police, null);

        cancelText = view.findViewById(R.id.cancel_text);
        sureText = view.findViewById(R.id.sure_text);
        titleText = view.findViewById(R.id.title_text);
        contentView = view.findViewById(R.id.content_layout);
        subText = view.findViewById(R.id.sub_text);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        params = window.getAttributes();
        window.setAttributes(params);

        // Both buttons dismiss before calling the listener; with a null listener they only close
        // the dialog.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callBackListener != null) {
                    callBackListener.cancelClick();
                }
            }
        });

        sureText.setOnClickListener(v -> {
            dialog.dismiss();
            if (callBackListener != null) {
                callBackListener.sureClick();
            }
        });

        // 使TextView可点击
        subText.setMovementMethod(LinkMovementMethod.getInstance());

        // Reads the subtitle from the inflated layout; the span positions below are indexes into
        // this string.
        String subTitleText = subText.getText().toString();

        SpannableString spannableString = new SpannableString(subTitleText);

        ClickableSpan userClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each tap initialises ARouter with the application context and opens
                // /login/webview with the user-agreement title and CommonUtil.useAgreementUrl().
                ARouter.init((Application) AppManager.Companion.getAppContext());
                ARouter.getInstance().build("/login/webview").withString("title", context.getString(R.string.用户协议)).withString("url", CommonUtil.useAgreementUrl()).navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }
        };

        // Works like the user span, but is titled with R.string.隐私政策 and points at
        // CommonUtil.privacyPolicyUrl().
        ClickableSpan policeClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ARouter.init((Application) AppManager.Companion.getAppContext());
                ARouter.getInstance().build("/login/webview").withString("title", context.getString(R.string.隐私政策)).withString("url", CommonUtil.privacyPolicyUrl()).navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }
        };

        // The phrases searched for come from R.string._用户协议_ and R.string._隐私政策_, which are
        // different resources from the titles passed to the routes.
        String user = context.getString(R.string._用户协议_);
        String police = context.getString(R.string._隐私政策_);
        // Spans are applied only when the user phrase occurs after position 0, and both use the
        // last occurrence; a 6-character phrase last found at 12 gets a span covering 12 to 17.
        if (subTitleText.lastIndexOf(user) > 0) {
            spannableString.setSpan(userClickSpan, subTitleText.lastIndexOf(user), subTitleText.lastIndexOf(user) + user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(policeClickSpan, subTitleText.lastIndexOf(police), subTitleText.lastIndexOf(police) + police.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            subText.setText(spannableString);
        }

        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Width becomes the display width minus 800 pixels; a later show writes its own width if the
     * dialog was not yet showing.
     */
    public void isVertical() {
        WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        linp.width = display.getWidth() - 800;//设置宽度
        dialog.getWindow().setAttributes(linp);
    }

    public void portraitShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams linp = dialog.getWindow().getAttributes();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int minDisplay = Math.min(display.getWidth(), display.getHeight());
            // On a 1080 by 2340 display the shorter side is 1080, so the width is (int)(1080 *
            // 0.8) = 864.
            linp.width = (int) (minDisplay * 0.8f);//设置宽度
            dialog.getWindow().setAttributes(linp);
        }
    }

    /**
     * Needs builder first, as the dialog is created there.
     */
    public PoliceAlert setIsCancel(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * Sets the three labels after builder; the subtitle and its spans stay as built.
     */
    public PoliceAlert setText(String title, String cancel, String sure) {
        titleText.setText(title);
        cancelText.setText(cancel);
        sureText.setText(sure);
        return this;
    }

    public void show() {
        // Exceptions from portraitShow are caught and dropped.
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
        void cancelClick();

        void sureClick();
    }
}
