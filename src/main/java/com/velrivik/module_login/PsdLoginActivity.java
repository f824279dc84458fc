/*
 * Logs in with an account and a password, where the account is a phone number or an email address
 * depending on emailFlag. onCreate injects emailFlag, sets a white status bar, binds and prefills
 * the views, adds the password watcher and then computes the submit button state. Submitting
 * checks the password's character mix, sends the account with the MD5 of the password, and passes
 * a successful response's data to getAccessToken. The eye icon toggles masking, and toFindPsd
 * opens the code-based reset screen in the same mode.
 */
package com.velrivik.module_login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.LoginRegistResponseBean;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.EditTextUtil;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;

@Route(path = "/login/psd")
public class PsdLoginActivity extends BaseLoginActivity {


    public EditText psdEditText;
    public ImageView psdClear;
    public ImageView eyeIcon;
    public TextView titleText;

    /**
     * False selects phone mode; the value is overwritten from the Intent extra during inject.
     */
    @Autowired
    public boolean emailFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_psd_login);

        // Has to precede initBaseView, which picks the hint, input type, title and prefill from
        // emailFlag.
        ARouter.getInstance().inject(this);

        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));

        initBaseView();

        initListener();

        bottomBtnEnable();
    }

    private void initListener() {

        psdEditText.addTextChangedListener(this);
        // Clears through setText(null), which notifies the watcher added above.
        findViewById(R.id.psd_clear).setOnClickListener(v -> {
            psdEditText.setText(null);
        });
    }

    /**
     * Enables submit only when email mode has any non-empty account, or phone mode exactly 11
     * characters, and the password has 8 to 20 characters. For example, an 11-character number
     * with "abc12345" enables it.
     */
    @Override
    public void bottomBtnEnable() {
        super.bottomBtnEnable();

        if (emailFlag) {
            if (phoneEdit.getText().toString().length() == 0 || psdEditText.getText().toString().length() < 8 || psdEditText.getText().toString().length() > 20) {
                disEnableBottomBtn();
            } else {
                enableBottomBtn();
            }

        } else {
            if (phoneEdit.getText().toString().length() != 11 || psdEditText.getText().toString().length() < 8 || psdEditText.getText().toString().length() > 20) {
                disEnableBottomBtn();
            } else {
                enableBottomBtn();
            }

        }

        // Clear icons appear only for a focused, non-empty field.
        if (!psdEditText.getText().toString().isEmpty() && psdEditText.isFocused())
            psdClear.setVisibility(View.VISIBLE);
        else
            psdClear.setVisibility(View.INVISIBLE);

        if (!phoneEdit.getText().toString().isEmpty() && phoneEdit.isFocused())
            phoneClear.setVisibility(View.VISIBLE);
        else
            phoneClear.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initBaseView() {

        titleText = findViewById(R.id.titleText);
        psdEditText = findViewById(R.id.psd_edittext);
        psdClear = findViewById(R.id.psd_clear);
        eyeIcon = findViewById(R.id.eye_icon);
        navigation_bar.setBackgroundColor(ContextCompat.getColor(this, com.tb.library_base.R.color.white));
        // A selected eye means the password is masked; eyeClick reads and flips this flag together
        // with the icon and the transformation.
        eyeIcon.setImageResource(R.mipmap.ic_register_invisible);
        eyeIcon.setSelected(true);

        super.initBaseView();

        // Caps the password at 20 characters, the upper bound checked in bottomBtnEnable.
        psdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        EditTextUtil.setEditTextInhibitInputSpeBlank(psdEditText);

        // The saved account is prefilled only when it fits the mode: it must contain "@" in email
        // mode or pass CommonUtil.isPhone in phone mode.
        String account = SharedHelper.getInstance().getAccount();
        if (emailFlag) {
            phoneEdit.setHint(getString(com.tb.library_base.R.string.请输入邮箱账号));
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Replaces any earlier account filter with a 200-character cap.
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            titleText.setText(getString(com.tb.library_base.R.string.邮箱密码登录));
            if (!StringUtils.isEmpty(account) && account.contains("@")) {
                phoneEdit.setText(account);
            }
        } else {
            if (CommonUtil.isPhone(account)) {
                phoneEdit.setText(account);
            }
        }
    }

    public void loginClick(View view) {
        // Nothing is sent unless chooseImg is selected; otherwise showPopRlt is called.
        if (chooseImg.isSelected()) {

            String psdStr = psdEditText.getText().toString();
            boolean digit = CommonUtil.containsDigit(psdStr);
            boolean latter = CommonUtil.containsLatter(psdStr);
            boolean symbol = CommonUtil.containsSymbol(psdStr);
            // Requires at least two of digits, letters and symbols. "pass1234" passes, while
            // "password" fails and shows a toast.
            if (!(digit && latter || digit && symbol || latter && symbol)) { //密码设定规则
                ToastUtil.showToast(getString(com.tb.library_base.R.string.密码格式有误_请重新设置));
                return;
            }

            showAlert();
            HttpManager manager = new HttpManager();
            HttpManager.CommonCallBack callBack = new HttpManager.CommonCallBack<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean bean) {
                    PsdLoginActivity.this.runOnUiThread(() -> {
                        // On success the alert stays up while getAccessToken takes the parsed
                        // data; a refusal or a failure dismisses it.
                        if (bean.success) {
                            LoginRegistResponseBean loginRegistResponseBean = new Gson().fromJson(bean.data, LoginRegistResponseBean.class);
                            PsdLoginActivity.this.getAccessToken(loginRegistResponseBean);
                        } else {
                            PsdLoginActivity.this.dismissAlert();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    PsdLoginActivity.this.runOnUiThread(() -> {
                        PsdLoginActivity.this.dismissAlert();
                    });
                }
            };
            // Only the MD5 of the password is sent; the account goes as typed.
            manager.loginAndRegistWithPsd(phoneEdit.getText().toString(), CommonUtil.getMD5Str(psdEditText.getText().toString()),
                    HttpResponseBean.class, callBack);
        } else {
            showPopRlt();
        }

    }

    public void toFindPsd(View view) {
        // Passes the current emailFlag so that the reset screen opens in the same account mode.
        ARouter.getInstance().build("/login/findpsd").withBoolean("emailFlag", emailFlag).navigation();
    }

    public void eyeClick(View view) {
        // Selected means masked: tapping then shows plain text and clears the flag, and tapping
        // again masks it and sets the flag.
        if (eyeIcon.isSelected()) {
            eyeIcon.setSelected(false);
            eyeIcon.setImageResource(R.mipmap.ic_register_visible);
            psdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeIcon.setSelected(true);
            eyeIcon.setImageResource(R.mipmap.ic_register_invisible);
            psdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
