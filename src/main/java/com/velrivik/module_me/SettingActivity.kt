/*
 * Builds the settings menu, with rows that open the account, permission and about screens and the
 * agreement and privacy web pages, plus logout and account-clearing actions. Logout first asks for
 * confirmation through a CommonAlert. It then branches on SharedHelper's visitLoginType: a visitor
 * session is torn down locally at once, while a normal session calls the server logout through
 * HttpManager. Every teardown that succeeds disconnects the current BLE device, posts
 * Constants.FinishHome on EventBus, calls ActivityManager.finishAll and routes to "/login/code".
 * showAlert is called when logout starts, and each finished path calls dismissAlert.
 */
package com.velrivik.module_me

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.BaseResponeBean
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.CommonAlert

import org.greenrobot.eventbus.EventBus

@Route(path = "/me/setting")
class SettingActivity : BaseActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentLayout(R.layout.activity_setting)
        // Registering here puts this screen among those that finishAll is called on in each
        // successful logout path below.
        ActivityManager.getInstance().addActivity(this)
        setTitle(getString(com.tb.library_base.R.string.设置))
        findViewById<RelativeLayout>(R.id.safe_rlt).setOnClickListener {
            if (SharedHelper.getInstance().visitLoginType) {
                ToastUtil.showToast(getString(com.tb.library_base.R.string.请先登录))
            } else {
                toActvity(SafeAccountActivity::class.java)
            }
        }
        findViewById<RelativeLayout>(R.id.permisson_rlt).setOnClickListener {
            toActvity(PermissionActivity::class.java)
        }
        // The same "/login/webview" route serves both documents, differing only in the title and
        // the URL taken from CommonUtil.
        findViewById<RelativeLayout>(R.id.agreement_rlt).setOnClickListener {//用户服务协议
            ARouter.getInstance()
                .build("/login/webview")
                .withString("title", getString(com.tb.library_base.R.string.用户协议))
                .withString("url", CommonUtil.useAgreementUrl())
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.privacy_rlt).setOnClickListener {//隐私政策
            ARouter.getInstance()
                .build("/login/webview")
                .withString("title", getString(com.tb.library_base.R.string.隐私政策))
                .withString("url", CommonUtil.privacyPolicyUrl())
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.about_rlt).setOnClickListener {
            toActvity(AboutActivity::class.java)
        }
        findViewById<TextView>(R.id.logout_btn).setOnClickListener {
            //点击退出登录
            CommonAlert().builder(this)
                .setText(
                    getString(com.tb.library_base.R.string.确定要退出登录吗),
                    getString(com.tb.library_base.R.string.取消),
                    getString(com.tb.library_base.R.string.确定)
                )
                .setCallBack {
                    // showAlert is raised before branching so that every path below, local or
                    // network, has an alert to dismiss when it finishes.
                    showAlert()
                    if (SharedHelper.getInstance().visitLoginType) {
                        //游客模式
                        dismissAlert()
                        BleTool.getInstance().disConnectCurrent()
                        MyLog.http("跳转至登录页面")
                        // Only the visitor path clears the stored account here. The normal path
                        // below leaves the account to the server logout and LoginBusiness.
                        SharedHelper.getInstance().account = null
                        EventBus.getDefault().post(Constants.FinishHome)
                        ActivityManager.getInstance().finishAll()
                        aliARouter("/login/code")
                    } else {
                        //正常退出登录
                        HttpManager().logOut(BaseResponeBean::class.java, object :
                            HttpManager.CommonCallBack<BaseResponeBean> {
                            // This callback is not assumed to run on the main thread, so the UI
                            // work below is posted with runOnUiThread. A null bean or a false
                            // success flag goes no further.
                            override fun onResponse(bean: BaseResponeBean?) {
                                MyLog.http("回调成功${bean?.success}")
                                bean?.apply {
                                    if (this.success) {
                                        MyLog.http("退出成功")
                                        // With Constants.isTestUrl set, the server logout alone is
                                        // enough and the local teardown runs at once. Otherwise
                                        // LoginBusiness must also log out before the teardown.
                                        if (Constants.isTestUrl) {
                                            //测试环境
                                            runOnUiThread {
                                                dismissAlert()
                                                BleTool.getInstance().disConnectCurrent()
                                                MyLog.http("跳转至登录页面")
                                                EventBus.getDefault()
                                                    .post(Constants.FinishHome)
                                                ActivityManager.getInstance().finishAll()
                                                aliARouter("/login/code")
                                            }
                                        } else {
                                            //正式环境通过LoginBusiness退出
                                            LoginBusiness.logout(object : ILogoutCallback {
                                                // Here only dismissAlert is posted to the UI thread;
                                                // the BLE disconnect, the event, finishAll and the
                                                // routing run on the callback's own thread.
                                                override fun onLogoutSuccess() {
                                                    runOnUiThread {
                                                        dismissAlert()
                                                    }
                                                    BleTool.getInstance().disConnectCurrent()
                                                    EventBus.getDefault()
                                                        .post(Constants.FinishHome)
                                                    ActivityManager.getInstance().finishAll()
                                                    aliARouter("/login/code")
                                                }

                                                // On failure the session stays, so this screen stays
                                                // open and only the message from LoginBusiness is
                                                // toasted.
                                                override fun onLogoutFailed(
                                                    code: Int,
                                                    message: String?
                                                ) {
                                                    runOnUiThread {
                                                        dismissAlert()
                                                        ToastUtil.showToast(message)
                                                    }
                                                }
                                            })
                                        }
                                    }
                                }
                            }

                            // A failed HTTP call only dismisses the alert, leaving the user logged
                            // in on this screen.
                            override fun onFailure() {
                                runOnUiThread {
                                    dismissAlert()
                                }
                            }
                        })
                    }
                }
                .show()
        }
        // For a visitor login the clear-account entry is hidden and gets no click listener.
        // INVISIBLE keeps its space in the layout.
        if (SharedHelper.getInstance().visitLoginType) {
            findViewById<TextView>(R.id.clear_text).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.clear_text).setOnClickListener {
                aliARouter("/login/clearaccount")
            }
        }
    }
}
