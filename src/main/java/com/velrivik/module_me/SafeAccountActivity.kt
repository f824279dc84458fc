/*
 * Shows the account-and-security screen: it fills current_text with the stored account and opens
 * the password-change route only when SharedHelper reports a non-visitor login, toasting
 * otherwise.
 */
package com.velrivik.module_me

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.tb.library_base.base.BaseActivity
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil

class SafeAccountActivity : BaseActivity() {

    var current_text: TextView? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentLayout(R.layout.activity_safe_account)
        setTitle(getString(com.tb.library_base.R.string.账号与安全))

        findViewById<RelativeLayout>(R.id.psd_rlt).setOnClickListener {
            // A visitor login has no password to change, so a toast is shown instead of routing.
            if (SharedHelper.getInstance().visitLoginType) {
                ToastUtil.showToast(getString(com.tb.library_base.R.string.请先登录))
            } else {
                aliARouter("/login/modifypsd")
            }
        }
        current_text = findViewById(R.id.current_text)
        current_text?.let {
            it.text = SharedHelper.getInstance().account
        }
    }
}
