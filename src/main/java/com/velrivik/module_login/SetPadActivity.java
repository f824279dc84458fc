/*
 * Lets the user identified by the routed uid set a new password, typed twice. onCreate binds the
 * views, wires the listeners and evaluates the form once; after that, bottomBtnEnable re-evaluates
 * the button and clear icons as the activity receives text and focus events. Tapping the bottom
 * button checks that both entries match and mix at least two character classes. It then sends the
 * MD5 hash of the password with setPassword and, on success, closes this screen and calls
 * aliARouter with /main/home2.
 */
package com.velrivik.module_login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.bean.response.CommonIntResponse;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.EditTextUtil;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;

@Route(path = "/login/setpsd")
public class SetPadActivity extends BaseLoginActivity {

    public EditText passwordEdit;
    public EditText confirmPasswordEdit;
    public ImageView passwordClearIcon;
    public ImageView confirmClearIcon;

    /**
     * Filled by ARouter.inject in onCreate from the route's extras and passed unchanged to
     * setPassword.
     */
    @Autowired
    public String uid;

    /**
     * Pixel width of "A" at 14sp, measured in initView.
     */
    public int singleTextWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initListener and bottomBtnEnable touch the fields.
        setContentLayout(R.layout.activity_set_psd);
        ARouter.getInstance().inject(this);
        initView();
        initListener();
        // Both fields start empty, so this first pass disables the button and hides both clear
        // icons.
        bottomBtnEnable();
    }

    private void initListener() {
        // The activity itself is the text watcher and focus listener for both fields.
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.setOnFocusChangeListener(this);
        // psd_clear and psd_clear2 are the same views as the two clear icons, so tapping a visible
        // icon empties its own field.
        findViewById(R.id.psd_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText(null);
            }
        });
        findViewById(R.id.psd_clear2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordEdit.setText(null);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psd = passwordEdit.getText().toString();
                String psd2 = confirmPasswordEdit.getText().toString();
                // The match check runs before the strength rule, so a mismatch shows only the
                // mismatch toast.
                if (!psd.equals(psd2)) {
                    ToastUtil.showToast(getString(com.tb.library_base.R.string.两次密码不一致));
                    return;
                }
                boolean containsDigit = CommonUtil.containsDigit(psd);
                boolean containsLatter = CommonUtil.containsLatter(psd);
                boolean containsSymbol = CommonUtil.containsSymbol(psd);
                // At least two of digit, letter and symbol must appear: "abcd1234" passes with
                // letters and digits, while "abcdefgh" falls through to the format toast.
                if ((containsDigit && containsLatter)
                        || (containsDigit && containsSymbol)
                        || (containsLatter && containsSymbol)) {
                    showAlert();
                    // Only the MD5 string of the password is sent, and the loading alert stays up
                    // until one of the two callbacks dismisses it.
                    new HttpManager().setPassword(uid, CommonUtil.getMD5Str(passwordEdit.getText().toString()), CommonIntResponse.class, new HttpManager.CommonCallBack<CommonIntResponse>() {
                        @Override
                        public void onResponse(CommonIntResponse bean) {
                            dismissAlert();
                            // When success is false the alert is dismissed and the screen stays
                            // open with no message.
                            if (bean.success) {
                                finish();
                                aliARouter("/main/home2");
                            }
                        }
                        @Override
                        public void onFailure() {
                            dismissAlert();
                        }
                    });
                } else {
                    ToastUtil.showToast(getString(com.tb.library_base.R.string.密码格式有误_请重新设置));
                }

            }
        });
    }

    @Override
    public void bottomBtnEnable() {

        // Both fields must hold 8 to 20 characters: a 7-character entry in either field disables
        // the button, while lengths of 8 and 20 enable it.
        if (passwordEdit.getText().toString().length() < 8
                || passwordEdit.getText().toString().length() > 20
                || confirmPasswordEdit.getText().toString().length() < 8
                || confirmPasswordEdit.getText().toString().length() > 20) {
            disEnableBottomBtn();
        } else {
            enableBottomBtn();
        }
        // A clear icon shows only while its field is both non-empty and focused; INVISIBLE keeps
        // its layout space.
        if (!passwordEdit.getText().toString().isEmpty() && passwordEdit.isFocused()) {
            passwordClearIcon.setVisibility(View.VISIBLE);
        } else {
            passwordClearIcon.setVisibility(View.INVISIBLE);
        }
        if (!confirmPasswordEdit.getText().toString().isEmpty() && confirmPasswordEdit.isFocused()) {
            confirmClearIcon.setVisibility(View.VISIBLE);
        } else {
            confirmClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void initView() {
        passwordEdit = findViewById(R.id.psd_edittext);
        passwordClearIcon = findViewById(R.id.psd_clear);
        confirmPasswordEdit = findViewById(R.id.psd2_edittext);
        confirmClearIcon = findViewById(R.id.psd_clear2);
        loginBtn = findViewById(R.id.login_text);
        Paint p = new Paint();
        // The 14sp size is converted to pixels before measuring, so the width follows the device
        // density.
        p.setTextSize(CommonUtil.sp2pxf(this, 14));
        singleTextWidth = (int) p.measureText("A");
        //设置密码框输入20个字
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        EditTextUtil.setEditTextInhibitInputSpeBlank(passwordEdit);
        //密码默认为可见
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // The confirm field gets the same 20-character cap, input restriction and plain-text
        // display as the password field.
        confirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        EditTextUtil.setEditTextInhibitInputSpeBlank(confirmPasswordEdit);
        confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
}
