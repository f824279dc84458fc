/*
 * Login screen where the user signs in with a verification code sent to a phone number or an email
 * address. The mode comes from emailLogin, which is injected from the "emailFlag" extra and forced
 * on for an English locale. The send button requests a code through HttpManager and then starts a
 * 60-second countdown that keeps it disabled. The login button posts the account and the 6-digit
 * code, parses the reply into a LoginRegistResponseBean and hands it to getAccessToken. Until the
 * first-launch consent flag is set, SDK setup waits for it through a polling timer, and setup can
 * send an already logged-in user straight to the home route.
 */
package com.velrivik.module_login;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.tb.library_base.alisdk.SDKInitHelper;
import com.tb.library_base.bean.response.GetCodeResponse;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.LoginRegistResponseBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.PoliceAlert;
import com.tb.library_base.view.SelectLoginAlert;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@Route( path = "/login/code" )
public class CodeLoginActivity extends BaseLoginActivity {

    public EditText codeEditText;
    public ImageView codeClearImageView;
    public TextView sendTextView;
    public TextView tipTextView;
    public RelativeLayout languagePopLayout;
    public TextView languageTextView;
    public TextView otherLoginTextView;
    /**
     * Countdown seconds for the send button: 60 means idle and sending is allowed, and any value
     * below 60 means a countdown is running.
     */
    public int time = 60;
    /**
     * Pixel width of one "A" at 14sp, used by setSendBtnEnanle to estimate how wide the send
     * button's text is.
     */
    public int singleTextWidth;
    /**
     * Non-null only while the countdown runs, so startTimer can refuse to start a second one.
     */
    public Timer timer;
    public Timer sdkTimer;
    /**
     * Filled by ARouter.inject from the "emailFlag" extra, and set to true again by reloadLanguage
     * when the locale's country is English.
     */
    @Autowired
    public boolean emailLogin;
    /**
     * Stays null until initSDK runs initPhoneMsg; visitor login sends whatever value it holds at
     * that moment.
     */
    private String androidID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code_login);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));

        // Must run before initBaseView, bottomBtnEnable and setSendBtnEnanle, because each of them
        // branches on emailLogin.
        ARouter.getInstance().inject(this);

        initBaseView();
        bottomBtnEnable();
        // Sizes and enables the send button from the initial text, which may already hold a
        // prefilled account.
        setSendBtnEnanle();
        initListener();

        if (Constants.openLog) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                //已有权限
                MyLog.http("登录页面");
            }
        }

        // The flag is false until the user confirms the PoliceAlert, so SDK setup is deferred to
        // the polling timer rather than run here.
        if (!SharedHelper.getInstance().getFirstLaunch()) {
            startSDKTimer();
            PoliceAlert preferenceAlert = new PoliceAlert().builder(CodeLoginActivity.this);
            preferenceAlert.setCallBack(new PoliceAlert.CallBackListener() {
                @Override
                public void cancelClick() {
                    // Declining consent closes the screen with no exit animation, and the SDK is
                    // never initialised.
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void sureClick() {
                    // Once this flag is set, the next tick of sdkTimer sees it and posts initSDK.
                    SharedHelper.getInstance().setFirstLaunch(true);
                }
            });
            preferenceAlert.show();
        } else {
            //初始化sdk
            initSDK();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so their tasks cannot post work to this activity after it is
        // destroyed.
        stopTimer();
        stopSDKTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These shared session values are reset every time the login screen becomes visible,
        // including when the user returns to it.
        Constants.userBean = null;
        Constants.isHomeToProfile = true;
        Constants.hasFourPermission = false;
    }

    @Override
    public void initBaseView() {
        codeEditText = findViewById(R.id.code_edittext);
        sendTextView = findViewById(R.id.send_text);
        codeClearImageView = findViewById(R.id.code_clear);
        tipTextView = findViewById(R.id.tip_text);
        languagePopLayout = findViewById(R.id.language_pop_rlt);
        languageTextView = findViewById(R.id.language_text);
        otherLoginTextView = findViewById(R.id.othe_login_text);

        super.initBaseView();

        Paint textPaint = new Paint();
        textPaint.setTextSize(CommonUtil.sp2pxf(this, 14.0F));
        // For example, if "A" measures 19.6 px at 14sp, the cast stores 19.
        singleTextWidth = (int) textPaint.measureText("A");

        //验证码输入框
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//最大长度
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        reloadLanguage();

        //默认展示上次登录的账号
        String account = SharedHelper.getInstance().getAccount();
        if (emailLogin) {
            //邮箱登录
            phoneEdit.setHint(getString(com.tb.library_base.R.string.请输入邮箱账号));
            tipTextView.setText(getString(com.tb.library_base.R.string.未注册的邮箱验证通过后将自动注册));

            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//设置输入类型
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});//最大输入长度
            otherLoginTextView.setText(getString(com.tb.library_base.R.string.密码登录));
            // Only an account that contains "@" is prefilled, so a stored phone number is not put
            // into the email field.
            if (!StringUtils.isEmpty(account) && account.contains("@")) {
                phoneEdit.setText(account);
            }
        } else {
            // In phone mode the stored account is prefilled only if CommonUtil.isPhone accepts it.
            if (CommonUtil.isPhone(account)) {
                phoneEdit.setText(account);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes matter because the clear icons below are shown only for the focused field.
        bottomBtnEnable();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        setSendBtnEnanle();
        bottomBtnEnable();
    }

    @Override
    public void bottomBtnEnable() {
        // The base logic runs first, and the branches below then decide the final enabled state.
        super.bottomBtnEnable();
        if (emailLogin) {
            // In email mode any non-empty account is accepted; for example "a@b" with code
            // "123456" enables the button, while a 5-digit code does not.
            if (phoneEdit.getText().toString().length() == 0 || codeEditText.getText().toString().length() != 6) {
                disEnableBottomBtn();
            } else {
                enableBottomBtn();
            }
        } else {
            // In phone mode the account must be exactly 11 characters; a 10-digit number leaves
            // the button disabled even with a full code.
            if (phoneEdit.getText().toString().length() == 11 && codeEditText.getText().toString().length() == 6) {
                enableBottomBtn();
            } else {
                disEnableBottomBtn();
            }
        }

        // Each clear icon is visible only while its field is both non-empty and focused.
        if (codeEditText.getText().toString().isEmpty() || !codeEditText.isFocused()) {
            codeClearImageView.setVisibility(View.INVISIBLE);
        } else {
            codeClearImageView.setVisibility(View.VISIBLE);
        }
        if (phoneEdit.getText().toString().isEmpty() || !phoneEdit.isFocused()) {
            phoneClear.setVisibility(View.INVISIBLE);
        } else {
            phoneClear.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        codeEditText.addTextChangedListener(this);//验证码输入框监听
        //清除验证码
        codeClearImageView.setOnClickListener(view -> {
            // Setting the text fires afterTextChanged, which refreshes the send and login buttons.
            codeEditText.setText(null);
        });
        //发送验证码
        sendTextView.setOnClickListener(view -> {
            requestCode();
        });
        //切换语言
        languageTextView.setOnClickListener(view -> {
            languagePopLayout.setVisibility(languagePopLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

            Drawable down = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.language_down);
            Drawable up = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.language_up);
            up.setBounds(0, 0, up.getIntrinsicWidth(), up.getIntrinsicHeight());
            down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
            // The arrow icon follows the visibility that the toggle above has just set: up while
            // the popup is shown, down while it is hidden.
            languageTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, languagePopLayout.getVisibility() == View.VISIBLE ? up : down, null);
        });
        //切换为简体中文
        findViewById(R.id.simple_rlt).setOnClickListener(view -> {
            // changeLanguage may finish this activity and open a new one, so this label matters
            // only when the language is unchanged.
            changeLanguage(LanguageUtil.MAINLAND);
            languageTextView.setText(getString(com.tb.library_base.R.string.中文_简));
        });
        //切换为繁体中文
        findViewById(R.id.traditional_rlt).setOnClickListener(view -> {
            changeLanguage(LanguageUtil.HK);
        });
        //切换为英文
        findViewById(R.id.english_rlt).setOnClickListener(view -> {
            changeLanguage(LanguageUtil.ENGLISH);
            languageTextView.setText("English");
        });
        //切换为韩文
        findViewById(R.id.korean_rlt).setOnClickListener(view -> {
            languageTextView.setText("한국인");
        });
        //随便看看
        findViewById(R.id.visit_text).setOnClickListener(view -> {
            // When chooseImg is not selected, showPopRlt is shown instead and no request is made.
            if (chooseImg.isSelected()) {
                showAlert();
                HttpManager httpManager = new HttpManager();
                // The visitor login is keyed by androidID, which is set only after initSDK has
                // run.
                httpManager.visitorLogin(androidID, HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                    @Override
                    public void onResponse(HttpResponseBean response) {
                        if (response.success) {
                            Gson gson = new Gson();
                            LoginRegistResponseBean responseBean = gson.fromJson(response.data, LoginRegistResponseBean.class);
                            // On success the loading alert stays up and getAccessToken continues
                            // the flow; only the failure paths here call dismissAlert.
                            getAccessToken(responseBean);
                        } else {
                            dismissAlert();
                        }
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> dismissAlert());
                    }
                });
            } else {
                showPopRlt();
            }
        });
        //其他登录方式
        otherLoginTextView.setOnClickListener(view -> {
            // In email mode the link opens password login directly in email mode; in phone mode it
            // offers a chooser first.
            if (emailLogin) {
                //跳转到密码登录
                ARouter.getInstance().build("/login/psd").withBoolean("emailFlag", true).navigation();
            } else {
                SelectLoginAlert alert = new SelectLoginAlert().builder(CodeLoginActivity.this);
                // Option 0 opens phone password login, 1 opens email code login and 2 opens email
                // password login; any other value does nothing.
                alert.setCallBack(option -> {
                    if (option == 0) {
                        //跳转到密码登录
                        ARouter.getInstance().build("/login/psd").navigation();
                    } else if (option == 1) {
                        //跳转到邮箱登录
                        ARouter.getInstance().build("/login/email/code").navigation();
                    } else if (option == 2) {
                        //跳转到密码登录
                        ARouter.getInstance().build("/login/psd").withBoolean("emailFlag", true).navigation();
                    }
                });
                alert.show();
            }
        });

        //底部按钮
        loginBtn.setOnClickListener(view -> {
            if (chooseImg.isSelected()) {
                //验证码登录
                showAlert();
                HttpManager manager = new HttpManager();
                // The account and code are sent exactly as typed, with no trimming.
                manager.loginAndRegistWithCode(phoneEdit.getText().toString(), codeEditText.getText().toString(), HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                    @Override
                    public void onResponse(HttpResponseBean response) {
                        if (response.success) {
                            Gson gson = new Gson();
                            LoginRegistResponseBean loginBean = gson.fromJson(response.data, LoginRegistResponseBean.class);
                            getAccessToken(loginBean);
                        } else {
                            dismissAlert();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissAlert();
                    }
                });
            } else {
                showPopRlt();
            }
        });
    }

    /**
     * 切换语言
     */
    private void changeLanguage(Locale locale) {
        languagePopLayout.setVisibility(View.INVISIBLE);
        // Only the country part of the locales is compared, so selecting the current language just
        // closes the popup.
        if (LanguageUtil.getLanguage().getCountry().equals(locale.getCountry())) {
            MyLog.other("language:语言一致，不需要切换");
        } else {
            MyLog.other("language:切换语言" + locale.getCountry());
            LanguageUtil.setLanguage(AppManager.Companion.getContext(), locale);
            // After the locale is stored, the screen is relaunched so its strings reload; mainland
            // China reopens phone mode, and any other region reopens it in email mode.
            if (CommonUtil.isChinaMainLand()) {
                finish();
                ARouter.getInstance().build("/login/code").navigation();
            } else {
                //不是中国内陆地区默认为邮箱验证码登录
                finish();
                ARouter.getInstance().build("/login/code").withBoolean("emailFlag", true).navigation();
            }
        }
    }

    /**
     * 获取验证码倒计时
     */
    public void startTimer() {
        // The null check stops repeated successful requests from stacking several countdowns.
        if (timer == null) {
            timer = new Timer();
            // The first tick runs at once, so time goes from 60 to 59 immediately; ticks at 0 to
            // 59 seconds bring it to 0, and the tick at 60 seconds restores the label and resets
            // time to 60.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so every view update is moved to the UI
                    // thread.
                    runOnUiThread(() -> {
                        if (time > 0) {
                            time--;
                            sendTextView.setText(getString(com.tb.library_base.R.string.重新获取) + "(" + time + "s)");
                            setSendBtnEnanle();
                        } else {
                            sendTextView.setText(getString(com.tb.library_base.R.string.获取验证码));
                            time = 60;
                            setSendBtnEnanle();
                            // Clearing timer here lets a later code request start a fresh
                            // countdown.
                            stopTimer();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 每秒检查首次启动标记，用户同意后初始化SDK
     */
    public void startSDKTimer() {
        // The null check keeps a single polling timer even if this method is called again.
        if (sdkTimer == null) {
            sdkTimer = new Timer();
            sdkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so initSDK is posted through handler. The
                    // task cancels itself before posting, so initSDK is posted at most once per
                    // timer even while the main thread is busy; the posted block stops the timer.
                    if (SharedHelper.getInstance().getFirstLaunch()) {
                        cancel();
                        handler.post(() -> {
                            initSDK();
                            stopSDKTimer();
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    public void stopSDKTimer() {
        if (sdkTimer != null) {
            sdkTimer.cancel();
        }
        // The field is cleared even when no timer existed, so a later startSDKTimer always creates
        // a fresh one.
        sdkTimer = null;
    }

    private void initPhoneMsg() {
        //获取手机的安卓ID
        androidID = Settings.Secure.getString(AppManager.Companion.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Device model and OS release are stored in Constants for use elsewhere.
        Constants.MODEL = Build.MODEL;
        Constants.SystemVersion = Build.VERSION.RELEASE;
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // Runs first so that androidID is available before any visitor login.
        initPhoneMsg();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        SDKInitHelper.init((AApplication) AppManager.Companion.getAppContext());
        TmpSdk.setTmpAbilityConfigMap("KEY_ENABLE_LOCAL_SEARCH_GET_IP_ADDRESS", "false");
        // A stored country means setup has happened before: if the SDK session or the stored
        // account is missing, clearAllSafety is called; otherwise the user is sent to the home
        // route.
        if (GlobalConfig.getInstance().getCountry() != null) {
            if (!LoginBusiness.isLogin() || StringUtils.isEmpty(SharedHelper.getInstance().getAccount())) {
                SharedHelper.getInstance().clearAllSafety();
            } else {
                //如果登录过的回到主页
                MyLog.http("登录过了：" + SharedHelper.getInstance().getAccount());
                aliARouter("/main/home2");
                finish();
            }
        } else {
            //如果没有设置过国家和地区，默认设置中国
            IoTSmart.Country country = new IoTSmart.Country();
            country.areaName = "中国大陆";
            country.code = "86";
            country.domainAbbreviation = "CN";
            country.isoCode = "CHN";
            country.pinyin = "ZhongGuoDaLu";
            IoTSmart.setCountry(country, result -> {
                // In the callback, a false result combined with an active SDK login sends the user
                // to the home route.
                if (!result) {
                    //如果登录过的回到主页
                    if (LoginBusiness.isLogin()) {
                        aliARouter("/main/home2");
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys return false without calling super.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                return false;
            }
            case KeyEvent.KEYCODE_BACK: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Double-press to leave: a first back press shows a toast, and a second one
                    // within 2000 ms sends the task to the background instead of finishing the
                    // activity.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        ToastUtil.showToast("再按一次退出");
                        exitTime = System.currentTimeMillis();
                    } else {
                        moveTaskToBack(true);
                    }
                    // Only ACTION_DOWN for back is consumed; other back actions reach the break
                    // and go to super.
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starting at 0 means the first back press always shows the toast, since the current time
     * minus 0 exceeds 2000.
     */
    private long exitTime = 0;//退出程序时间

    /**
     * 请求获取验证码
     */
    public void requestCode() {
        // The loading alert is dismissed in both callbacks, whether the request succeeds or fails.
        showAlert();
        // Both branches send the text of phoneEdit; only the endpoint differs between email and
        // phone.
        if (emailLogin) {
            HttpManager httpManager = new HttpManager();
            httpManager.getEmailCodeRequest(phoneEdit.getText().toString(), GetCodeResponse.class, new HttpManager.CommonCallBack<GetCodeResponse>() {
                @Override
                public void onResponse(GetCodeResponse response) {
                    runOnUiThread(() -> {
                        dismissAlert();
                        if (response.success) {
                            //成功
                            startTimer();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> dismissAlert());
                }
            });
        } else {
            HttpManager httpManager = new HttpManager();
            httpManager.getPhoneCodeRequest(phoneEdit.getText().toString(), GetCodeResponse.class, new HttpManager.CommonCallBack<GetCodeResponse>() {
                @Override
                public void onResponse(GetCodeResponse response) {
                    runOnUiThread(() -> {
                        dismissAlert();
                        if (response.success) {
                            //成功
                            startTimer();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> dismissAlert());
                }
            });
        }
    }

    public void enableSend() {
        sendTextView.setTextColor(getResources().getColor(com.tb.library_base.R.color.common_color));
    }

    public void disableSend() {
        // Grey text marks the send button as unavailable.
        sendTextView.setTextColor(Color.parseColor("#FF999999"));
    }

    /**
     * 按文字长度调整发送按钮宽度，倒计时中发送验证码按钮不可点击
     */
    public void setSendBtnEnanle() {
        ViewGroup.LayoutParams params = sendTextView.getLayoutParams();
        //按文字长度估算的宽度
        int needWidth = singleTextWidth * sendTextView.getText().length();
        //最小宽度 88dp
        int hopeWidth = CommonUtil.dip2px(this, 88);

        params.width = Math.max(needWidth, hopeWidth);
        sendTextView.setLayoutParams(params);

        // During a countdown the button stays disabled whatever the account field holds.
        if (time < 60) {
            disableSend();
            sendTextView.setEnabled(false);
        } else if (time == 60) {
            //邮箱登录只要输入了账号即可点击
            if (emailLogin) {
                // Email mode needs only a non-empty account to allow sending.
                if (phoneEdit.getText().toString().length() > 0) {
                    enableSend();
                    sendTextView.setEnabled(true);
                } else {
                    //未输入账号
                    disableSend();
                    sendTextView.setEnabled(false);
                }
            } else {
                // Phone mode needs exactly 11 characters, the same rule that bottomBtnEnable uses.
                if (phoneEdit.getText().toString().length() == 11) {
                    enableSend();
                    sendTextView.setEnabled(true);
                } else {
                    //电话号码不合规
                    disableSend();
                    sendTextView.setEnabled(false);
                }
            }
        }
    }

    /**
     * 邮箱登录未设置过密码时跳转到设置密码界面
     */
    @Override
    public void toSetPsd(LoginRegistResponseBean response) {
        // The base handling runs first, and email mode then adds the set-password step.
        super.toSetPsd(response);
        if (emailLogin) {
            //如果设置过密码，就不需要跳转到设置密码界面
            if (!response.isSetPassword) {
                MyLog.http("邮箱没有设置过密码");
                ARouter.getInstance().build("/login/setpsd").withString("uid", response.uid).navigation();
            } else {
                MyLog.http("邮箱设置过密码");
            }
        }
    }

    private void reloadLanguage() {
        // When Constants.useCN is set, the language selector is hidden, but its label is still
        // filled in below.
        if (Constants.useCN) {
            languageTextView.setVisibility(View.INVISIBLE);
        }
        SpannableString codeHint = new SpannableString(getString(com.tb.library_base.R.string.请输入验证码));

        // The label is chosen from the current locale's country; a country matching none of the
        // three leaves the label unchanged.
        String country = LanguageUtil.getLanguage().getCountry();
        if (country.equals(LanguageUtil.MAINLAND.getCountry())) {
            languageTextView.setText(getString(com.tb.library_base.R.string.中文_简));
        } else if (country.equals(LanguageUtil.HK.getCountry())) {
            languageTextView.setText("中文-繁");
        } else if (country.equals(LanguageUtil.ENGLISH.getCountry())) {
            languageTextView.setText("English");
            // An English locale forces email mode over the injected value; this runs inside
            // initBaseView before that method checks emailLogin.
            emailLogin = true;
        }
    }

}
