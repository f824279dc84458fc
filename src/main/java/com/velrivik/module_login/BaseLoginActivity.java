/*
 * Provides the shared behaviour for login screens: it binds the common views, turns the agreement
 * and privacy phrases in the policy text into links to a web page, and keeps the agreement
 * checkbox in step with the stored choice. The phone field is limited to 11 characters, and its
 * text and focus events call bottomBtnEnable, which is empty here and decides button state in a
 * subclass. Login runs in stages: getAccessToken requests a token, then logs in with the same
 * authCode, and loginSuccess stores the account, closes the screen and routes home. initBaseView
 * must run after the layout is set, because every other method relies on the fields it assigns.
 */
package com.velrivik.module_login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.LoginRegistResponseBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.myInterface.HttpCallBack;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.EditTextUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.PoliceText;

public class BaseLoginActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener {

    public RelativeLayout popRlt;
    public ImageView chooseImg;
    public EditText phoneEdit;
    public Button loginBtn;
    public ImageView phoneClear;
    /**
     * Bound to the main looper, so the delayed hide in showPopRlt and the delayed test-mode
     * loginSuccess both run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending hide task so that a repeated showPopRlt can cancel it before scheduling a
     * new one.
     */
    private Runnable runnable;

    /**
     * 检查存储权限
     */
    @SuppressLint("NewApi")
    public boolean checkPermission() {
        // When the SDK-version helper reports 11 or more, the result depends only on all-files
        // access; otherwise both the legacy read and write permissions must be granted.
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            return Environment.isExternalStorageManager();
        }

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }


    public void chooseBtnSelected() {
        // Only the background is swapped here; callers set the selected flag themselves, as
        // initChoose and onStart do.
        Drawable drawable = ContextCompat.getDrawable(this, com.tb.library_base.R.drawable.ic_selector_sel);
        chooseImg.setBackground(drawable);
    }

    public void chooseBtnUnselected() {
        Drawable drawable = ContextCompat.getDrawable(this, com.tb.library_base.R.drawable.ic_selector_black_unsel);
        chooseImg.setBackground(drawable);
    }

    public void disEnableBottomBtn() {
        // The drawable and the enabled flag change together, so the button never looks clickable
        // while it is disabled.
        loginBtn.setBackground(getDrawable(com.tb.library_base.R.drawable.login_dis_btn));
        loginBtn.setEnabled(false);
    }

    public void enableBottomBtn() {
        loginBtn.setBackground(getDrawable(com.tb.library_base.R.drawable.login_btn));
        loginBtn.setEnabled(true);
    }

    public void showPopRlt() {
        popRlt.setVisibility(View.VISIBLE);
        // Cancelling the earlier task stops an old timer from hiding the bubble too soon: if it is
        // shown at 0 s and again at 2 s, it stays until 5 s, not 3 s.
        if (runnable != null) handler.removeCallbacks(runnable);
        // 停留展示三秒
        runnable = () -> popRlt.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnable, 3000);
    }

    public void initBaseView() {
        // Each field is looked up by id here; onStart skips its work until chooseImg has been
        // assigned.
        popRlt = findViewById(R.id.pop_rlt);
        chooseImg = findViewById(R.id.choose_img);
        phoneEdit = findViewById(R.id.phone_editext);
        loginBtn =findViewById(R.id.login_text);
        phoneClear = findViewById(R.id.phone_clear);

        PoliceText policyText = findViewById(R.id.police_text);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The links are placed by searching the text already set in the layout, so that text must
        // contain both phrases.
        String policyInfo = policyText.getText().toString();
        SpannableString spannableString = new SpannableString(policyInfo);
        ClickableSpan userAgreeSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(com.tb.library_base.R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // ARouter is initialised with the application context on each click before
                // navigating; both links open the same "/login/webview" route and pass a title and
                // a url.
                ARouter.init(((Application) AppManager.Companion.getAppContext()));
                ARouter.getInstance().build("/login/webview").withString("title", getString(com.tb.library_base.R.string.用户协议)).withString("url", CommonUtil.useAgreementUrl()).navigation();
            }
        };

        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(com.tb.library_base.R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                ARouter.init(((Application) AppManager.Companion.getAppContext()));
                ARouter.getInstance().build("/login/webview").withString("title", getString(com.tb.library_base.R.string.隐私政策)).withString("url", CommonUtil.privacyPolicyUrl()).navigation();
            }
        };
        String userAgrement = getString(com.tb.library_base.R.string._用户协议_);
        String policy = getString(com.tb.library_base.R.string._隐私政策_);
        // lastIndexOf finds the last occurrence; if the agreement phrase is missing (-1) or starts
        // at 0, the text stays plain. For example, a phrase found at 5 with 6 characters gets a
        // span from 5 to 11, with the end excluded.
        int startUserAgree = policyInfo.lastIndexOf(userAgrement);
        if (startUserAgree > 0) {
            spannableString.setSpan(userAgreeSpan, policyInfo.lastIndexOf(userAgrement), policyInfo.lastIndexOf(userAgrement) + userAgrement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(policySpan, policyInfo.lastIndexOf(policy), policyInfo.lastIndexOf(policy) + policy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            policyText.setText(spannableString);
        }

        initChoose();
        // With this activity registered for both focus and text events, either event re-runs
        // bottomBtnEnable.
        phoneEdit.setOnFocusChangeListener(this);
        phoneEdit.addTextChangedListener(this);
        EditTextUtil.setEditTextInhibitInputSpeBlank(phoneEdit);
        phoneEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        // The LengthFilter caps input at 11 characters; the following setText("") fires
        // afterTextChanged, which gives the button its first evaluation.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setText("");
    }


    @Override
    public void afterTextChanged(Editable s) {
        bottomBtnEnable();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void bottomBtnEnable() {
    }

    public void clearPhoneClick(View view) {
        // Clearing with null also fires the watcher, so the button state is recomputed.
        phoneEdit.setText(null);
    }

    public void initChoose() {
        // Each tap hides the reminder bubble at once, flips the selected flag, updates the image
        // to match, and stores the choice that onStart reads back.
        findViewById(R.id.choose_view).setOnClickListener(v -> {
            popRlt.setVisibility(View.GONE);
            chooseImg.setSelected(!chooseImg.isSelected());
            if (!chooseImg.isSelected()) {
                chooseBtnUnselected();
            } else {
                chooseBtnSelected();
            }
            SharedHelper.getInstance().setAgree(chooseImg.isSelected());
        });
    }

    /**
     * 阿里云登录
     */

    public void getAccessToken(LoginRegistResponseBean data) {
        // The uid is stored before the token request, so it stays saved even if a later step
        // fails.
        SharedHelper.getInstance().setUid(data.uid);
        new HttpManager().getAccessToken(data.authCode, null, new HttpCallBack() {
            @Override
            public void onResponse(HttpResponseBean httpResponseBean) {
                // When Constants.isTestUrl is set, the SDK login is skipped and loginSuccess runs
                // after 2000 ms on the main handler.
                if (Constants.isTestUrl) {
                    handler.postDelayed(() -> {
                        loginSuccess(data);
                    }, 2000);
                    return;
                } else {
                    MyLog.http("阿里登录");
                }

                // Otherwise the same authCode from data goes to LoginBusiness.authCodeLogin, and a
                // successful result leads to loginSuccess.
                LoginBusiness.authCodeLogin(data.authCode, new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        loginSuccess(data);
                    }

                    @Override
                    public void onLoginFailed(int i, String s) {
                        // On failure the alert is dismissed on the UI thread and a toast shows the
                        // code and message joined by "---", e.g. code 10 and message "x" give
                        // "10---x".
                        runOnUiThread(() -> {
                            dismissAlert();
                            ToastUtil.showToast(i + "---" + s);
                        });
                    }
                });
            }

            @Override
            public void onFailure() {
                // When the token request fails, only the progress alert is dismissed and no
                // message is shown.
                runOnUiThread(() -> dismissAlert());
            }
        });
    }

    public void loginSuccess(LoginRegistResponseBean data) {
        boolean visitLogin = false;
        // A loginMode of "0" marks a visitor, and visitorAccount is stored; any other value,
        // including null, stores the phone number that was typed.
        if (data.loginMode != null && data.loginMode.equals("0")) {
            visitLogin = true;
            MyLog.http("游客登录--" + data.visitorAccount);
            SharedHelper.getInstance().setVisitLoginType(visitLogin);
            SharedHelper.getInstance().setAccount(data.visitorAccount);
        } else {
            MyLog.http("正常登录");
            SharedHelper.getInstance().setVisitLoginType(visitLogin);
            SharedHelper.getInstance().setAccount(phoneEdit.getText().toString());
        }
        dismissAlert();
        // The screen finishes before routing to "/main/home2"; toSetPsd then runs only for
        // non-visitor logins.
        finish();
        aliARouter("/main/home2");
        if (!visitLogin) {
            toSetPsd(data);
        }
    }

    /**
     * Empty here; a subclass supplies what follows a non-visitor login.
     */
    public void toSetPsd(LoginRegistResponseBean body) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        bottomBtnEnable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns early until initBaseView has run; whenever no agreement is stored, the reminder
        // bubble is shown for three seconds.
        if (chooseImg == null) return;
        if (SharedHelper.getInstance().getAgree()) {
            chooseBtnSelected();
            chooseImg.setSelected(true);
        } else {
            chooseBtnUnselected();
            chooseImg.setSelected(false);
            showPopRlt();
        }
    }

    /**
     * 请求管理所有文件权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission() {
        // For 11 or more, this opens the app-specific all-files settings screen, falls back to the
        // general screen if that throws, and uses request code 2296 for both; otherwise it asks
        // for the write permission alone with request code 100.
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
        }
    }
}
