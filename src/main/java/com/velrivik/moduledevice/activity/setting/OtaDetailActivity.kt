/*
 * Runs a device firmware update screen in one of two modes. It either shows details of the
 * firmware already on the device, or it fetches the newest firmware info, downloads the package
 * and sends it to the device over Bluetooth. The bottom button's action depends on the status
 * field, which the UI-state methods and the OTA callback move forward. Progress, refusal, success
 * and failure reports arrive through otaCallBack, which is registered with BleTool only in
 * newest-version mode and cleared in onDestroy. Two Timers run here: one spins the loading image,
 * the other shows a failed update when progress reports stop.
 */
package com.velrivik.moduledevice.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.HistoryVersionInfo
import com.tb.library_base.bean.response.OtaInfoResponse
import com.tb.library_base.bean.response.SyncOtaResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.myInterface.OtaCallBack
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.StringUtils
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.ByteTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.CommonAlert

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/otadetail")
class OtaDetailActivity : BaseActivity() {

    var top_img: ImageView? = null
    var bottom_layout: RelativeLayout? = null
    var bottom_text: TextView? = null
    var status_text: TextView? = null
    var top_tip_rlt: RelativeLayout? =null
    var progress_bar: ProgressBar? = null
    var loading_img: ImageView? = null
    var version_text: TextView? = null
    var desc_text: TextView? = null
    var desc_rlt: RelativeLayout? = null
    var downAlert: CommonAlert? = null

    /**
     * When true, the screen starts the download as soon as it opens.
     */
    @JvmField
    @Autowired
    var isForceOta = false

    /**
     * When true, the screen shows the version history of the current firmware with no download
     * button; when false, it shows the newest version.
     */
    @JvmField
    @Autowired
    var isCurrent = false

    /**
     * When true, the download starts as soon as the newest info is shown. After a download it
     * sends sendLastOta with no dialog instead of sendStartOta.
     */
    @JvmField
    @Autowired
    var isAuto = false


    /**
     * Set by reloadNewUI and stays null until newest-version info has arrived, so a forced
     * download cannot start before then.
     */
    private var otaUrl: String? = null
    /**
     * Version from the OTA info. On success its first character is dropped before it is stored as
     * the device version, so "V1.2" is stored as "1.2".
     */
    private var newVersion: String? = null
    /**
     * Angle of the loading image. Each tick adds 90, giving 90, 180, 270 and then 0 again.
     */
    private var degree = 0f
    private var rotateTimer: Timer? = null
    private var progressTimer: Timer? = null
    /**
     * Number of progress-timer ticks since the last OTA report. Each progress, success and fail
     * callback resets it to 0.
     */
    private var progressTimeCount = 0
    /**
     * When Constants.otaBinType is nonzero, back also closes every activity registered with
     * ActivityManager, on top of the base back handling.
     */
    override fun backClick(view: View?) {
        super.backClick(view)
        if (Constants.otaBinType != 0){
            ActivityManager.getInstance().finishAll()
        }
    }


