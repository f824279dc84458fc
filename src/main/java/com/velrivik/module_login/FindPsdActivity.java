/*
 * Resets an account's password through a verification code, sent to a phone number or to an email
 * address depending on emailFlag. onCreate injects emailFlag, binds the views, then computes the
 * send and submit button states, and afterTextChanged reruns both checks after each edit.
 * Requesting a code starts a once-per-second countdown in the shared time field, which keeps
 * sending disabled until it returns to 60. Submitting checks the password's character mix, sends
 * the account, the code and the MD5 of the password, and hands a successful response's data to
 * getAccessToken.
 */
package com.velrivik.module_login;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.LoginRegistResponseBean;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.EditTextUtil;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the path that PsdLoginActivity.toFindPsd navigates to, passing the emailFlag extra.
 */
@Route(path = "/login/findpsd")
public class FindPsdActivity extends BaseLoginActivity {


    public EditText codeEditText;
    public EditText psdEditText;
    public TextView tipText;
    public TextView sendText;
    public ImageView psdClear;
    public ImageView codeClear;
    /**
     * Pixel width of one "A" at 14sp, used to estimate how wide sendText must be for its label.
     */
    public int singleTextWidth;
    /**
     * Non-null only while a countdown runs; startTimer and stopTimer keep it so no more than one
     * timer is created at a time.
     */
    public Timer timer;
    /**
     * Countdown seconds: 60 means idle, and any lower value means a countdown is in progress and
     * sending is disabled.
     */
    public int time = 60;
    /**
     * False selects phone mode; the value is overwritten from the Intent extra when inject runs in
     * onCreate.
     */
    @Autowired
    public boolean emailFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_find_psd);

        // Must run before initBaseView and the button checks, since all of them branch on
        // emailFlag; injecting later would lay the screen out in phone mode.
        ARouter.getInstance().inject(this);

        // Looks up the fields that the checks below read, so it has to come first; it also sets
        // singleTextWidth for setSendBtnEnanle.
        initBaseView();

        bottomBtnEnable();

        setSendBtnEnanle();

        reloadLanguage();
    }

    /**
     * Builds the code-prompt string and, for English only, applies an 11dip size span to all of
     * it; the mainland and HK branches leave it unchanged.
     */
    private void reloadLanguage() {
        SpannableString codeStr = new SpannableString(getString(com.tb.library_base.R.string.请输入验证码));

        String currentLanguage = LanguageUtil.getLanguage().getCountry();
        if (currentLanguage.equals(LanguageUtil.MAINLAND.getCountry())) {
        } else if (currentLanguage.equals(LanguageUtil.HK.getCountry())) {
        } else if (currentLanguage.equals(LanguageUtil.ENGLISH.getCountry())) {
            codeStr.setSpan(new AbsoluteSizeSpan(11, true), 0, codeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Called after each edit in any field that registered this activity as its watcher, so both
     * button states follow the input.
     */
    @Override
    public void afterTextChanged(Editable s) {
        setSendBtnEnanle();
        bottomBtnEnable();
    }

    /**
     * Enables submit only when every field passes: any non-empty account in email mode or exactly
     * 11 characters in phone mode, a password of 8 to 20 characters, and a code of exactly 6. For
     * example, an 11-character number with "abc12345" and "123456" enables it, while a 7-character
     * password disables it.
     */
    @Override
    public void bottomBtnEnable() {
        super.bottomBtnEnable();

        if (emailFlag) {
            if (phoneEdit.getText().toString().length() == 0 || psdEditText.getText().toString().length() < 8 || psdEditText.getText().toString().length() > 20 || codeEditText.getText().toString().length() != 6) {
                disEnableBottomBtn();
            } else {
                enableBottomBtn();
            }
        } else {
            if (phoneEdit.getText().toString().length() != 11 || psdEditText.getText().toString().length() < 8 || psdEditText.getText().toString().length() > 20 || codeEditText.getText().toString().length() != 6) {
                disEnableBottomBtn();
            } else {
                enableBottomBtn();
            }
        }

        // A clear icon shows only while its field has text and focus; INVISIBLE rather than GONE
        // keeps the row from shifting.
        if (!psdEditText.getText().toString().isEmpty() && psdEditText.isFocused())
            psdClear.setVisibility(View.VISIBLE);
        else
            psdClear.setVisibility(View.INVISIBLE);

        if (!phoneEdit.getText().toString().isEmpty() && phoneEdit.isFocused())
            phoneClear.setVisibility(View.VISIBLE);
        else
            phoneClear.setVisibility(View.INVISIBLE);

        if (!codeEditText.getText().toString().isEmpty() && codeEditText.isFocused())
            codeClear.setVisibility(View.VISIBLE);
        else
            codeClear.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initBaseView() {

        codeEditText = findViewById(R.id.code_edittext);
        psdEditText = findViewById(R.id.psd_edittext);
        tipText = findViewById(R.id.tip_text);
        sendText = findViewById(R.id.send_text);
        psdClear = findViewById(R.id.psd_clear);
        codeClear = findViewById(R.id.code_clear);

        // Measured once at 14sp so that setSendBtnEnanle can size sendText as character count
        // times this width.
        Paint paint = new Paint();
        paint.setTextSize(CommonUtil.sp2pxf(this, 14));
        singleTextWidth = (int) paint.measureText("A");

        super.initBaseView();
        // Numeric input capped at 6 characters, matching the exact-6 check in bottomBtnEnable.
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEditText.addTextChangedListener(this);
        codeEditText.setOnFocusChangeListener(this);
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        psdEditText.addTextChangedListener(this);
        psdEditText.setOnFocusChangeListener(this);
        // The 20-character cap matches the upper bound in bottomBtnEnable, so typing alone cannot
        // exceed it.
        psdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        EditTextUtil.setEditTextInhibitInputSpeBlank(psdEditText);
        // Shows the password as plain text rather than masking it.
        psdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // Email mode swaps the account hint, the tip and the keyboard, and replaces the account
        // length filter with a 200-character cap.
        if (emailFlag) {
            phoneEdit.setHint(getString(com.tb.library_base.R.string.请输入邮箱账号));
            tipText.setText(getString(com.tb.library_base.R.string.未注册的邮箱验证通过后将自动注册));
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        }
    }

    /**
     * 根据时间控制控件是否允许点击
     */
    public void setSendBtnEnanle() {
        // Width is character count times singleTextWidth, but never below 100dp. For example, a
        // 12-character label with a 20px "A" needs 240px, which is kept if 100dp is smaller.
        int textwidth = singleTextWidth * sendText.getText().length();

        int minwidth = CommonUtil.dip2px(this, 100);

        ViewGroup.LayoutParams layoutParams = sendText.getLayoutParams();
        layoutParams.width = Math.max(textwidth, minwidth);
        sendText.setLayoutParams(layoutParams);

        // A running countdown disables sending whatever the input. Only when idle does the account
        // field decide, needing any text in email mode or exactly 11 characters in phone mode.
        if (time < 60) {
            disableSend();
            sendText.setEnabled(false);
        } else if (time == 60) {
            if (emailFlag) {
                if (phoneEdit.getText().toString().length() > 0) {
                    enableSend();
                    sendText.setEnabled(true);
                } else {
                    disableSend();
                    sendText.setEnabled(false);
                }
            } else {
                if (phoneEdit.getText().toString().length() == 11) {
                    enableSend();
                    sendText.setEnabled(true);
                } else {
                    disableSend();
                    sendText.setEnabled(false);
                }
            }
        }
    }

    /**
     * Only recolors the label; callers set the enabled state separately.
     */
    public void disableSend() {
        sendText.setTextColor(Color.parseColor("#FF999999"));
    }

    public void enableSend() {
        sendText.setTextColor(getResources().getColor(com.tb.library_base.R.color.common_color));
    }

    /**
     * 启动定时器
     */
    public void startTimer() {
        // The null check keeps a second call from starting a parallel timer that would decrement
        // time twice per second.
        if (timer == null) {
            timer = new Timer();
            // Ticks immediately and then every 1000 ms on the Timer's own thread, so each tick
            // posts its work to the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // From 60, the first tick shows 59s and disables sending. After the tick
                        // that reaches 0s, the next tick restores the label, resets time to 60,
                        // re-evaluates sending and stops the timer, about 60 seconds after the
                        // start.
                        if (time > 0) {
                            time--;
                            sendText.setText(getString(com.tb.library_base.R.string.重新获取) + "(" + time + "s" + ")");
                            // Also resizes sendText to fit the changed label.
                            setSendBtnEnanle();
                        } else {
                            sendText.setText(getString(com.tb.library_base.R.string.获取验证码));
                            time = 60;
                            setSendBtnEnanle();
                            stopTimer();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // Does nothing when no timer exists; clearing the field lets startTimer create a fresh
        // timer next time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Click handler that only forwards to requestCode; the account text is sent as typed.
     */
    public void getCodeClick(View view) {
        requestCode();
    }

    public void requestCode() {
        // The alert stays up until a callback dismisses it, whether the request succeeds, is
        // refused or fails.
        showAlert();

        // Email mode calls getEmailCodeRequest and phone mode calls getPhoneCodeRequest, both with
        // the raw account text.
        if (emailFlag) {
            HttpManager manager = new HttpManager();
            manager.getEmailCodeRequest(phoneEdit.getText().toString(), HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean bean) {
                    // Dismissing the alert and starting the timer are posted to the UI thread,
                    // since the views must be touched there.
                    FindPsdActivity.this.runOnUiThread(() -> {
                        FindPsdActivity.this.dismissAlert();
                        // The countdown starts only when the server reports the code sent. A
                        // refusal or onFailure only hides the alert, so sending stays available.
                        if (bean.success) {
                            FindPsdActivity.this.startTimer();
                        } else {
                        }
                    });
                }

                @Override
                public void onFailure() {
                    FindPsdActivity.this.runOnUiThread(() -> {
                        FindPsdActivity.this.dismissAlert();
                    });

                }
            });
        } else {
            HttpManager manager = new HttpManager();
            manager.getPhoneCodeRequest(phoneEdit.getText().toString(), HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean bean) {
                    FindPsdActivity.this.runOnUiThread(() -> {
                        FindPsdActivity.this.dismissAlert();
                        // Same handling as the email branch: only success starts the countdown.
                        if (bean.success) {
                            FindPsdActivity.this.startTimer();
                        } else {
                        }
                    });
                }

                @Override
                public void onFailure() {
                    FindPsdActivity.this.runOnUiThread(() -> {
                        FindPsdActivity.this.dismissAlert();
                    });
                }
            });
        }
    }

    public void loginClick(View view) {
        // Nothing is sent unless chooseImg is selected; otherwise showPopRlt is called instead.
        if (chooseImg.isSelected()) {
            String psdStr = psdEditText.getText().toString();
            boolean digit = CommonUtil.containsDigit(psdStr);
            boolean latter = CommonUtil.containsLatter(psdStr);
            boolean symbol = CommonUtil.containsSymbol(psdStr);
            // Accepts a password containing at least two of digits, letters and symbols, since &&
            // binds tighter than ||. "abcd1234" passes, while "abcdefgh" or "12345678" fails with
            // a toast.
            if (!(digit && latter || digit && symbol || latter && symbol)) { //密码设定规则
                ToastUtil.showToast(getString(com.tb.library_base.R.string.密码格式有误_请重新设置));
                return;
            }

            showAlert();
            HttpManager manager = new HttpManager();
            HttpManager.CommonCallBack callBack = new HttpManager.CommonCallBack<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean bean) {
                    FindPsdActivity.this.runOnUiThread(() -> {
                        // On success the alert is left up while the parsed login data goes to
                        // getAccessToken; only a refusal or a failure dismisses it here.
                        if (bean.success) {
                            LoginRegistResponseBean loginRegistResponseBean = new Gson().fromJson(bean.data, LoginRegistResponseBean.class);
                            FindPsdActivity.this.getAccessToken(loginRegistResponseBean);
                        } else {
                            FindPsdActivity.this.dismissAlert();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    FindPsdActivity.this.runOnUiThread(() -> {
                        FindPsdActivity.this.dismissAlert();
                    });
                }
            };
            // The account and code are sent as typed, while the password is sent only as its MD5
            // string.
            manager.findPsdloginAndRegist(phoneEdit.getText().toString(), codeEditText.getText().toString(), CommonUtil.getMD5Str(psdEditText.getText().toString()),
                    HttpResponseBean.class, callBack);
        } else {
            showPopRlt();
        }
    }

    /**
     * Setting the text through setText notifies the text watcher, so both buttons are
     * re-evaluated.
     */
    public void clearCodeClick(View view) {
        codeEditText.setText(null);
    }

    /**
     * Like clearCodeClick, this empties the field and triggers the watcher.
     */
    public void clearPsdClick(View view) {
        psdEditText.setText(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so that its task stops posting to this activity after
        // destruction.
        stopTimer();
    }
}
