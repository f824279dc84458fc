/*
 * Shows a dialog with one text field plus clear, close and save controls, and passes the trimmed
 * text to a callback on save. builder inflates the layout, creates the dialog and registers the
 * instance as the field's text and focus listener; each edit or focus change strips leading zeros
 * when the length limit is 3 and enables the save button only for non-empty text. Half a second
 * after building, a global layout listener on the activity's decor view moves the card up while
 * the keyboard covers more than 15% of the root height and recenters it otherwise. portraitShow
 * sizes the window and then requests the keyboard after a short delay.
 */
package com.tb.library_base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.EditTextUtil;
import com.tb.library_base.tool.LanguageUtil;

/**
 * 通用自定义Alert
 */
public class EnterAlertView implements TextWatcher, View.OnFocusChangeListener {
    public Context mContext;
    public Dialog dialog;
    public EditText editText;
    public Button saveBtn;
    public RelativeLayout bgRlt;
    public ImageView clearImg;
    public TextView titleText;
    public TextView unitText;

    public WindowManager.LayoutParams params;

    private CallBackListener listener;

    private CallBackListener callBackListener;

    /**
     * Bound to the main looper; used to register the keyboard layout listener 500 ms after builder
     * returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Changed only by setNumberFliter; the value 3 turns on leading-zero stripping in cutZero and
     * the digits-only filter.
     */
    public int maxLength = 20;

