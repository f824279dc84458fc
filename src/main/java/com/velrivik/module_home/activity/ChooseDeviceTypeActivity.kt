/*
 * Shows the device type choice. Tapping the AI row opens the device search route only when
 * checkAllBlePermission confirms that Bluetooth and GPS are on and that both permissions are held.
 */
package com.velrivik.module_home.activity

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.ToastUtil

class ChooseDeviceTypeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_device_type_choose)
        setTitle(getString(R.string.添加设备))
        window.setStatusBarColor(resources.getColor(R.color.white))
        ActivityManager.getInstance().addActivity(this)
        findViewById<RelativeLayout>(R.id.ai_rlr).setOnClickListener{
            if (checkAllBlePermission()) {
                aliARouter("/aidevice/search")
            }
        }
        findViewById<TextView>(R.id.text).setText("美容仪")
    }

    /**
     * Checks in order: Bluetooth and GPS switched on, then the Bluetooth permission, then the
     * location permission. The first missing permission is requested and false is returned, so the
     * user must tap again after granting it. If Bluetooth or GPS is off, it returns false with no
     * request or message from here.
     */
    private fun checkAllBlePermission(): Boolean {
        if (CommonUtil.checkBleIsOpen(this) && CommonUtil.checkGPSIsOpen(this)) {
            if (CommonUtil.checkBLEPermission(applicationContext)) {
                if (CommonUtil.checkLocationPermission(applicationContext)){
                    return true
                }else{
                    MyLog.other("no location permission")
                    CommonUtil.requestLocationPermission(this)
                }
            }else {
                MyLog.other("no ble permission")
                ToastUtil.showToast("未打开访问附近设备的权限")
                CommonUtil.requestBLEPermission(this)
            }
        }
        return false
    }
}
