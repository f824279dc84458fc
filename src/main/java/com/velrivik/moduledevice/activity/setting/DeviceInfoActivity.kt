/*
 * Shows the connected device's details on a settings screen and lets the user copy them or rename
 * the device. Values come from the shared Constants.httpDevice record and the DataTool singleton.
 * Any value still missing is requested over BLE in a chain: head SN, then MCU version, then device
 * SN. Each reply reaches onGetMessage, which fills the matching view and sends the next request. A
 * rename goes through HttpManager and, on success, updates the shared record and posts
 * ModifyNameSuccess on EventBus.
 */
package com.velrivik.moduledevice.activity.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.EditNameResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.StringUtils
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.EnterAlertView

import org.greenrobot.eventbus.EventBus

/**
 * @Description: 设备信息
 */
class DeviceInfoActivity : BaseActivity() {

    /**
     * Views without the 1 suffix hold values and views with it hold captions; the copy handler
     * pairs each caption with its value as "caption: value".
     */
    var name_text: TextView? = null
    var version_text: TextView? = null
    var ble_name_text: TextView? = null
    var blemac_text: TextView? = null
    var sn_text: TextView? = null
    var hard_version_text1: TextView? = null
    var touSn_text: TextView? = null
    var name_text1: TextView? = null
    var version_text1: TextView? = null
    var ble_name_text1: TextView? = null
    var blemac_text1: TextView? = null
    var sn_text1: TextView? = null
    var asn_text1: TextView? = null
    var hard_version_text: TextView? = null
    var alertView: EnterAlertView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_device_info)
        name_text = findViewById(com.velrivik.moduledevice.R.id.name_text)
        version_text = findViewById(com.velrivik.moduledevice.R.id.version_text)
        ble_name_text = findViewById(com.velrivik.moduledevice.R.id.ble_name_text)
        blemac_text = findViewById(com.velrivik.moduledevice.R.id.blemac_text)
        sn_text = findViewById(com.velrivik.moduledevice.R.id.sn_text)
        hard_version_text1 = findViewById(com.velrivik.moduledevice.R.id.hard_version_text1)
        // This value view is bound to the asn_text id, and asn_text1 is its caption.
        touSn_text = findViewById(com.velrivik.moduledevice.R.id.asn_text)
        name_text1 = findViewById(com.velrivik.moduledevice.R.id.name_text1)
        version_text1 = findViewById(com.velrivik.moduledevice.R.id.version_text1)
        ble_name_text1 = findViewById(com.velrivik.moduledevice.R.id.ble_name_text1)
        blemac_text1 = findViewById(com.velrivik.moduledevice.R.id.blemac_text1)
        sn_text1 = findViewById(com.velrivik.moduledevice.R.id.sn_text1)
        asn_text1 = findViewById(com.velrivik.moduledevice.R.id.asn_text1)
        hard_version_text = findViewById(com.velrivik.moduledevice.R.id.hard_version_text)

        setTitle(getString(R.string.设备信息))


        name_text?.text = Constants.httpDevice.macName
        val ble  = if(Constants.httpDevice != null){
            Constants.httpDevice.bluetoothName
        }else ""
        ble_name_text?.text = ble
        blemac_text?.text = CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth)
        version_text?.text = DataTool.instance().deviceVersion


        sn_text?.text = DataTool.instance().deviceSn
        // The caption is the head type string plus " SN", and it is rebuilt when the DeviceSN
        // reply arrives.
        asn_text1?.text = DataTool.instance().getHeadTypeString(this) +" SN"
        touSn_text?.text = DataTool.instance().touSn

        hard_version_text?.text = DataTool.instance().hardwareVersion

        //复制设备信息到剪贴板
        findViewById<RelativeLayout>(com.velrivik.moduledevice.R.id.copy_rlt).setOnClickListener {
            // Copying is allowed only when the device SN view is non-empty, so nothing is copied
            // before that reply has filled it. Otherwise a "no device info" toast is shown.
            if (sn_text?.text.toString().isNotEmpty()) {
                ToastUtil.showToast(getString(R.string.已复制))
                // The result is seven lines, each ending in '\n', in the order name, version,
                // hardware version, SN, Bluetooth name, MAC, head SN, for example "Name:
                // X\nVersion: 1.2\n...".
                val message: String =
                    name_text1?.text.toString() + ": " + name_text?.text.toString() + '\n' +
                            version_text1?.text.toString() + ": " + version_text?.text.toString() + '\n' +
                            hard_version_text1?.text.toString() + ": " + hard_version_text?.text.toString() + '\n' +
                            sn_text1?.text.toString() + ": " + sn_text?.text.toString() + '\n' +
                            ble_name_text1?.text.toString() + ": " + ble_name_text?.text.toString() + '\n' +
                            blemac_text1?.text.toString() + ": " + blemac_text?.text.toString() + '\n' +
                            asn_text1?.text.toString() + ": " + touSn_text?.text.toString() + '\n'
                val cmb =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("label", message))
            } else {
                ToastUtil.showToast(getString(R.string.无设备信息))
            }
        }

        findViewById<ImageView>(com.velrivik.moduledevice.R.id.edit_img).setOnClickListener {
            // Each tap builds a new dialog, prefilled with the name currently shown.
            alertView = EnterAlertView().builder(this)
            alertView!!.setHintText(getString(R.string.请输入设备名称))
            alertView!!.setNameType(1)
            alertView!!.setNumberFliter(50)
            alertView!!.setEditText(name_text?.text.toString())
            alertView?.setEmptyType()
            // The callback receives the entered name and shows the alert before the request
            // starts; both HTTP callbacks dismiss it.
            alertView!!.setCallBack{str: String ->
                showAlert()
                HttpManager().modifyDeviceName(
                    str,
                    EditNameResponse::class.java,
                    object : HttpManager.CommonCallBack<EditNameResponse?> {
                        override fun onResponse(response: EditNameResponse?) {
                            // Both callbacks go through runOnUiThread before touching views or the
                            // alert.
                            runOnUiThread {
                                dismissAlert()
                                // A null or unsuccessful response only dismisses the alert, so the
                                // shown name stays as it was and no toast appears.
                                if (response != null && response.success) {
                                    name_text?.text = str
                                    ToastUtil.showToast(getString(R.string.修改成功))
                                    // Writing the name back to the shared device record and
                                    // posting ModifyNameSuccess lets other subscribers see the new
                                    // name.
                                    Constants.httpDevice.macName = str
                                    EventBus.getDefault().post(Constants.ModifyNameSuccess)
                                }
                            }
                        }

                        override fun onFailure() {
                            runOnUiThread {
                                dismissAlert()
                            }
                        }
                    })
            }
            alertView!!.show()
        }
        // Only the first empty value in the order head SN, MCU version, device SN is requested
        // here. The handlers then continue the chain: if touSn is empty, the HeadSN reply triggers
        // the MCU version request, and that reply triggers the device SN request.
        if(StringUtils.isEmpty(DataTool.instance().touSn) ){
            BleTool.getInstance().sendHeadSN()
        }else if(StringUtils.isEmpty(DataTool.instance().deviceVersion) ){
            BleTool.getInstance().sendMcuVersion()
        }else if(StringUtils.isEmpty(DataTool.instance().deviceSn) ){
            BleTool.getInstance().sendDeviceSN()
        }
        // The guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is paired with the registration in onCreate so the destroyed activity stops
        // receiving events.
        EventBus.getDefault().unregister(this)
    }

    override fun onGetMessage(order: Any) {
        super.onGetMessage(order)
        // Shows the head SN and moves the chain on to the MCU version.
        if (order == Constants.HeadSN) {
            BleTool.getInstance().sendMcuVersion()
            touSn_text?.setText(DataTool.instance().touSn)
        } else if (order == Constants.BleConnectFailure) {
            ToastUtil.showToast(getString(R.string.蓝牙断开))
            ActivityManager.getInstance().finishCurrent(this)
        } else if (order == Constants.MCUVersion) {
            // Shows the MCU version and moves the chain on to the device SN, the last step.
            version_text?.setText(DataTool.instance().deviceVersion)
            BleTool.getInstance().sendDeviceSN()
        } else if (order == Constants.DeviceSN) {
            sn_text?.setText(DataTool.instance().deviceSn)
            asn_text1?.text = DataTool.instance().getHeadTypeString(this) +" SN"
        }else if(order == Constants.HeadType){
            // A head type of 2 closes this screen.
            if(DataTool.instance().headType == 2){
                finish()
            }
        }
    }
}