    /**
     * status:
     * 0 未下载（点击下载）
     * 1 下载完成（点击更新）
     * 2 更新完成（点击断开并退出）
     */
    private var status: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_ota_detail)
        ActivityManager.getInstance().addActivity(this)
        status_text = findViewById(com.velrivik.moduledevice.R.id.status_text)
        top_img = findViewById(com.velrivik.moduledevice.R.id.top_img)
        bottom_layout = findViewById(com.velrivik.moduledevice.R.id.bottom_layout)
        top_tip_rlt = findViewById(com.velrivik.moduledevice.R.id.top_tip_rlt)
        progress_bar = findViewById(com.velrivik.moduledevice.R.id.progress_bar)
        loading_img = findViewById(com.velrivik.moduledevice.R.id.loading_img)
        version_text = findViewById(com.velrivik.moduledevice.R.id.version_text)
        desc_text = findViewById(com.velrivik.moduledevice.R.id.desc_text)
        desc_rlt = findViewById(com.velrivik.moduledevice.R.id.desc_rlt)
        // One listener serves all states, and status selects the action for each tap.
        bottom_layout?.setOnClickListener {
            when (status) {
                0 -> {
                    // The dialog is built on the first tap and reused on later taps.
                    if (downAlert == null) {
                        downAlert = CommonAlert().builder(this@OtaDetailActivity)
                    }
                    downAlert?.setText(
                        getString(R.string.确定要下载并更新固件包吗),
                        getString(R.string.取消),
                        getString(R.string.确定)
                    )
                        ?.setCallBack {
                            // downloadingUi disables the button before the download begins, so
                            // taps during the download are ignored.
                            downloadingUi()
                            downloadOta()
                        }?.show()
                }
                1 -> {
                    // The package is already stored, so the dialog stays up while the device is
                    // asked to start. The progress or refuse callback dismisses it.
                    showAlert()
                    BleTool.getInstance().sendStartOta()
                }
                2 -> {
                    BleTool.getInstance().disConnectCurrent()
                    ActivityManager.getInstance().finishAll()
                }
            }
        }
        bottom_text = findViewById(com.velrivik.moduledevice.R.id.bottom_text)
        // Injection must run before isCurrent, isForceOta or isAuto are read. Until then all three
        // stay false.
        ARouter.getInstance().inject(this)
        if (isCurrent) {
            setTitle(getString(R.string.当前版本))
            showAlert()
            // Both versions get a "V" prefix before the request. The response handlers switch to
            // the UI thread before they touch views.
            HttpManager().getHistoryVersionInfo(
                "V" + DataTool.instance().deviceVersion, "V" +
                        DataTool.instance().hardwareVersion,
                HistoryVersionInfo::class.java,
                object : HttpManager.CommonCallBack<HistoryVersionInfo> {
                    override fun onResponse(info: HistoryVersionInfo?) {
                        runOnUiThread {
                            dismissAlert()
                            if (info != null && info.success) {
                                val currentVersion = "V" + DataTool.instance().deviceVersion
                                version_text?.text = currentVersion + "(大小：" + info.data?.otaHistorySize + "kb)"
                                if (StringUtils.isEmpty(info.data?.otaHistoryUpgradeInfo)) {
                                    desc_text?.text = "无"
                                } else {
                                    desc_text?.text = info.data?.otaHistoryUpgradeInfo
                                }
                                // In current-version mode there is nothing to download, so the
                                // button is hidden.
                                bottom_layout?.visibility = View.GONE
                            } else {
                                // A response with success false shows a toast. A transport failure
                                // (onFailure) only dismisses the dialog.
                                ToastUtil.showToast("请求失败")
                            }
                        }
                    }

                    override fun onFailure() {
                        runOnUiThread {
                            dismissAlert()
                        }
                    }
                })
        } else {
            setTitle(getString(R.string.最新版本))
            // The callback is set before any OTA command is sent, so the first progress report
            // reaches this screen.
            BleTool.getInstance().setOtaCallBack(otaCallBack)
            // Cached info in Constants.otaInfo skips the network request. otaRequest stores each
            // response there for later openings.
            val otaInfo = Constants.otaInfo
            if (otaInfo != null) {
                otaRequestSuccess(otaInfo)
            } else {
                otaRequest()
            }
        }
        // A forced OTA starts downloading at once, with no confirmation dialog. Without cached OTA
        // info the download address is not known yet, and otaRequest starts the download.
        if (isForceOta){
            downloadingUi()
            if (otaUrl != null) downloadOta()
        }
        // This check stops a second registration if the activity is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback and cancelling both timers stops later reports and ticks from
        // updating this destroyed screen.
        BleTool.getInstance().setOtaCallBack(null)
        EventBus.getDefault().unregister(this)
        stopRotateTimer()
        stopProgressTimer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        when (`object`) {
            // Only a Bluetooth connection failure is handled here, and it closes this screen.
            // Other messages are ignored.
            Constants.BleConnectFailure -> {
                ToastUtil.showToast(getString(R.string.蓝牙断开))
                ActivityManager.getInstance().finishCurrent(this@OtaDetailActivity)
            }
        }
    }

    /**
     * Fetches the newest OTA info and caches the response, even a null one, in Constants.otaInfo
     * before the UI is filled.
     */
    fun otaRequest() {
        showAlert()
        HttpManager().getOtaInfoFromDevice(
            OtaInfoResponse::class.java,
            object : HttpManager.CommonCallBack<OtaInfoResponse> {
                override fun onResponse(otaInfo: OtaInfoResponse?) {
                    Constants.otaInfo = otaInfo
                    otaRequestSuccess(otaInfo)
                    // Both runOnUiThread posts run in order, so reloadNewUI has set otaUrl before
                    // this check. This starts the forced download that onCreate put off for lack
                    // of a URL.
                    if (isForceOta) runOnUiThread { if (otaUrl != null) downloadOta() }
                }

                override fun onFailure() {
                    runOnUiThread {
                        dismissAlert()
                    }
                }

            })
    }

    /**
     * Fills the UI from the info. In auto mode it downloads at once. Otherwise, if a package is
     * already stored, it jumps to the download-complete state and parses the package.
     */
    fun otaRequestSuccess(otaInfo: OtaInfoResponse?) {
        runOnUiThread {
            dismissAlert()
            reloadNewUI(otaInfo)
            if (isAuto) {
                downloadingUi()
                downloadOta()
            } else {
                if (CommonUtil.getOtaBinData() != null) {
                    downloadComplatedUi()
                    setOtaData()
                }
            }
        }
    }

    /**
     * With null info, otaUrl and newVersion become null and the button is still made visible.
     */
    fun reloadNewUI(otaInfo: OtaInfoResponse?) {
        newVersion = otaInfo?.data?.otaCurrentVersion
        version_text?.text = otaInfo?.data?.otaCurrentVersion + "(大小：" + otaInfo?.data?.otaSize + "kb)"
        if (StringUtils.isEmpty(otaInfo?.data?.otaUpgradeInfo)) {
            desc_text?.text = "无"
        } else {
            desc_text?.text = otaInfo?.data?.otaUpgradeInfo
        }
        otaUrl = otaInfo?.data?.otaDownloadUrl
        bottom_layout?.visibility = View.VISIBLE
    }

    /**
     * If a package is already stored, the download is skipped: it is parsed and sent to the
     * device. Otherwise it is fetched from otaUrl and sent when the fetch succeeds.
     */
    fun downloadOta() {
        val otaBinData = CommonUtil.getOtaBinData()
        if (otaBinData != null) {
            setOtaData()
            if (isAuto) {
                BleTool.getInstance().sendLastOta()
            } else {
                showAlert()
                BleTool.getInstance().sendStartOta()
            }
        } else {
            HttpManager().downloadFile(
                otaUrl,
                object : HttpManager.DownloadOtaCallBack {
                    // A failed download leaves status at 0, so the next tap offers the confirm
                    // dialog again.
                    override fun onFailure() {
                        runOnUiThread {
                            downloadFailedUi()
                        }
                    }

                    override fun success() {
                        runOnUiThread {
                            if (isAuto) {
                                BleTool.getInstance().sendLastOta()
                            } else {
                                showAlert()
                                BleTool.getInstance().sendStartOta()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows the download in progress and disables the button. status is not changed here.
     */
    fun downloadingUi() {
        top_img?.setImageResource(R.drawable.pic_downloading)
        bottom_text?.text = getString(R.string.下载中)
        updateStatusTextString(getString(R.string.正在下载))
        status_text?.setTextColor(Color.parseColor("#FF333333"))
        bottom_layout?.setBackgroundResource(R.drawable.login_dis_btn)
        bottom_layout?.isEnabled = false
        startRotateTimer()
    }

    /**
     * Setting status to 1 makes the next tap start the update on the device.
     */
    fun downloadComplatedUi() {
        topHeightWrap()
        status = 1
        stopRotateTimer()
        bottom_text?.text = getString(R.string.立即更新)
        top_img?.setImageResource(R.drawable.pic_downloadcompleted)
        updateStatusTextString(getString(R.string.下载完成))
        status_text?.setTextColor(Color.parseColor("#FF333333"))
        bottom_layout?.setBackgroundResource(R.drawable.login_btn)
        bottom_layout?.isEnabled = true
    }

    /**
     * Turns the button back on for a retry. status is unchanged, so the retry goes through the
     * same branch as before.
     */
    fun downloadFailedUi() {
        stopRotateTimer()
        bottom_text?.text = getString(R.string.重新下载)
        top_img?.setImageResource(R.drawable.pic_downloadfailed)
        updateStatusTextString(getString(R.string.下载失败))
        status_text?.setTextColor(Color.parseColor("#FF999999"))
        bottom_layout?.setBackgroundResource(R.drawable.login_btn)
        bottom_layout?.isEnabled = true
    }

    /**
     * Runs on every progress report. The repeat is harmless because startRotateTimer does nothing
     * while its timer is running.
     */
    fun updatingUi() {
        topHeightWrap()
        // Reassigning layoutParams after changing the height makes the view lay out again. A 10 dp
        // height reveals the progress bar.
        progress_bar?.layoutParams?.height = CommonUtil.dip2px(this@OtaDetailActivity,10f)
        progress_bar?.layoutParams = progress_bar?.layoutParams
        top_img?.setImageResource(R.drawable.pic_updating)
        desc_rlt?.visibility = View.VISIBLE
        status_text?.setTextColor(Color.parseColor("#FF333333"))
        bottom_layout?.setBackgroundResource(R.drawable.login_dis_btn)
        bottom_layout?.isEnabled = false
        bottom_text?.text = getString(R.string.更新中)
        startRotateTimer()
    }

    /**
     * Collapses the progress bar to 0 dp and hides the button.
     */
    fun updateSuccessUi() {
        stopRotateTimer()
        bottom_layout?.visibility = View.INVISIBLE
        progress_bar?.layoutParams?.height = CommonUtil.dip2px(this@OtaDetailActivity, 0f)
        progress_bar?.layoutParams = progress_bar?.layoutParams
        status_text?.setTextColor(Color.parseColor("#FF333333"))
        top_img?.setImageResource(R.drawable.pic_downloadcompleted)
        updateStatusTextString(getString(R.string.下载完成))
    }

    /**
     * status is unchanged, so the re-enabled button repeats whatever action the current status
     * selects.
     */
    fun updateFailedUi() {
        topHeightWrap()
        progress_bar?.layoutParams?.height = CommonUtil.dip2px(this@OtaDetailActivity, 0f)
        progress_bar?.layoutParams = progress_bar?.layoutParams
        top_img?.setImageResource(R.drawable.pic_downloadfailed)
        desc_rlt?.visibility = View.GONE
        status_text?.setTextColor(Color.parseColor("#FF999999"))
        updateStatusTextString(getString(R.string.更新失败))
        bottom_layout?.setBackgroundResource(R.drawable.login_btn)
        bottom_layout?.isEnabled = true
        bottom_text?.text = getString(R.string.重新更新)
        stopRotateTimer()
    }

    /**
     * For progress 42, the status text reads the "updating" string followed by "42%", and the bar
     * is set to 42.
     */
    fun updateProgress(progress: Int) {
        updateStatusTextString(getString(R.string.正在更新) + progress + "%")
        progress_bar?.progress = progress
    }

    /**
     * WRAP_CONTENT lets the top area grow to fit the status text and image for the new state.
     */
    fun topHeightWrap(){
        top_tip_rlt?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        top_tip_rlt?.layoutParams = top_tip_rlt?.layoutParams
    }

    fun updateStatusTextString(text: String) {
        status_text?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        status_text?.layoutParams = status_text?.layoutParams
        status_text?.text = text
    }

    /**
     * The stored package is parsed into ByteTool only when either bean is missing, so repeated
     * calls do not parse it again. With no stored data, it only writes a log line.
     */
    fun setOtaData() {
        if (ByteTool.getInstance().otaBean1 == null || ByteTool.getInstance().otaBean2 == null) {
            if (CommonUtil.getOtaBinData() != null) {
                ByteTool.getInstance().otaValue(CommonUtil.getOtaBinData())
            } else {
                MyLog.http("空数据")
            }
        }
    }

    /**
     * Ticks every 100 ms from time 0, so the image makes a full turn every 400 ms. The null check
     * keeps a second timer from starting.
     */
    fun startRotateTimer() {
        if (rotateTimer == null) {
            rotateTimer = Timer()
            rotateTimer?.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        degree += 90
                        if (degree >= 360) {
                            degree = 0f
                        }
                        // A new rotated drawable is built on every tick and set as the image's
                        // background.
                        val rotateImage = CommonUtil.rotateImage(
                            resources.getDrawable(R.drawable.pic_button_loading),
                            degree
                        )
                        rotateImage.setBounds(0,0,rotateImage.intrinsicWidth,rotateImage.intrinsicHeight)
                        loading_img?.visibility = View.VISIBLE
                        loading_img?.background = rotateImage
                    }
                }
            }, 0, 100)
        }
    }

    /**
     * Hides the loading image even when no timer was running.
     */
    fun stopRotateTimer() {
        if (rotateTimer != null) {
            rotateTimer?.cancel()
            rotateTimer = null
        }
        loading_img?.visibility = View.GONE
    }

    /**
     * Ticks once a second from time 0. Later progress reports only reset the counter, because the
     * null check keeps this same timer running.
     */
    fun startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = Timer()
            // 15 秒内没有新的进度回调则视为更新失败
            progressTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // The first tick runs at once, so an uninterrupted count reaches 15 about 14
                    // seconds after the last reset.
                    progressTimeCount++
                    if (progressTimeCount == 15) {
                        // The timer is cancelled from inside its own task, so no further ticks
                        // run. The UI change is posted to the main thread.
                        stopProgressTimer()
                        runOnUiThread {
                            updateFailedUi()
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    fun stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer?.cancel()
            progressTimer = null
        }
    }

    /**
     * Gets the device's OTA reports and maps them onto the UI states and the 15-tick watchdog.
     */
    private val otaCallBack: OtaCallBack = object : OtaCallBack {
        override fun progress(progress: Int) {
            // Every report restarts the 15-tick count before the watchdog is started or kept
            // running.
            progressTimeCount = 0
            startProgressTimer()
            runOnUiThread {
                dismissAlert()
                updatingUi()
                updateProgress(progress)
            }
        }

        // A refused start returns the screen to the download-complete state, so the user can tap
        // to try the update again.
        override fun refuse() {
            runOnUiThread {
                downloadComplatedUi()
                dismissAlert()
            }
        }

        // Stops the watchdog, sets status to 2, records the new version on the device model, and
        // posts OTASuccess to subscribers.
        override fun success() {
            progressTimeCount = 0
            stopProgressTimer()
            status  = 2
            runOnUiThread {
                updateSuccessUi()
            }
            ToastUtil.showToast(getString(R.string.更新完成_设备自动关机_请重启后使用))
            DataTool.instance().deviceVersion = newVersion?.substring(1)

            EventBus.getDefault().post(Constants.OTASuccess)
            //上传ota升级状态
            HttpManager().syncUserOtaUpgradeStatus(newVersion,"1", SyncOtaResponse::class.java,
                    object : HttpManager.CommonCallBack<SyncOtaResponse> {
                        override fun onResponse(response: SyncOtaResponse?) {
                            response?.let {
                                if (response.success){

                                    // Only after the server confirms the status does the device
                                    // disconnect and all tracked activities close, after a 3000 ms
                                    // delay.
                                    handler.postDelayed({
                                        BleTool.getInstance().disConnectCurrent()
                                        ActivityManager.getInstance().finishAll()
                                    },3000)
                                }
                            }
                        }

                        // When the status upload fails, the device stays connected and the screen
                        // stays open.
                        override fun onFailure() {

                        }

                    })

        }

        // Stops the watchdog so it cannot show the failed state a second time.
        override fun fail() {
            progressTimeCount = 0
            stopProgressTimer()
            runOnUiThread {
                updateFailedUi()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
