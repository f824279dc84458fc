/*
 * Handles the SDK logout after an account write-off. On success it disconnects the BLE device,
 * finishes the activity, resets login state, posts FinishHome and opens code login. On failure it
 * shows the SDK's error.
 */
package com.velrivik.module_login

import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool

import org.greenrobot.eventbus.EventBus

internal class ClearAccountLogoutCallback(val activity: ClearAccountActivity) : ILogoutCallback {
    override fun onLogoutSuccess() {
        BleTool.getInstance().disConnectCurrent()
        activity.finish()
        // Reset before posting FinishHome, so whoever handles that event already finds userBean null.
        Constants.userBean = null
        Constants.isHomeToProfile = true
        EventBus.getDefault().post(Constants.FinishHome)
        activity.aliARouter("/login/code")
    }

    override fun onLogoutFailed(code: Int, error: String?) {
        activity.runOnUiThread {
            ToastUtil.showToast(error)
        }
    }

}
