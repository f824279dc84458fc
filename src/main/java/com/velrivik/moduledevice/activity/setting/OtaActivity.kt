/*
 * Firmware upgrade screen that compares the device's firmware version, held in DataTool, with the
 * version returned by HttpManager, and shows a second row when they differ. onStart calls
 * newOtaRequest(false), which reuses Constants.otaInfo if cached, otherwise greys out the UI,
 * starts a rotating loading icon and queries. reloadInfo stores the server version and either asks
 * the device for its version through BleTool or calls reloadVersion directly; an MCUVersion event
 * also runs reloadVersion. OTASuccess sets isSuccess, which stops further checks. Two seconds
 * after any server answer, checkComplatedUi stops the spinner and re-enables the button.
 */
package com.velrivik.moduledevice.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.OtaInfoResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/otapage")
class OtaActivity : BaseActivity() {
    var current_rlt: RelativeLayout? = null
    var new_rlt: RelativeLayout? = null
    var current_version_text: TextView? = null
    var new_version_text: TextView? = null
    var left_text1: TextView? = null
    var left_text2: TextView? = null
    var arrow_img: ImageView? = null
    var arrow_img2: ImageView? = null

    var bottom_layout: RelativeLayout? = null
    var bottom_text: TextView? = null
    var loading_img: ImageView? = null
    /**
     * Holds the prefixed text shown in the current row; reloadVersion compares it as an exact
     * string with httpVersion.
     */
    var deviceVersion: String? = null
    var httpVersion: String? = null
    /**
     * Set only by the OTASuccess event and never reset here; while true, newOtaRequest returns at
     * once.
     */
    var isSuccess: Boolean = false
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_ota)
        current_rlt = findViewById(com.velrivik.moduledevice.R.id.current_rlt)
        new_rlt = findViewById(com.velrivik.moduledevice.R.id.new_rlt)
        current_version_text = findViewById(com.velrivik.moduledevice.R.id.current_version_text)
        new_version_text = findViewById(com.velrivik.moduledevice.R.id.new_version_text)
        left_text1 = findViewById(com.velrivik.moduledevice.R.id.left_text1)
        left_text2 = findViewById(com.velrivik.moduledevice.R.id.left_text2)
        arrow_img = findViewById(com.velrivik.moduledevice.R.id.arrow_img)
        arrow_img2 = findViewById(com.velrivik.moduledevice.R.id.arrow_img2)
        // Both rows open the same detail route and differ only in the isCurrent extra.
        current_rlt?.setOnClickListener {
            ARouter.getInstance().build("/device/otadetail")
                    .withBoolean("isCurrent", true)
                    .navigation()
        }
        new_rlt?.setOnClickListener {
            ARouter.getInstance().build("/device/otadetail")
                    .withBoolean("isCurrent", false)
                    .navigation()
        }

        bottom_layout = findViewById(com.velrivik.moduledevice.R.id.bottom_layout)
        bottom_text = findViewById(com.velrivik.moduledevice.R.id.bottom_text)
        loading_img = findViewById(com.velrivik.moduledevice.R.id.loading_img)

        // The button forces a server query, bypassing the cached Constants.otaInfo.
        bottom_layout?.setOnClickListener {
            newOtaRequest(true)
        }

        setTitle(getString(R.string.固件升级))

        ActivityManager.getInstance().addActivity(this)


        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {

        if (`object` == Constants.BleConnectSuccess) {

        } else if (`object` == Constants.BleConnectFailure) {// 断开
            ToastUtil.showToast(getString(R.string.蓝牙断开))
            ActivityManager.getInstance().finishCurrent(this)
        } else if (`object` == Constants.MCUVersion) {
            this.reloadVersion()
        } else if (`object` == Constants.OTASuccess) {//升级成功
            isSuccess = true
            // After an upgrade the new row is hidden and the current row takes the single-row
            // background without comparing against httpVersion.
            deviceVersion = "v" + DataTool.instance().getDeviceVersion()
            current_version_text?.text = deviceVersion

            this.new_rlt?.visibility = View.GONE
            this.current_rlt?.setBackgroundResource(R.drawable.clickbg)
        }

    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, so returning from the detail page
        // reuses the cached info instead of querying again.
        this.newOtaRequest(false)

        // This checks hardwareVersion, while reloadInfo checks deviceVersion before asking the
        // device.
        if (DataTool.instance().hardwareVersion == null) {
            BleTool.getInstance().sendMcuVersion()
        }

    }

    /**
     * With forceRequest false, a cached Constants.otaInfo is reused and no request is sent. The
     * button passes true so it always queries. After a successful upgrade nothing runs, so the
     * new-version row stays hidden.
     */
    fun newOtaRequest(forceRequest: Boolean) {
        if (isSuccess) {
            return
        }
        if (!forceRequest) {
            var cachedInfo = Constants.otaInfo
            if (cachedInfo != null) {
                this.reloadInfo(cachedInfo)
                return
            }
        }
        checkingUi()
        val client = HttpManager()
        client.getOtaInfoFromDevice(OtaInfoResponse::class.java, object : HttpManager.CommonCallBack<OtaInfoResponse?> {

            override fun onResponse(bean: OtaInfoResponse?) {//成功
                // The bean is cached even when null or without data. A cached bean with null data
                // later gives httpVersion null, so reloadVersion shows no new row.
                Constants.otaInfo = bean
                // The callback may run off the main thread, so view updates are posted.
                // checkComplatedUi is posted with a 2000 ms delay, keeping the spinner visible for
                // two seconds after the answer.
                runOnUiThread {
                    if (bean != null && bean.data != null) {
                        reloadInfo(bean)
                    }
                }
                mainHandler.postDelayed({ checkComplatedUi() }, 2000)
            }

            override fun onFailure() {
                // On failure, cache and versions stay unchanged; only the checking state is
                // undone, after the same delay.
                mainHandler.postDelayed({ checkComplatedUi() }, 2000)
            }
        })
    }

    fun reloadInfo(bean: OtaInfoResponse) {

        httpVersion = bean.data?.otaCurrentVersion
        // Without a device version there is nothing to compare yet. The MCUVersion event handler
        // finishes the job by calling reloadVersion.
        if (DataTool.instance().deviceVersion == null) {
            BleTool.getInstance().sendMcuVersion() //获取设备版本，再刷新接口显示
        } else {
            reloadVersion()//已有数据，直接刷新
        }

    }

    fun reloadVersion() {
        deviceVersion = "V" + DataTool.instance().deviceVersion
        current_version_text?.text = deviceVersion

        // E.g. device "V1.2" against server "V1.3" shows the new row; equal strings or a null
        // httpVersion leave one row. The top-only background is used when two rows stack.
        if (httpVersion != null && !deviceVersion.equals(httpVersion)) {//有新版本
            this.current_rlt?.setBackgroundResource(R.drawable.clickbg_top)
            this.new_version_text?.text = httpVersion
            this.new_rlt?.visibility = View.VISIBLE
        } else {//没有新版本
            this.new_rlt?.visibility = View.GONE
            this.current_rlt?.setBackgroundResource(R.drawable.clickbg)
        }
    }

    fun checkingUi() {
        startRotateTimer()
        bottom_text?.text = getString(R.string.检测中)
        bottom_layout?.setBackgroundResource(R.drawable.login_dis_btn)
        // Disabling the button during a check prevents a second click from starting an overlapping
        // request.
        bottom_layout?.isEnabled = false

        left_text1?.alpha = 0.3f
        left_text2?.alpha = 0.3f
        arrow_img?.alpha = 0.3f
        arrow_img2?.alpha = 0.3f
        current_version_text?.alpha = 0.3f
        new_version_text?.alpha = 0.3f
    }

    fun checkComplatedUi() {
        stopRotateTimer()
        loading_img?.visibility = View.GONE
        bottom_text?.text = getString(R.string.检测更新)
        bottom_layout?.setBackgroundResource(R.drawable.login_btn)
        bottom_layout?.isEnabled = true
        left_text1?.alpha = 1f
        left_text2?.alpha = 1f
        arrow_img?.alpha = 1f
        arrow_img2?.alpha = 1f
        current_version_text?.alpha = 1f
        new_version_text?.alpha = 1f
    }


    /**
     * Each 100 ms tick adds 90 and wraps at 360, cycling 90, 180, 270, 0, so a full turn takes 400
     * ms.
     */
    private var degree = 0f//加载中动画旋转角度
    private var rotateTimer: Timer? = null
    fun startRotateTimer() {
        // The null check keeps a single timer. stopRotateTimer nulls the field because a cancelled
        // java.util.Timer cannot take new tasks, so the next start builds a fresh one.
        if (rotateTimer == null) {
            rotateTimer = Timer()
            rotateTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's own thread, so view changes are posted
                    // to the UI thread.
                    runOnUiThread(Runnable {
                        degree+=90
                        if (degree >= 360) {
                            degree=0f
                        }
                        // Each tick rotates the original drawable by the absolute angle, so the
                        // angle does not compound.
                        var bitmapDrawable = CommonUtil.rotateImage(resources.getDrawable(R.drawable.pic_button_loading), degree)
                        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight())
                        loading_img?.visibility = View.VISIBLE
                        loading_img?.setBackground(bitmapDrawable)
                    })
                }
            }, 0, 100)
        }
    }

    fun stopRotateTimer() {
        if (rotateTimer != null) {
            // Cancelling stops future ticks; nulling lets the next checkingUi call start a new
            // timer.
            rotateTimer!!.cancel()
            rotateTimer = null
        }
    }

}
