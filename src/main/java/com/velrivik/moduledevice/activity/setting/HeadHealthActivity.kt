/*
 * Shows a health screen for the head described by DataTool: a head-type label, a send count over a
 * fixed total, a percentage, and one of two panels chosen by the alarm value. onCreate reads
 * DataTool once, fills the views, then registers with EventBus. onGetMessage refreshes the
 * percentage or the panels when matching Constants events arrive, and closes the screen on
 * Bluetooth disconnect or when headType becomes 2. Registration is undone in onDestroy.
 */
package com.velrivik.moduledevice.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.DataTool
import com.velrivik.moduledevice.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HeadHealthActivity : BaseActivity() {

    var head_text: TextView? = null
    var health_text: TextView? = null
    var times_text: TextView? = null
    var has_llt: LinearLayout? = null
    var no_rlt: RelativeLayout? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_head_health)
        setTitle(getString(com.tb.library_base.R.string.健康度))

        head_text = findViewById(R.id.head_text)
        health_text = findViewById(R.id.health_text)

        head_text?.text = DataTool.instance().getHeadTypeString(this) + getString(com.tb.library_base.R.string.健康度)

        times_text = findViewById(R.id.times_text)
        // Shown as allSendTimesSum over the literal 10100, e.g. 250/10100; no event handler below
        // updates it, so it stays as read at creation.
        times_text?.text = "" + DataTool.instance().allSendTimesSum + "/" + "10100"
        has_llt = findViewById(R.id.has_llt)
        no_rlt = findViewById(R.id.no_rlt)

        var persent = DataTool.instance().persent
        health_text?.text = "" + persent + "%"


        // Runs before EventBus registration, so the panels match the alarm value held at creation
        // even if no DeviceAlarm event arrives.
        this.reloadHasProbe()


        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun reloadHasProbe() {
        // Any alarm value other than 0x12 shows has_llt; only 0x12 shows no_rlt. INVISIBLE keeps
        // the hidden panel's space in the layout.
        if (DataTool.instance().alarm != 0x12) {
            no_rlt?.visibility = View.INVISIBLE

            has_llt?.visibility = View.VISIBLE
        } else {
            no_rlt?.visibility = View.VISIBLE

            has_llt?.visibility = View.INVISIBLE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    override fun onGetMessage(msg: Any) {

        // Messages are matched by equality against Constants values; BleConnectSuccess is accepted
        // but does nothing, and unknown messages are ignored.
        if (msg == Constants.BleConnectSuccess) {

        } else if (msg == Constants.BleConnectFailure) {
            ToastUtil.showToast(getString(com.tb.library_base.R.string.蓝牙断开))
            ActivityManager.getInstance().finishCurrent(this)
        } else if (msg == Constants.DeviceAlarm) {

            this.reloadHasProbe()
        } else if (msg == Constants.Persent) {
            var persent = DataTool.instance().persent
            health_text?.text = "" + persent + "%"
        } else if (msg == Constants.HeadType) {//头型变化
            // Any other head type keeps the screen open; this branch closes with finish() rather
            // than through ActivityManager.
            if (DataTool.instance().headType == 2) {
                finish()
            }
        }
    }


}
