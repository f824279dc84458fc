/*
 * Deletes the signed-in account after verification by a code. The code is sent to the stored
 * account, by email if it contains "@" and by phone otherwise. The user enters a 6-digit code and
 * confirms in a dialog, and the write-off request is sent only after that. The `time` field is
 * shared by the countdown timer and setSendBtnEnanle: 60 means idle and sending is allowed, while
 * any lower value means a countdown is running. Every edit to the code field re-checks the confirm
 * button and the clear icon.
 */
package com.velrivik.module_login

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.HttpResponseBean
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.EditTextUtil
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.CommonAlert

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

@Route(path = "/login/clearaccount")
class ClearAccountActivity : BaseActivity(), TextWatcher, View.OnClickListener {

    var topText: TextView? = null
    var send_text: TextView? = null
    var code_edittext: EditText? = null
    var code_clear: ImageView? = null
    var bottomBtn: Button? = null
    var singleTextWidth: Int = 0
    var timer: Timer? = null
    /**
     * Seconds left before a new code can be requested; 60 is the idle value, and the timer only
     * counts it down and resets it to 60, so it never goes above 60.
     */
    var time: Int = 60

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Runs after every change, including the programmatic clear from the clear icon, so the
     * confirm button and the clear icon always match the current text.
     */
    override fun afterTextChanged(s: Editable?) {
        setSendBtnEnanle()
        bottomBtnEnable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_clear_account)
        setTitle(getString(com.tb.library_base.R.string.注销账号))
        topText = findViewById(R.id.text)
        send_text = findViewById(R.id.send_text)
        send_text?.setOnClickListener(this)
        code_clear = findViewById(R.id.code_clear)
        bottomBtn = findViewById(R.id.bottom_btn)
        findViewById<Button>(R.id.bottom_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.code_clear).setOnClickListener(this)

