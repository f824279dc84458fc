/*
 * Runs a screen where the signed-in account resets its password with a verification code, then
 * signs in again. Typing, focus changes and clicks all go through this activity's own listeners,
 * which re-derive the enabled state of the send and save controls and the visibility of the clear
 * icons. The field time is shared by the countdown timer and setSendBtnEnanle: 60 means idle, and
 * anything lower means a countdown is running. Saving runs a fixed chain: modify sends the code
 * and an MD5 of the password, getAccessToken exchanges the returned authCode, and aliLogin signs
 * in before the screen finishes.
 */
package com.velrivik.module_login

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.google.gson.Gson
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.HttpResponseBean
import com.tb.library_base.bean.response.LoginRegistResponseBean
import com.tb.library_base.common.Constants
import com.tb.library_base.myInterface.HttpCallBack
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.EditTextUtil
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.http.HttpManager
import java.util.Timer
import java.util.TimerTask

@Route(path = "/login/modifypsd")
class ModifyPsdActivity : BaseActivity(), TextWatcher ,View.OnClickListener, View.OnFocusChangeListener{

    var topText : TextView?=null
    var code_edittext: EditText?=null
    var send_text: TextView?=null
    /**
     * Non-null only while a countdown runs, so startTimer never schedules a second one.
     */
    var timer: Timer?=null
    /**
     * Ranges from 0 to 60; 60 is the idle value that keeps the send control enabled.
     */
    var time: Int=60
    var psd_clear: ImageView?=null
    var code_clear: ImageView?=null
    var bottomBtn: Button?=null
    var psd_edit_text: EditText ?=null
    /**
     * Width in pixels of one character at 14sp, filled in onCreate and used by setSendBtnEnanle.
     */
    var singleTextWidth: Int=0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_modify_psd)
        setTitle(getString(com.tb.library_base.R.string.修改密码))
        findViewById<Button>( R.id.bottom_btn).setOnClickListener {
            ToastUtil.showToast("点击保存")
        }
        topText=findViewById<TextView>(R.id.text)
        topText?.let {
            // the hint text carries "xxxxxx" as a placeholder for the current account
            val s=getString(com.tb.library_base.R.string.点击_获取验证码_后将会给xxxxxx发送)
            val account=SharedHelper.getInstance().account
            it.setText(s.replace("xxxxxx",account));
        }


        send_text=findViewById<TextView>(R.id.send_text)


        code_clear=findViewById<ImageView>(R.id.code_clear)
        psd_clear=findViewById<ImageView>(R.id.psd_clear)
        bottomBtn=findViewById<Button>( R.id.bottom_btn)


        code_clear?.setOnClickListener(this)
        psd_clear?.setOnClickListener(this)
        // Replaces the toast listener set on the same button above, so save clicks go to onClick.
        bottomBtn?.setOnClickListener(this)
        send_text?.setOnClickListener(this)

        code_edittext=findViewById(R.id.code_edittext)
        EditTextUtil.setEditTextInhibitInputSpeBlank(code_edittext)
        code_edittext?.let {
            // The six-character limit matches the exact-length check in bottomBtnEnable.
            it.inputType= InputType.TYPE_CLASS_NUMBER
            val filter= InputFilter.LengthFilter(6)
            it.filters= arrayOf(filter)
            it.addTextChangedListener (this)
        }
        code_edittext!!.setOnFocusChangeListener(this)


        psd_edit_text=findViewById<EditText>(R.id.psd_edittext)

        psd_edit_text?.addTextChangedListener(this)
        psd_edit_text!!.setOnFocusChangeListener (this)
        psd_edit_text?.let {
            // Together with the minimum of 8 in bottomBtnEnable, a password that can be saved is 8
            // to 20 characters long.
            val filter= InputFilter.LengthFilter(20)
            it.filters= arrayOf( filter)
        }
        EditTextUtil.setEditTextInhibitInputSpeBlank(psd_edit_text)

        // This transformation shows the password as plain text rather than masking it.
        psd_edit_text?.transformationMethod = HideReturnsTransformationMethod.getInstance()

        // width of a single character, used to size the send button to its text
        val paint=Paint()
        paint.textSize= CommonUtil.sp2pxf(this, 14f)
        singleTextWidth= paint.measureText("A").toInt()
        // Sets the starting state of both buttons and the clear icons before anything is typed.
        setSendBtnEnanle()
        bottomBtnEnable()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Both edit texts share this watcher, so any edit re-checks every control.
     */
    override fun afterTextChanged(s: Editable?) {
        setSendBtnEnanle()
        bottomBtnEnable()
    }


    /**
     * The save button is enabled only when the code has exactly 6 characters and the password has
     * at least 8. For example, a code "123456" with password "abc1234" (7 characters) stays
     * disabled.
     */
    fun bottomBtnEnable(){

        if (code_edittext?.text.toString().length==6){
            if (psd_edit_text?.text.toString().length>=8){
                enableBottomBtn()
            }else{
                disEnableBottomBtn()
            }
        }else{
            disEnableBottomBtn()
        }

        val code_edittext_hasfocus: Boolean? = code_edittext?.isFocused
        // A clear icon appears only for a non-empty field whose focus is not false, so switching
        // fields hides the other field's icon.
        if (code_edittext?.text.toString().length!=0 &&  code_edittext_hasfocus!=false ) {
            code_clear?.visibility=View.VISIBLE
        }else{
            code_clear?.visibility=View.INVISIBLE
        }

        val psd_edit_text_hasfocus: Boolean? = psd_edit_text?.isFocused
        if (psd_edit_text?.text.toString().length!=0 && psd_edit_text_hasfocus!=false){
            psd_clear?.visibility=View.VISIBLE
        }else{
            psd_clear?.visibility=View.INVISIBLE
        }

    }


    fun disEnableBottomBtn(){
        bottomBtn!!.background = getDrawable(com.tb.library_base.R.drawable.login_dis_btn);
        bottomBtn!!.setEnabled(false)
    }

    fun enableBottomBtn(){
        bottomBtn!!.background = getDrawable(com.tb.library_base.R.drawable.login_btn);
        bottomBtn!!.setEnabled(true)
    }

    fun  disableSend(){
        send_text!!.setTextColor(Color.parseColor("#FF999999"))
    }

    fun  enableSend(){
        send_text!!.setTextColor(getResources().getColor(com.tb.library_base.R.color.common_color));
    }


    /**
     * Sizes the send control to the longer of its text width and 100dp. For example, 8 characters
     * at 20px each give 160px, which is used if that exceeds 100dp in pixels. It is then enabled
     * only while time is exactly 60.
     */
    fun setSendBtnEnanle(){

        val w= singleTextWidth* send_text!!.getText().length
        val minWidth=CommonUtil.dip2px(this,100f)
        val params = send_text!!.getLayoutParams();
        params.width= Math.max(w,minWidth)
        send_text!!.setLayoutParams(params);

        if (time<60){
            disableSend()
            send_text!!.setEnabled(false)
        }else if((time==60)){
            enableSend()
            send_text!!.setEnabled(true)
        }
    }

    /**
     * Schedules a tick with no delay, then one every 1000 ms. Each tick posts to the UI thread
     * because the TimerTask runs on the timer's background thread.
     */
    fun startTimer(){


       if (timer==null){
           timer= Timer()
           timer!!.schedule(object :TimerTask(){
               override fun run() {
                   runOnUiThread {
                       // The first tick drops time from 60 to 59 and disables sending. After 60
                       // ticks time reaches 0, and the next tick restores the label, resets time
                       // to 60, re-enables sending and cancels the timer.
                       if (time>0){
                           time--
                           send_text!!.setText(getString(com.tb.library_base.R.string.重新获取)+"("+time+"s)");
                           setSendBtnEnanle()
                       }else{
                           send_text!!.setText(getString(com.tb.library_base.R.string.获取验证码));
                           time=60
                           setSendBtnEnanle()
                           stopTimer()
                       }
                   }
               }

           },0,1000)
       }

    }

    /**
     * Cancels the timer and clears the reference so a later startTimer can create a new one.
     */
    fun stopTimer(){
        if (timer!=null){
            timer!!.cancel();
            timer=null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they no longer post UI updates after the activity is destroyed.
        stopTimer()
    }





    /**
     * Each branch compares the clicked view's id, so one handler serves all four registered views.
     */
    override fun onClick(view: View?) {

        if (view?.id==R.id.send_text)
            requestCode()

        if (view?.id==R.id.bottom_btn)
            modify()

        if (view?.id==R.id.code_clear)
            code_edittext?.setText(null)

        if (view?.id==R.id.psd_clear)
            psd_edit_text?.setText(null)

    }


    /**
     * Shows the progress alert, then asks for a code by email when the stored account contains
     * "@", or by phone otherwise. The countdown starts only when the response reports success.
     */
    fun requestCode(){
        showAlert()
        val account =   SharedHelper.getInstance().account
        if (account.contains("@")){
            HttpManager().getEmailCodeRequest(SharedHelper.getInstance().account, HttpResponseBean::class.java,

                object :HttpManager.CommonCallBack<HttpResponseBean?>{
                    override fun onResponse(bean: HttpResponseBean?) {
                        if (bean!=null){
                            runOnUiThread{
                                dismissAlert()
                                // A response with success false only dismisses the alert, leaving
                                // the send control enabled for a retry.
                                if (bean.success){
                                    startTimer()
                                    ToastUtil.showToast(getString(com.tb.library_base.R.string.发送成功))
                                }
                            }
                        }

                    }

                    override fun onFailure() {
                        runOnUiThread{
                            dismissAlert()
                        }
                    }

                })

        }else{
            HttpManager().getPhoneCodeRequest(SharedHelper.getInstance().account,HttpResponseBean::class.java,

                object :HttpManager.CommonCallBack<HttpResponseBean?>{
                    override fun onResponse(bean: HttpResponseBean?) {
                        if (bean!=null){
                            runOnUiThread{
                                dismissAlert()
                                if (bean.success){
                                    startTimer()
                                    ToastUtil.showToast(getString(com.tb.library_base.R.string.发送成功))
                                }
                            }
                        }

                    }

                    override fun onFailure() {
                        runOnUiThread{
                            dismissAlert()
                        }
                    }

                })

        }
    }



    /**
     * Shared by both edit texts so the clear icons follow focus as well as text.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        bottomBtnEnable()

    }

    /**
     * Checks the password's character classes before any request is made. For example, "abc12345"
     * has letters and digits and goes ahead, while "abcdefgh" has letters only and shows the
     * format toast.
     */
    private fun modify() {

      val psd =   psd_edit_text?.text.toString()
      val hasDigit= CommonUtil.containsDigit(psd)
      val hasLetter=CommonUtil.containsLatter(psd)
      val hasSymbol=CommonUtil.containsSymbol(psd)
        // the password must combine at least two of: digits, letters, symbols
        if (hasDigit&&hasLetter||hasDigit&&hasSymbol||hasLetter&&hasSymbol){
            showAlert()
            val manager = HttpManager()
            val account =   SharedHelper.getInstance().account
            // Sends the account, the typed code and an MD5 of the password, never the plain
            // password.
            manager.findPsdloginAndRegist(
                account,code_edittext!!.text.toString(),CommonUtil.getMD5Str(psd),HttpResponseBean::class.java,
                object :HttpManager.CommonCallBack<HttpResponseBean?>{
                    override fun onResponse(bean: HttpResponseBean?) {

                        runOnUiThread {
                            if (bean!=null){
                                if (bean.success){
                                    // On success, bean.data holds JSON that is parsed into the uid
                                    // and authCode that the next step needs.
                                    val responseBean= Gson().fromJson(bean.data,
                                        LoginRegistResponseBean::class.java)
                                    getAccessToken(responseBean)


                                }

                            }
                        }
                    }

                    override fun onFailure() {
                        runOnUiThread {
                            dismissAlert()
                        }
                    }

                })
        }else{
            ToastUtil.showToast(getString(com.tb.library_base.R.string.密码格式有误_请重新设置))
        }
    }

    /**
     * Stores the uid before exchanging the authCode. On success it moves on to aliLogin with the
     * same authCode, and on failure it only dismisses the alert.
     */
    fun getAccessToken(responseBean: LoginRegistResponseBean){
        SharedHelper.getInstance().setUid(responseBean.uid)
        val manager = HttpManager()
        manager.getAccessToken(responseBean.authCode, null,
            object :HttpCallBack{
                override fun onResponse(bean: HttpResponseBean) {
                    aliLogin(responseBean.authCode)
                }

                override fun onFailure() {
                    runOnUiThread{
                        dismissAlert()
                    }
                }


            })


    }

    /**
     * Leaves the screen once sign-in succeeds. When Constants.isTestUrl is set, it skips the SDK
     * sign-in and finishes at once.
     */
    fun aliLogin(authCode: String?){

        val mlistener = object : ILoginCallback {
            override fun onLoginSuccess() {

                    finish()

            }

            override fun onLoginFailed(code: Int, s: String) {

                s.let { "onLoginFailed: $it---"+code }
                // The failure callback posts to the UI thread before it dismisses the alert and
                // shows the code and message.
                runOnUiThread {
                    dismissAlert()
                    ToastUtil.showToast(code.toString()+"---"+s)
                }
            }

        }
        if (Constants.isTestUrl){
            finish()
        }else{
            LoginBusiness.authCodeLogin(authCode,mlistener)
        }


    }




}