    /**
     * Empty text gives the disabled button style and hides the clear icon; INVISIBLE keeps its
     * space so the row does not shift.
     */
    private void bottomBtnEnable() {
        if (editText.getText().toString().isEmpty()) {
            saveBtn.setBackground(mContext.getDrawable(R.drawable.login_dis_btn));
            saveBtn.setEnabled(false);
            clearImg.setVisibility(View.INVISIBLE);
        } else {
            saveBtn.setBackground(mContext.getDrawable(R.drawable.login_btn));
            saveBtn.setEnabled(true);
            clearImg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Removes leading zeros one at a time by recursion, only when the limit is 3: "007" becomes
     * "07", then "7", and "0" becomes empty. Each setText also fires afterTextChanged, which
     * enters cutZero again on the shorter text.
     */
    private void cutZero() {
        if (maxLength == 3) {
            String s = editText.getText().toString();
            if (s.length() > 0 && s.substring(0, 1).equals("0")) {
                if (s.length() == 1) {
                    editText.setText("");
                } else {
                    editText.setText(s.substring(1, s.length()));
                    cutZero();
                }

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs on every change, including setText calls from the setters and from cutZero.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        cutZero();
        bottomBtnEnable();
    }

    /**
     * 齐头视图间隔
     */
    private void top() {
        // Fixed 120 dp top margin used while the keyboard is up.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bgRlt.getLayoutParams();
        mlp.topMargin = CommonUtil.dpToPixel(mContext, 120);
        bgRlt.setLayoutParams(mlp);
    }

    /**
     * 居中视图间隔
     */
    private void center() {
        // Centers the card vertically, e.g. a 2000 px display and a 600 px card give (2000 - 600)
        // / 2 = 700 px; the card height is from the last layout pass.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bgRlt.getLayoutParams();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mlp.topMargin = (windowManager.getDefaultDisplay().getHeight() - bgRlt.getHeight()) / 2;
        bgRlt.setLayoutParams(mlp);
    }


    /**
     * Returns null for a null context, so callers must check before chaining.
     */
    public EnterAlertView builder(Context context) {
        if (context == null) {
            return null;
        }
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_view, null);
        editText = view.findViewById(R.id.name_edit_text);
        titleText = view.findViewById(R.id.title_text);
        // Starting limit of 40 characters with number input; setNumberFliter and setNameType
        // replace these.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        saveBtn = view.findViewById(R.id.save_btn);
        bgRlt = view.findViewById(R.id.bg_rlt);
        unitText = view.findViewById(R.id.txt);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window win = dialog.getWindow();
        params = win.getAttributes();
        win.setAttributes(params);
        //保存
        view.findViewById(R.id.save_btn).setOnClickListener(view1 -> {
            if (callBackListener != null) {
                String regEx = "\\s+$";
                String regEx1 = "^\\s+";
                String value = editText.getText().toString();
                value = value.replaceAll(regEx, "").replaceFirst(regEx1, "");
                callBackListener.okClick(value);
            }
            dialog.dismiss();
        });
        //清除文字
        view.findViewById(R.id.colse_icon).setOnClickListener(view1 -> editText.setText(null));
        //关闭
        view.findViewById(R.id.close_img).setOnClickListener(view1 -> dialog.dismiss());


        // This instance is both the text watcher and the focus listener, so both paths run cutZero
        // and bottomBtnEnable.
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);


        clearImg = view.findViewById(R.id.clear_img);
        clearImg.setOnClickListener(v -> editText.setText(""));

        // Sets the initial disabled state for the empty field.
        bottomBtnEnable();
        // The context is cast to Activity here, so the dialog must be built with an Activity
        // context.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View decorView = ((Activity) context).getWindow().getDecorView();
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at -1 so the first layout pass always positions the card.
                    private int mPreviousKeyboardHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int displayHeight = rect.bottom;
                        int height = decorView.getRootView().getHeight();
                        // Keyboard height is root height minus the visible frame's bottom, e.g.
                        // 2340 - 1500 = 840, which exceeds 2340 * 0.15 = 351, so top() is used.
                        int keyboardHeight = height - displayHeight;
                        // Acting only on a change keeps the layout pass triggered by top or center
                        // from redoing the same work.
                        if (keyboardHeight != mPreviousKeyboardHeight) {
                            if (keyboardHeight > height * 0.15) {
                                top();
                            } else {
                                center();
                            }
                            mPreviousKeyboardHeight = keyboardHeight;
                        }
                    }
                });
            }
        }, 500);


        return this;
    }

    /**
     * Losing or gaining focus applies the same cleanup and button state as an edit.
     */
    @Override
    public void onFocusChange(View view, boolean isFocus) {
        cutZero();
        bottomBtnEnable();
    }

    /**
     * 消失
     */
    public void dismiss() {
        // Does nothing when builder was never run or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 竖屏
     */
    public void portraitShow() {
        // Window width is the shorter display side minus 240 px, e.g. 1080 gives 840. The delayed
        // focus and keyboard request below runs even when the dialog was already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = Math.min(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            lp.width = screenWidth - 240;
            window.setAttributes(lp);
        }
        new Handler().postDelayed(() -> {
            editText.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }

    /**
     * Requires builder to have run, since the dialog is used directly.
     */
    public EnterAlertView setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }


    /**
     * 展示
     */
    public void show() {
        // Exceptions thrown while showing are ignored, leaving the dialog hidden.
        if (dialog != null && !dialog.isShowing()) {
            try {
                portraitShow();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isShowing() {
        if (dialog == null)
            return false;
        return dialog.isShowing();
    }

    public interface CallBackListener {
        void okClick(String content);
    }

    /**
     * The listener is optional; with none set, save only dismisses.
     */
    public EnterAlertView setCallBack(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        return this;
    }

    /**
     * 设置类型长度限制
     *
     * @param max
     */
    public void setNumberFliter(int max) {
        // Each call replaces the field's filters. For 3, digits-only input is added: empty sources
        // such as deletions pass, all-digit sources pass, and any other source is dropped whole,
        // so pasting "12a" inserts nothing.
        maxLength = max;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (maxLength == 20) {
            EditTextUtil.setEditTextInhibitInputSpeBlank(editText);
        }
        if (maxLength == 3) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if ("".equals(source.toString())) {
                        return null;
                    }
                    String regex = "[0-9]*";
                    if (source.toString().matches(regex)) {
                        return null;
                    }
                    return "";
                }
            }});
        }
    }

    /**
     * Hides the unit label and applies the caller's input type, replacing the number type set in
     * builder.
     */
    public void setNameType(int type) {
        unitText.setText("");
        unitText.setVisibility(View.INVISIBLE);
        editText.setInputType(type);
    }


    public void setEmptyType() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The hint also becomes the title; when the language's country matches English, the hint is
     * shrunk to 12 dp with an AbsoluteSizeSpan.
     */
    public void setHintText(String hint) {
        editText.setHint(hint);
        titleText.setText(hint);
        SpannableString span = new SpannableString(editText.getHint().toString());
        if (LanguageUtil.getLanguage().getCountry().equals(LanguageUtil.ENGLISH.getCountry())) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
            span.setSpan(absoluteSizeSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannedString spr = new SpannedString(span);
            editText.setHint(spr);
        }

    }

    /**
     * Shows the "cm" unit and puts the cursor after the value; with a limit of 3, setHeight(0)
     * leaves an empty field because cutZero removes the single zero.
     */
    public void setHeight(int height) {
        unitText.setText("cm");
        unitText.setVisibility(View.VISIBLE);
        editText.setText(height+"");
        editText.setSelection(editText.getText().toString().length());


    }

    /**
     * Same as setHeight with the "kg" unit.
     */
    public void setWeight(int weight) {
        unitText.setText("kg");
        unitText.setVisibility(View.VISIBLE);
        editText.setText(weight+"");
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Sets the text and moves the cursor to the end; the text watcher still applies cutZero and
     * the button state.
     */
    public void setEditText(String string) {
        editText.setText(string);
        editText.setSelection(editText.getText().toString().length());
    }
}