        // Swaps the literal placeholder "xxxxxx" in the localized text for the stored account.
        topText?.text = getString(com.tb.library_base.R.string.点击_获取验证码_后将会给xxxxxx发送).replace(
            "xxxxxx",
            SharedHelper.getInstance().account
        )
        code_edittext = findViewById(R.id.code_edittext)
        EditTextUtil.setEditTextInhibitInputSpeBlank(code_edittext)
        // Digits only, at most 6 characters, so bottomBtnEnable's length check of exactly 6 means
        // a complete code.
        code_edittext?.inputType = InputType.TYPE_CLASS_NUMBER
        code_edittext?.filters = arrayOf(InputFilter.LengthFilter(6))
        // Registered after bottomBtn and send_text are assigned, so the `!!` in the enable helpers
        // cannot hit a null view from this listener.
        code_edittext?.addTextChangedListener(this)
        val paint = Paint()
        paint.textSize = CommonUtil.sp2pxf(this, 14f)
        singleTextWidth = paint.measureText("A").toInt()
        // Sets the initial state: time is 60 and the field is empty, so sending is enabled,
        // confirm is disabled and the clear icon is hidden.
        setSendBtnEnanle()
        bottomBtnEnable()
    }

    fun bottomBtnEnable() {
        if ("${code_edittext?.text}".length != 6) {
            disEnableBottomBtn()
        } else {
            enableBottomBtn()
        }
        if ("${code_edittext?.text}".isEmpty()) {
            code_clear?.visibility = View.INVISIBLE
        } else {
            code_clear?.visibility = View.VISIBLE
        }
    }

    fun clearAccount() {
        // The write-off is sent only from the confirm callback; cancelling the dialog sends
        // nothing.
        CommonAlert().builder(this).setText(
            getString(com.tb.library_base.R.string.确定要注销账号吗),
            getString(com.tb.library_base.R.string.取消),
            getString(com.tb.library_base.R.string.确定)
        ).setSubText(
            getString(com.tb.library_base.R.string.注销后_数据将会全部清空)
        ).setCallBack {
            showAlert()
            requestClear()
        }.show()
    }

    /**
     * Sends the account, the access token and the entered code. On failure, or when success is
     * false, only the progress alert is dismissed.
     */
    fun requestClear() {
        showAlert()
        HttpManager().accountWriteOff(SharedHelper.getInstance().account,
            SharedHelper.getInstance().accessToken,
            "${code_edittext?.text}",
            HttpResponseBean::class.java,
            object : HttpManager.CommonCallBack<HttpResponseBean> {
                override fun onFailure() {
                    runOnUiThread {
                        dismissAlert()
                    }
                }

                override fun onResponse(response: HttpResponseBean?) {
                    runOnUiThread {
                        dismissAlert()
                        if (response != null && response.success) {
                            // On test URLs the SDK logout is skipped and the teardown is done
                            // here. Otherwise ClearAccountLogoutCallback does the same teardown
                            // after logout succeeds, and it also clears Constants.userBean.
                            if (Constants.isTestUrl) {
                                BleTool.getInstance().disConnectCurrent()
                                finish()
                                EventBus.getDefault().post(Constants.FinishHome)
                                aliARouter("/login/code")
                            } else {
                                LoginBusiness.logout(ClearAccountLogoutCallback(this@ClearAccountActivity))
                            }
                        }
                    }
                }
            })
    }

    fun disEnableBottomBtn() {
        bottomBtn!!.background = getDrawable(com.tb.library_base.R.drawable.login_dis_btn)
        bottomBtn!!.isEnabled = false
    }

    fun enableBottomBtn() {
        bottomBtn!!.background = getDrawable(com.tb.library_base.R.drawable.login_btn)
        bottomBtn!!.isEnabled = true
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.send_text) {
            requestCode()
        }
        if (v?.id == R.id.bottom_btn) {
            clearAccount()
        }
        if (v?.id == R.id.code_clear) {
            code_edittext?.setText(null)
        }
    }

    fun requestCode() {
        showAlert()
        // An "@" in the account selects the email request; any other account is treated as a phone
        // number.
        if (SharedHelper.getInstance().account.contains("@")) {
            HttpManager().getEmailCodeRequest(SharedHelper.getInstance().account,
                HttpResponseBean::class.java,
                object : HttpManager.CommonCallBack<HttpResponseBean> {
                    override fun onFailure() {
                        runOnUiThread {
                            dismissAlert()
                        }
                    }

                    // The progress alert is dismissed only inside this null check, so a null
                    // response leaves it showing.
                    override fun onResponse(response: HttpResponseBean?) {
                        if (response != null) {
                            runOnUiThread {
                                dismissAlert()
                                if (response.success) {
                                    startTimer()
                                    ToastUtil.showToast(getString(com.tb.library_base.R.string.发送成功))
                                } else {
                                    ToastUtil.showToast(response.msg)
                                }
                            }
                        }
                    }
                })
        } else {
            HttpManager().getPhoneCodeRequest(SharedHelper.getInstance().account,
                HttpResponseBean::class.java,
                object : HttpManager.CommonCallBack<HttpResponseBean> {
                    override fun onFailure() {
                        runOnUiThread {
                            dismissAlert()
                        }
                    }

                    override fun onResponse(response: HttpResponseBean?) {
                        runOnUiThread {
                            dismissAlert()
                            if (response != null) {
                                if (response.success) {
                                    startTimer()
                                    ToastUtil.showToast(getString(com.tb.library_base.R.string.发送成功))
                                } else {
                                    ToastUtil.showToast(response.msg)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * The null check stops a second tap from scheduling a second timer. With a delay of 0 and a
     * period of 1000 ms, the first tick runs at once, taking time from 60 to 59 and disabling
     * send. The 60th tick reaches 0, and the 61st resets time to 60, re-enables send and cancels
     * the timer.
     */
    fun startTimer() {
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // Ticks run on the timer thread, so each one is posted to the UI thread;
                    // `time` and the views are therefore changed only there.
                    runOnUiThread {
                        if (time > 0) {
                            time -= 1
                            send_text!!.setText(getString(com.tb.library_base.R.string.重新获取) + "(" + time + "s)")
                            setSendBtnEnanle()
                        } else {
                            send_text!!.setText(getString(com.tb.library_base.R.string.获取验证码))
                            time = 60
                            setSendBtnEnanle()
                            stopTimer()
                        }
                    }
                }

            }, 0, 1000)
        }
    }

    /**
     * Nulling the field lets a later startTimer create a fresh Timer, because a cancelled Timer
     * cannot be scheduled again.
     */
    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks that would otherwise keep touching send_text after the activity is
        // destroyed.
        stopTimer()
    }

    fun setSendBtnEnanle() {
        // Text colour and the clickable state are set together; `time` is always between 0 and 60,
        // so one of these branches always runs.
        if (time < 60) {
            disableSend()
            send_text!!.isEnabled = false
        } else if (time == 60) {
            enableSend()
            send_text!!.isEnabled = true
        }
    }

    fun enableSend() {
        send_text!!.setTextColor(resources.getColor(com.tb.library_base.R.color.common_color))
    }

    fun disableSend() {
        send_text!!.setTextColor(Color.parseColor("#FF999999"))
    }
}
