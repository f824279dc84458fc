/*
 * Lets the user switch the device's screen light on or off over Bluetooth and keeps the toggle in
 * sync with what the device reports. A click sends the command and shows an alert, and EventBus
 * messages then resync the toggle from DataTool. The screen closes when the connection drops or
 * the head type becomes 2.
 */
package com.velrivik.moduledevice.activity.setting

import android.os.Bundle
import android.widget.ToggleButton
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScreenSettingActivity : BaseActivity() {

    var tg_btn : ToggleButton?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_screen_setting)
        setTitle(getString(R.string.屏幕设置))
        val color = resources.getColor(R.color.white)
        window.statusBarColor = color
        tg_btn =findViewById(com.velrivik.moduledevice.R.id.tg_btn)
        // The stored screenLight value counts as on only when it equals 1.
        tg_btn?.isChecked=DataTool.instance().screenLight == 1
        // The check prevents a second registration, and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        tg_btn?.setOnClickListener {
            // on failure, revert the switch
            showAlert {
                ToastUtil.showToast(getString(R.string.设置失败))
                tg_btn?.isChecked = tg_btn?.isChecked == false
            }
            // A ToggleButton flips its checked state before the click listener runs, so this sends
            // the newly chosen state.
            if (tg_btn?.isChecked == true) BleTool.getInstance().sendScreenLight(true)
            else BleTool.getInstance().sendScreenLight(false)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(any: Any) {
        if (any == Constants.BleConnectFailure){
            // 蓝牙设备断开 退出
            ToastUtil.showToast(getString(R.string.蓝牙断开))
            ActivityManager.getInstance().finishCurrent(this)
        } else if (any == Constants.ScreenLight){//设备数据返回
            dismissAlert()
            // The toggle is reset from the device's reported value, not from the local click.
            tg_btn?.isChecked = DataTool.instance().screenLight == 1
        } else if (any == Constants.HeadType){
            if (DataTool.instance().headType == 2){
                finish()
            }
        }
    }
}
