/*
 * Runs an email-plus-verification-code login screen. The user types an email, requests a code, and
 * the send label then counts down for 60 seconds before it can be used again. When the user logs
 * in, the email and six-digit code are posted. The returned authCode is exchanged for an access
 * token, then either passed to LoginBusiness or, against the test URL, accepted after a delay.
 * loginSuccess2 saves the account and opens the home screen. The shared fields time and timer
 * decide the send label's state, and text and focus changes recompute both buttons through
 * setSendBtnEnanle and bottomBtnEnable.
 */
package com.velrivik.module_login;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.LoginRegistResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.myInterface.HttpCallBack;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮箱验证码登录页面
 */
@Route(path = "/login/email/code")
public class EmailCodeLoginActivity extends BaseLoginActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast, used to detect a
     * second press within 2000 ms.
     */
    private long exitTime;
    public EditText codeEditText;
    public TextView sendCodeText;
    public ImageView clearCodeImage;
    public TextView tipText;

    /**
     * Countdown seconds: exactly 60 means idle, and any lower value means a countdown is running;
     * the timer resets it to 60 when it reaches 0.
     */
    public int time = 60;
    /**
     * Pixel width of "A" at 14sp, measured in initBaseView and used to estimate how wide the send
     * label must be.
     */
    public int singleTextWidth;
    /**
     * Null whenever no countdown is running; startTimer creates one only while this is null.
     */
    public Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_email_code_login);
        ARouter.getInstance().inject(this);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        // Must run before the two enable checks below, because they read the views and
        // singleTextWidth that it sets.
        initBaseView();
        bottomBtnEnable();
        setSendBtnEnanle();

        initListener();
        reloadLanguage();
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // The activity itself is the TextWatcher, so every edit to the code field refreshes both
        // the send label and the login button through afterTextChanged.
        codeEditText.addTextChangedListener(this);
        clearCodeImage.setOnClickListener(v -> codeEditText.setText(null));
        sendCodeText.setOnClickListener(v -> requestCode());
        loginBtn.setOnClickListener(v -> {
            // Login proceeds only when chooseImg is selected; otherwise showPopRlt is called and
            // no request is sent.
            if (chooseImg.isSelected()) {
                showAlert();
                // Posts the email from phoneEdit with the code; on a successful response the data
                // JSON is parsed and getAccessToken continues the chain with the loading alert
                // still shown.
                new HttpManager().loginAndRegistWithCode(phoneEdit.getText().toString(), codeEditText.getText().toString(), HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                    @Override
                    public void onResponse(HttpResponseBean bean) {
                        if (bean.success) {
                            getAccessToken(new Gson().fromJson(bean.data, LoginRegistResponseBean.class));
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The alert is dismissed through runOnUiThread so the view work happens on
                        // the main thread whichever thread delivers the callback.
                        runOnUiThread(() -> dismissAlert());
                    }
                });
            } else {
                showPopRlt();
            }
        });
    }

    /**
     * 重新设置当前页面的语言
     */
    private void reloadLanguage() {
        SpannableString sp1 = new SpannableString(getString(com.tb.library_base.R.string.请输入验证码));
        String country = LanguageUtil.getLanguage().getCountry();
        if (country.equals(LanguageUtil.MAINLAND.getCountry())) {   //中文
        } else if (country.equals(LanguageUtil.HK.getCountry())) {  //繁体
        } else if (country.equals(LanguageUtil.ENGLISH.getCountry())) {  //英文
            // Only the English branch applies a span: 11 with dip=true, covering the whole text.
            sp1.setSpan(new AbsoluteSizeSpan(11, true), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false without reaching super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // First press at time T shows the toast and records T; a second press before T+2000
            // moves the task to the back instead of finishing the activity. Both presses are
            // consumed by returning true.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast("再按一次退出");
                exitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The clear icons depend on which field has focus, so focus changes must re-run the same
        // check.
        bottomBtnEnable();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        setSendBtnEnanle();
        bottomBtnEnable();
    }


    /**
     * 启动倒计时
     */
    public void startTimer() {
        // The guard keeps a second timer from starting while one runs. With delay 0 and period
        // 1000, the first tick fires at once and turns 60 into 59, so the label shows "59s" right
        // away. The tick that finds 0 restores the label, resets time and cancels.
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so time is changed and the label
                    // updated only inside runOnUiThread.
                    runOnUiThread(() -> {
                        if (time > 0) {
                            time--;
                            sendCodeText.setText(getString(com.tb.library_base.R.string.重新获取) + "(" + time + "s)");
                            setSendBtnEnanle();
                        } else {
                            sendCodeText.setText(getString(com.tb.library_base.R.string.获取验证码));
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
     * 停止倒计时
     */
    public void stopTimer() {
        if (null != timer) {
            //停止定时
            timer.cancel();
            // A cancelled java.util.Timer cannot schedule again, so clearing the field lets the
            // next startTimer build a fresh one.
            timer = null;
        }
    }

    @Override
    public void bottomBtnEnable() {
        super.bottomBtnEnable();
        // Enabled only with a non-empty email and a code of exactly 6 characters; the LengthFilter
        // keeps the code from going beyond 6.
        if (phoneEdit.getText().toString().length()==0 || codeEditText.getText().toString().length() != 6) {
            disEnableBottomBtn();
        } else {
            enableBottomBtn();
        }
        // A clear icon shows only while its field is both non-empty and focused; INVISIBLE keeps
        // its layout space.
        if (!codeEditText.getText().toString().isEmpty() && codeEditText.isFocused()) {
            clearCodeImage.setVisibility(View.VISIBLE);
        } else {
            clearCodeImage.setVisibility(View.INVISIBLE);
        }

        if (!phoneEdit.getText().toString().isEmpty()&&phoneEdit.isFocused()) {
            phoneClear.setVisibility(View.VISIBLE);
        } else {
            phoneClear.setVisibility(View.INVISIBLE);
        }
    }


    public void disableSend() {
        // Changes only the colour; callers set the enabled state separately.
        sendCodeText.setTextColor(Color.parseColor("#FF999999"));
    }

    public void enableSend() {
        sendCodeText.setTextColor(getResources().getColor(com.tb.library_base.R.color.common_color));
    }

    /**
     * 设置调用倒计时的条件
     */
    public void setSendBtnEnanle() {
        // Label width is the larger of letter count times singleTextWidth and 100dp. For example,
        // with "A" at 20px an 8-character label needs 160px, so on a screen where 100dp is 300px
        // the width stays 300px.
        int len = sendCodeText.getText().length();
        int w = singleTextWidth * len;
        int wDp = CommonUtil.dip2px(this, 100);
        ViewGroup.LayoutParams lp = sendCodeText.getLayoutParams();
        lp.width = Math.max(w, wDp);
        sendCodeText.setLayoutParams(lp);

        // While counting down, the label is greyed and disabled whatever the email says; when idle
        // it is enabled only if the email field is non-empty.
        if (time < 60) {
            disableSend();
            sendCodeText.setEnabled(false);
        } else if (time == 60) {
            if (phoneEdit.getText().toString().length() > 0) {
                enableSend();
                sendCodeText.setEnabled(true);
            } else {
                disableSend();
                sendCodeText.setEnabled(false);
            }
        }
    }

    /**
     * 发送验证码
     */
    public void requestCode() {
        // The alert is dismissed in both callbacks; the countdown starts only on a successful
        // response, otherwise the server's msg is shown.
        showAlert();
        new HttpManager().getEmailCodeRequest(phoneEdit.getText().toString(), HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
            @Override
            public void onResponse(HttpResponseBean bean) {
                runOnUiThread(() -> {
                    dismissAlert();
                    if (bean.success) {
                        startTimer();
                    } else {
                        ToastUtil.showToast(bean.msg);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> dismissAlert());
            }
        });
    }

    /**
     * view 的初始化
     */
    @Override
    public void initBaseView() {
        codeEditText = findViewById(R.id.code_edittext);
        sendCodeText = findViewById(R.id.send_text);
        clearCodeImage = findViewById(R.id.code_clear);
        tipText = findViewById(R.id.tip_text);

        // phoneEdit is configured only after this call; this class's own views are looked up
        // first.
        super.initBaseView();
        Paint paint = new Paint();
        paint.setTextSize(CommonUtil.sp2pxf(this, 14));
        // Measures one "A" at 14sp to get the per-character width used by setSendBtnEnanle.
        singleTextWidth = (int) paint.measureText("A");
        // Limits the code to 6 characters and shows a numeric keyboard.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        phoneEdit.setHint(getString(com.tb.library_base.R.string.请输入邮箱账号));
        tipText.setText(getString(com.tb.library_base.R.string.未注册的邮箱验证通过后将自动注册));
        // The shared phoneEdit field is turned into an email field capped at 200 characters.
        phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        String account = SharedHelper.getInstance().getAccount();
        if (!StringUtils.isEmpty(account)) {
            //是邮箱账号
            if (account.contains("@"))
                phoneEdit.setText(account);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void getAccessToken(LoginRegistResponseBean bean) {
        // The uid is saved before the token exchange, so it is stored even if later steps fail.
        SharedHelper.getInstance().setUid(bean.uid);
        // Any onResponse continues the login; the response body is not inspected.
        new HttpManager().getAccessToken(bean.authCode, null, new HttpCallBack() {
            @Override
            public void onResponse(HttpResponseBean response) {
                // With the test URL, LoginBusiness is skipped and loginSuccess2 runs after 2000 ms
                // through handler; otherwise the same authCode is passed to
                // LoginBusiness.authCodeLogin.
                if (Constants.isTestUrl) {
                    handler.postDelayed(() -> {
                        loginSuccess2(bean);
                    }, 2000);
                } else {
                    MyLog.http("阿里登录");
                    LoginBusiness.authCodeLogin(bean.authCode, new ILoginCallback() {
                        @Override
                        public void onLoginFailed(int i, String s) {
                            runOnUiThread(() -> {
                                dismissAlert();
                                // Shows the failure code and message joined by "---".
                                ToastUtil.showToast(i + "---" + s);
                            });
                        }

                        @Override
                        public void onLoginSuccess() {
                            MyLog.http("阿里登录成功");
                            loginSuccess2(bean);
                        }
                    });

                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> dismissAlert());
            }
        });
    }


    public void loginSuccess2(LoginRegistResponseBean bean) {
        dismissAlert();
        // A loginMode of "0" marks a visitor login, which stores visitorAccount; any other value,
        // including null, stores the typed email.
        if (bean.loginMode != null && bean.loginMode.equals("0")) {
            MyLog.http("游客登录--" + bean.visitorAccount);
            SharedHelper.getInstance().setVisitLoginType(true);
            SharedHelper.getInstance().setAccount(bean.visitorAccount);
        } else {
            MyLog.http("正常登录");
            SharedHelper.getInstance().setVisitLoginType(false);
            SharedHelper.getInstance().setAccount(phoneEdit.getText().toString());
        }
        // The screen finishes before navigating home; when isSetPassword is false the set-password
        // route is opened as well, carrying the uid.
        finish();
        aliARouter("/main/home2");
        if (bean.isSetPassword) {
            MyLog.http("设置过密码");
        } else {
            MyLog.http("没有设置过密码");
            ARouter.getInstance().build("/login/setpsd").withString("uid", bean.uid).navigation();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so it stops posting label updates after the activity is
        // destroyed.
        stopTimer();
    }
}
