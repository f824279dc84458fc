/*
 * Runs the home screen: it shows the user's bound devices in a horizontally paged carousel, with a
 * narrow row of "door" markers below it that tracks which page is selected. getDeviceListRequest
 * rebuilds deviceBeanList and, through reloadDoor, doorList from the server's bind list. Scrolling
 * the carousel writes the chosen device into the global Constants.httpDevice, which the delete,
 * connect, safety and settings paths all read. Integer EventBus messages in onGetMessage drive a
 * start-use chain: user profile, permissions, Bluetooth connect, MCU version, Model data, forced
 * and optional OTA checks, charging check, safety notice, then a feature route. isClick marks a
 * chain in progress, and forceOtaFlag and newOtaFlag cache the OTA answers until the next connect
 * success or failure.
 */
package com.velrivik.module_home.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.tb.library_base.R
import com.tb.library_base.base.BaseAlertActivity
import com.tb.library_base.bean.HomeDeviceBean
import com.tb.library_base.bean.ModeBean
import com.tb.library_base.bean.response.DeviceListResponse
import com.tb.library_base.bean.response.HttpResponseBean
import com.tb.library_base.bean.response.ModelListResponse
import com.tb.library_base.bean.response.OtaInfoResponse
import com.tb.library_base.bean.response.SafetyResponse
import com.tb.library_base.bean.response.UserResponseBean
import com.tb.library_base.common.AppManager
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.AppUpdateTool
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.NetworkConnectChangedReceiver
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.StringUtils
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.UploadReportTool
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.ChooseLaunchAlert
import com.tb.library_base.view.CommonAlert
import com.tb.library_base.view.ConnectFailAlert
import com.tb.library_base.view.DeleteDeviceAlert
import com.tb.library_base.view.ForceOtaAlert
import com.tb.library_base.view.NewOtaAlert
import com.tb.library_base.view.PermissionAlert
import com.velrivik.module_home.bean.DoorBean
import com.velrivik.module_home.view.DeviceCarouselAdapter2
import com.velrivik.module_home.view.DoorCarouselAdapter
import com.velrivik.module_home.view.SpeedyLinearLayoutManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter under this path, so other modules open the home screen by path, not by
 * class.
 */
@Route(path = "/main/home2")
class Home2Activity : BaseAlertActivity() {

    /**
     * Empty-state layout. It is shown when the list request returns no devices, except when the
     * response code is "T100031". Tapping it starts the add-device flow.
     */
    private var no_device_rlt: RelativeLayout? = null
    /**
     * Device carousel. A PagerSnapHelper makes it settle on one page at a time, and its
     * scroll-state changes move currentIndex.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Container for the carousel. Its visibility is always set opposite to no_device_rlt.
     */
    private var has_device_rlt: RelativeLayout? = null

    private var deviceCarouselAdapter: DeviceCarouselAdapter2? = null
    /**
     * Shared by reference with DeviceCarouselAdapter2. It is cleared and refilled in place, so the
     * adapter only sees changes after notifyDataSetChanged. reloadDoor keeps doorList at the same
     * length.
     */
    private val deviceBeanList = ArrayList<HomeDeviceBean>()
    /**
     * Index of the selected page, used for both deviceBeanList and doorList. It is reset to 0
     * whenever a fetch returns a different number of devices than the previous one.
     */
    private var currentIndex = 0

    /**
     * Time of the last Back press that showed the exit toast. A second press within 2000 ms sends
     * the task to the background.
     */
    private var exitTime: Long = 0L
    /**
     * Set by homeDeviceClick when a use chain starts. It is cleared when the Model handler
     * consumes the chain, when a toUpdate message arrives, or in onStop. While it is true, connect
     * success asks for the MCU version and the MCU version reply asks for all device data.
     */
    private var isClick = false
    /**
     * Last time reloadList actually fetched. For example, onStart at t=0 ms and a delete failure
     * at t=1500 ms produce only one request, because 1500 is not above 2200.
     */
    private var requestTime = 0L
    /**
     * Built once and reused. deleteClick replaces its listener on every call.
     */
    var deleteAlert: DeleteDeviceAlert? = null

    /**
     * Row of small markers, one per device. seletcDoor and the runnable query doorLayoutManager
     * with !!, so both need initView to have run first.
     */
    private var door_recyclerView: RecyclerView? = null
    private var doorLayoutManager: SpeedyLinearLayoutManager? = null

    /**
     * One DoorBean per device. isSelected marks the door at currentIndex, and isSmall shrinks
     * doors outside or at the edges of the visible window.
     */
    private val doorList = ArrayList<DoorBean>()
    private var doorCarouselAdapter: DoorCarouselAdapter? = null
    private var permissionAlert: PermissionAlert? = null
    /**
     * Registered in onCreate for connectivity and Wi-Fi state actions, and unregistered in
     * onDestroy.
     */
    private val networkReceiver = NetworkConnectChangedReceiver()
    /**
     * 根据当前显示的门的位置，动态的改变门大小
     */
    private val runnable = Runnable {
        // Only posted when there are more than 5 doors. The loop first marks visible doors full
        // size and the rest small. The two edge doors are then shrunk unless they are the real
        // ends of the list. Example with 8 doors and 2..6 visible: doors 2 and 6 become small and
        // 3..5 stay full. With 0..4 visible, door 0 stays full and door 4 shrinks. With 3..7
        // visible, door 7 stays full and door 3 shrinks.
        var firstVisibleItemPosition = doorLayoutManager!!.findFirstVisibleItemPosition()
        var lastVisibleItemPosition = doorLayoutManager!!.findLastVisibleItemPosition()
        for (i in 0 until doorList.size) {
            var doorBean = doorList.get(i)
            if (currentIndex == i) {
                doorBean.isSelected = true
            } else {
                doorBean.isSelected = false
            }
            if (i >= firstVisibleItemPosition && i <= lastVisibleItemPosition) {
                doorBean.isSmall = false
            } else {
                doorBean.isSmall = true
            }
        }
        if (lastVisibleItemPosition == doorList.size - 1) {
            var doorBean = doorList.get(lastVisibleItemPosition)
            doorBean.isSmall = false
        } else {
            if (lastVisibleItemPosition > 0 && lastVisibleItemPosition < doorList.size) {
                var doorBean = doorList.get(lastVisibleItemPosition)
                doorBean.isSmall = true
            }
        }
        if (firstVisibleItemPosition == 0) {
            var doorBean = doorList.get(0)
            doorBean.isSmall = false
        } else {
            if (firstVisibleItemPosition > 0 && firstVisibleItemPosition < doorList.size) {
                var doorBean = doorList.get(firstVisibleItemPosition)
                doorBean.isSmall = true
            }
        }
        // Redraws every door, because both the selection and size flags can change on many items
        // in one pass.
        doorCarouselAdapter?.notifyDataSetChanged()
    }
    /**
     * True between onStart and onStop. reloadBle ignores "connected" updates while this is false.
     */
    private var isActivityStart = false

    /**
     * Reused dialog for the toUpdate message. Its confirm button opens the OTA detail page.
     */
    private var otaAlert: CommonAlert? = null
    private var connectFailAlert: ConnectFailAlert? = null

    /**
     * Reused launch-mode dialog. Its option is preset from DataTool.autoSendSet, and 1 pre-selects
     * the auto option.
     */
    private var lanuchALert: ChooseLaunchAlert? = null
    /**
     * Chooses where safetyRequest routes after the safety check. 1 goes to model choice (A1 head
     * only), 2 to the search route, 3 to the nursing model list, 4 to toAiMade. The -1 set by
     * ConnectClick matches none of these, so that chain ends after the safety check.
     */
    var enterType = -1

    /**
     * Size of the list from the previous successful fetch. A different new size resets
     * currentIndex to 0, so it cannot point past the end of a shorter list.
     */
    private var deviceCount = 0

    /**
     * Set true only when homeDeviceClick starts a connect, and false in onStop. It stops
     * connect-failure dialogs and Model-driven navigation from appearing after the user has left
     * the screen.
     */
    private var isActivityVisible = false

    /**
     * Builds the dialog lazily and reuses it. Its confirm button goes to toAdd, so the user can
     * re-pair from the failure prompt.
     */
    private fun alertConnectFail() {
        if (connectFailAlert == null) {
            connectFailAlert = ConnectFailAlert().builder(this)
            connectFailAlert?.setCallBackListener(object : ConnectFailAlert.CallBackListener {
                override fun sureClick() {
                    toAdd()
                }

            })
        }
        connectFailAlert?.show()
    }

    private fun dismissConnectFail() {
        connectFailAlert?.dismiss()
    }

    /**
     * 检查是否已经开启蓝牙 权限  地理位置等
     */
    private fun checkAllBlePermission(): Boolean {
        // Returns true only when Bluetooth and GPS are both on and both the Bluetooth and location
        // permissions are granted. If Bluetooth or GPS is off, it returns false without showing
        // any dialog. The Bluetooth permission is checked first, so one call shows at most one
        // permission dialog.
        if (CommonUtil.checkBleIsOpen(this) && CommonUtil.checkGPSIsOpen(this)) {
            if (CommonUtil.checkBLEPermission(applicationContext)) {
                if (CommonUtil.checkLocationPermission(applicationContext)) {
                    return true;
                } else {
                    MyLog.other(
                        "no location permission"
                    )
                    alertPermission(Constants.LocationRequestCode)
                }
            } else {
                MyLog.other(
                    "no ble permission"
                )
                alertPermission(Constants.BleRequestCode)
            }
        }
        return false
    }

    /**
     * 删除按钮点击
     */
    private fun deleteClick() {
        // Deleting is refused when the selected device's normalized MAC equals
        // Constants.currentMac and Constants.otaBinType is nonzero. This reads
        // Constants.httpDevice directly, so a device must already be selected.
        if (CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth) == Constants.currentMac
            && Constants.otaBinType != 0
        ) {
            ToastUtil.showToast(getString(R.string.设备正在更新_无法删除设备))
        } else {
            if (deleteAlert == null) {
                deleteAlert = DeleteDeviceAlert().builder(this)
            }
            // The listener is set again on every call, so the callback always acts on the current
            // global selection.
            deleteAlert?.setCallBackListener(object : DeleteDeviceAlert.CallBackListener {
                override fun sureClick() {
                    showAlert()
                    HttpManager().unbindDevice(HttpResponseBean::class.java,
                        object : HttpManager.CommonCallBack<HttpResponseBean?> {
                            override fun onResponse(bean: HttpResponseBean?) {
                                dismissAlert();
                                handler.post {
                                    deleteAlert?.dismiss()
                                }
                                if (bean != null && bean.success) {
                                    ToastUtil.showToast(getString(R.string.删除成功))
                                    // If the live Bluetooth link is to the device just unbound, it
                                    // is disconnected. The check compares BleTool's connected MAC
                                    // with the normalized MAC of Constants.httpDevice, and must
                                    // run before httpDevice is cleared below.
                                    if (BleTool.getInstance().isConnect) {
                                        MyLog.ble(
                                            "getConnectedMac:" + BleTool.getInstance()
                                                .getConnectedMac()
                                        )
                                        val currentMac: String? =
                                            CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth)
                                        MyLog.ble("currentMac:" + Constants.currentMac)
                                        if (BleTool.getInstance().getConnectedMac() == currentMac) {
                                            MyLog.ble(
                                                "当前的设备和连接的设备一样，需断开蓝牙"
                                            )
                                            BleTool.getInstance().disConnectCurrent()
                                        }
                                    }
                                    // Clears the global selection before refetching.
                                    // getDeviceListRequest then sets it from the new list, or
                                    // leaves it null if the list is empty.
                                    Constants.httpDevice = null
                                    Constants.currentMac = null
                                    // Refetches after 1000 ms through requestDeviceList. This
                                    // bypasses the reloadList throttle, so the refresh always runs
                                    // after a successful delete.
                                    handler.postDelayed({
                                        requestDeviceList()
                                    }, 1000)
                                }
                            }

                            // On network failure, hides the loading view and tries a throttled
                            // refresh so the carousel reflects the server state.
                            override fun onFailure() {
                                handler.post(Runnable {
                                    dismissAlert()
                                    reloadList()
                                })
                            }

                        })
                }

            })
            deleteAlert?.show()
        }
    }

    /**
     * initView creates both adapters before initListener attaches the scroll listener and
     * registers for EventBus, because both later dereference the adapters with !!. The list is
     * fetched directly here, skipping the app-update step in requestDeviceList. requestTime is not
     * updated, so onStart's reloadList still makes its own request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.velrivik.module_home.R.layout.activity_home2)
        initView()
        initListener()
        getDeviceListRequest()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(networkReceiver, filter)
        // The storage permission is checked, and requested if missing, only when Constants.openLog
        // is true.
        if (Constants.openLog) {
            if (!checkPermission()) {
                // 未开启权限，申请权限
                requestPermission()
            } else {
                // 已开启
                MyLog.other(
                    "首页页面"
                )
            }
        }
    }

    /**
     * Undoes the EventBus registration made in initListener and the receiver registration made in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(networkReceiver)
    }

    /**
     * Delivered on the main thread. Only messages whose runtime class is Integer are handled, and
     * other types fall through silently. Each branch compares the message with one Int constant
     * from Constants.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: Any) {
        /**
         * 拿到传递过来的数据后 通过UI主线程显示出来
         */
        if (message.javaClass.toString().equals("class java.lang.Integer")) {
            // In test-URL mode the login SDK logout is skipped. Otherwise both the success and
            // failure callbacks close this screen and open the login route, so a failed logout
            // still ends the session locally.
            if (message == Constants.Logout) {
                if (Constants.isTestUrl) {
                    finish()
                    aliARouter("/login/code")
                } else {
                    LoginBusiness.logout(object : ILogoutCallback {
                        override fun onLogoutSuccess() {
                            finish()
                            aliARouter("/login/code")
                        }

                        override fun onLogoutFailed(code: Int, s: String) {
                            finish()
                            aliARouter("/login/code")
                        }
                    })
                }
            } else if (message == Constants.HomeSettingClick) {
                MyLog.ble("首页设置点击")
                toSetting()
            } else if (message == Constants.HomeHuliModelClick) {
                // enterType is stored before useClick because the chain goes through several
                // asynchronous steps before safetyRequest reads it.
                enterType = 3
                useClick()
            } else if (message == Constants.HomeAiMadeClick) {//护理时 ai推荐
                enterType = 4
                useClick()
            } else if (message == Constants.ConnectClick) {//护理时 开始
                enterType = -1
                useClick()
            } else if (message == Constants.A1HeadBeginUse) {//护理时 选择模式
                enterType = 1
                useClick()
            } else if (message == Constants.HomeDeepSeekClick) {//护理时 语音助手
                // The voice-assistant entry skips connecting and the OTA checks and goes straight
                // to the A1 safety check.
                enterType = 2
                safetyRequest(true)
            } else if (message == Constants.FinishHome) {
                finish()
            } else if (message == Constants.toUpdate) {
                // Cancels any pending use chain, then reuses one dialog whose confirm button opens
                // OTA detail.
                isClick = false
                dismissAlert()
                if (otaAlert == null) {
                    otaAlert = CommonAlert().builder(this)
                }
                otaAlert?.setText(
                    getString(R.string.设备正在更新_无法使用设备_可进入_固件升级_页面查看详情),
                    getString(R.string.取消),
                    getString(R.string.查看)
                )?.setCallBack(object : CommonAlert.CallBackListener {
                    override fun sureClick() {
                        toOtaDetail()
                    }

                })?.show()
            } else if (message == Constants.HomeLaunchClick) {//自动启动 弹窗点击
                // Refuses while charging. Picking the mode that is already active does nothing.
                // Picking the other mode shows loading and sends the setting over Bluetooth, and
                // the AutoSendSet reply later closes both dialogs.
                if (isInCharging()) {
                    return;
                }
                if (lanuchALert == null) {
                    lanuchALert = ChooseLaunchAlert().builder(this)
                }
                if (DataTool.instance().autoSendSet == 1) {
                    lanuchALert?.setChoose(true)
                } else {
                    lanuchALert?.setChoose(false)
                }
                lanuchALert?.setCallBack(object : ChooseLaunchAlert.CallBackListener {
                    override fun autoClick() {
                        if (DataTool.instance().autoSendSet == 1) {

                        } else {
                            if (isInCharging()) {
                                return;
                            }
                            showAlert()
                            BleTool.getInstance().sendAutoSet(true)
                        }
                    }

                    override fun manulClick() {
                        if (DataTool.instance().autoSendSet == 1) {
                            if (isInCharging()) {
                                return;
                            }
                            showAlert()
                            BleTool.getInstance().sendAutoSet(false)
                        } else {

                        }
                    }

                })?.show()
            } else if (message == Constants.Updating) {
                // Opens OTA detail only when otaBinType is 0, which is the case toOtaDetail passes
                // as isAuto=true.
                if (Constants.otaBinType == 0) {
                    toOtaDetail()
                }
            } else if (message == Constants.DeleteClick) {
                deleteClick()
            } else if (message == Constants.VolumeFlag) {
                // Handles the device's reply to a volume change: hides loading and refreshes the
                // connected flags.
                dismissAlert()
                reloadBle(true)
            } else if (message == Constants.VolumClick) {//静音 切换
                // Toggles mute. A voice flag of 1 sends sendVolume(false), and any other value
                // sends sendVolume(true).
                if (isInCharging()) {
                    return;
                }
                showAlert()
                if (DataTool.instance().getVoiceFlag() == 1) {
                    BleTool.getInstance().sendVolume(false)
                } else {
                    BleTool.getInstance().sendVolume(true)
                }
            } else if (message == Constants.BleConnectReady) {
                // A ready link closes any open failure dialog and marks the selected device as
                // connected.
                dismissConnectFail()
                reloadBle(true)
            } else if (message == Constants.MCUVersion) {
                // Second step after connect: once the version arrives and a chain is pending, all
                // device data is requested. That request leads to the Model message.
                reloadBle(true)
                if (isClick) {
                    BleTool.getInstance().sendAll()
                }
            } else if (message == Constants.BleConnectSuccess) {//连接上 读取 MCU版本
                // A new connection clears the cached OTA answers, so the next Model step queries
                // the server again. The MCU version is requested only for a pending chain, giving
                // the order: connect success, sendMcuVersion, MCUVersion, sendAll, Model.
                forceOtaFlag = -1
                newOtaFlag = -1
                dismissConnectFail()
                if (isClick) {
                    BleTool.getInstance().sendMcuVersion()
                }
            } else if (message == Constants.BleConnectFailure) {
                // Clears the cached OTA answers and marks every device as disconnected, which also
                // stops the AI timer.
                forceOtaFlag = -1
                newOtaFlag = -1
                reloadBle(false)
            } else if (message == Constants.Battery) {
                deviceCarouselAdapter?.notifyDataSetChanged()
            } else if (message == Constants.DeviceStatus) {
                deviceCarouselAdapter?.notifyDataSetChanged()
            } else if (message == Constants.Level) {
                deviceCarouselAdapter?.notifyDataSetChanged()
            } else if (message == Constants.AutoSendSet) {
                // This is the reply to sendAutoSet from the launch dialog. If that dialog is open,
                // loading and the dialog are closed before the carousel refreshes.
                if (lanuchALert != null && lanuchALert!!.isShowing) {
                    dismissAlert()
                    lanuchALert?.dismiss()
                }
                deviceCarouselAdapter!!.notifyDataSetChanged()
            } else if (message == Constants.HeadToal) {
                deviceCarouselAdapter?.notifyDataSetChanged()
            } else if (message == Constants.HeadType) {
                MyLog.ble("更新头类型")
                deviceCarouselAdapter?.notifyDataSetChanged()
            } else if (message == Constants.Model) {//接收 Model数据
                // Last step of the use chain. A Model within 500 ms of the previous handled or
                // dropped one is ignored, and even a dropped one refreshes enterUseTime. If the
                // screen is not visible, it returns before clearing isClick. Otherwise the flags
                // pick the next step: -1 asks the server, 0 moves on, 1 shows the cached dialog
                // again with its existing text.
                MyLog.http("收到Model")
                dismissConnectFail()
                deviceCarouselAdapter!!.notifyDataSetChanged()
                if (isClick) {
                    val nowTime = System.currentTimeMillis()
                    if (nowTime - enterUseTime < 500) {
                        enterUseTime = System.currentTimeMillis()
                        MyLog.http("操作频繁")
                        return
                    }
                    MyLog.http("收到后请求")
                    enterUseTime = System.currentTimeMillis()
                    if (!isActivityVisible) {
                        return
                    }
                    isClick = false
                    if (forceOtaFlag == -1) {
                        forceOtaRequest()
                    } else if (forceOtaFlag == 0) {
                        if (newOtaFlag == -1) {
                            newOtaRequest()
                        } else if (newOtaFlag == 0) {
                            enterUsePage()
                        } else if (newOtaFlag == 1) {
                            newOtaAlert("")
                        }
                    } else if (forceOtaFlag == 1) {
                        forceOtaAlert("")
                    }
                } else {
                    // With no pending chain, a Model message only refreshes the carousel and hides
                    // any loading view.
                    dismissAlert()
                }
            }
        }
    }

    /**
     * Time of the last Model message seen while isClick was set. It is used for the 500 ms
     * debounce.
     */
    private var enterUseTime = 0L

    /**
     * -1 means the server has not been asked since the last connect change, 0 means no forced
     * update, 1 means a forced update is required.
     */
    private var forceOtaFlag = -1


    private var forceOtaAlert: ForceOtaAlert? = null
    /**
     * Stays true until a successful model-list response, so failed or unsuccessful attempts are
     * retried on the next onStart. After one success, this activity instance never fetches the
     * list again.
     */
    var first = true
    /**
     * Copies the server's models into a list of nullable ModeBean and stores it through
     * SharedHelper. A successful but empty response still clears first and saves nothing.
     */
    fun requestModelData() {
        if (first) {
            HttpManager().getModelList(
                ModelListResponse::class.java,
                object : HttpManager.CommonCallBack<ModelListResponse> {
                    override fun onResponse(bean: ModelListResponse?) {
                        if (bean != null && bean.success) {
                            first = false
                            val data = bean.data
                            if (data != null && data.size > 0) {
                                var list = ArrayList<ModeBean?>()
                                for (i in data) {
                                    list.add(i)
                                }
                                MyLog.http(
                                    "保存模式到本地并刷行新UI"
                                )
                                SharedHelper.getInstance().setModelList(list)
                            } else {

                            }
                        }
                    }

                    override fun onFailure() {

                    }

                })
        }
    }


    private var newOtaAlert: NewOtaAlert? = null


    /**
     * Volume keys return false without calling super. Back acts only on ACTION_DOWN. A first press
     * shows the toast. A second press within 2000 ms calls moveTaskToBack, which keeps this
     * activity alive instead of finishing it. Example: presses at 0 ms and 1500 ms go to the
     * background, while a press at 2500 ms shows the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> return false
            KeyEvent.KEYCODE_BACK -> {
                val action = event.action
                if (action == KeyEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        ToastUtil.showToast(getString(R.string.再按一次退出))
                        exitTime = System.currentTimeMillis()
                        return true
                    } else {
                        moveTaskToBack(true)
                        return true
                    }
                }
            }
            else -> {}
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on every return to the foreground. It retries the model list, refreshes the device list
     * (throttled), uploads reports, and clears enterDevicePageFlag, which toSetting and the
     * model-choice route set. For visitor logins the history entry is hidden with INVISIBLE, so
     * the layout keeps its space.
     */
    override fun onStart() {
        super.onStart()
        isActivityStart = true
        MyLog.ble("home - start")
        ActivityManager.getInstance().finishAll()

        requestModelData()
        reloadList()
        UploadReportTool.uploadReport()
        BleTool.getInstance().enterDevicePageFlag = false
        if (SharedHelper.getInstance().visitLoginType) {
            findViewById<RelativeLayout>(com.velrivik.module_home.R.id.history_rlt).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(com.velrivik.module_home.R.id.history_rlt).visibility = View.VISIBLE
        }
    }

    /**
     * Clearing isClick and isActivityVisible cancels any pending use chain. Bluetooth callbacks
     * that arrive later then neither navigate nor show dialogs.
     */
    override fun onStop() {
        super.onStop()
        isActivityStart = false
        isActivityVisible = false
        isClick = false

    }

    /**
     * Only the device whose macBluetooth equals that of Constants.httpDevice can be marked
     * connected, and every other device is reset to false. A "connected" update is ignored while
     * stopped, but a "disconnected" update always applies. Raw MAC strings are compared here,
     * while getDeviceListRequest compares normalized MACs.
     */
    private fun reloadBle(isConnectedBle: Boolean) {
        if (isConnectedBle && !isActivityStart) {
            return
        }
        for (item in deviceBeanList) {
            item.isConnectedBle = false
            if (Constants.httpDevice != null && !StringUtils.isEmpty(Constants.httpDevice.macBluetooth)) {
                if (item.device.macBluetooth.equals(Constants.httpDevice.macBluetooth)) {
                    item.isConnectedBle = isConnectedBle
                }
            }
        }
        deviceCarouselAdapter!!.notifyDataSetChanged()
        if (!isConnectedBle) {
            deviceCarouselAdapter!!.stopAiTimer()
        }
    }

    /**
     * 首页刷新
     */
    fun reloadList() {
        // Fetches only if more than 2200 ms have passed since the last throttled fetch. Direct
        // calls to requestDeviceList or getDeviceListRequest neither check nor update requestTime.
        if (System.currentTimeMillis() - requestTime > 2200) {
            requestTime = System.currentTimeMillis()
            requestDeviceList()
        }
    }


    /**
     * Sets a light status bar drawn over the content. It then wires both horizontal lists with
     * their own PagerSnapHelper, so the device and door rows each snap independently.
     */
    fun initView() {
        var window = getWindow()
        window.setStatusBarColor(Color.parseColor("#FFF6F6F6"))
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        has_device_rlt = findViewById<RelativeLayout>(com.velrivik.module_home.R.id.has_device_rlt)
        no_device_rlt = findViewById<RelativeLayout>(com.velrivik.module_home.R.id.no_device_rlt)
        recyclerView = findViewById<RecyclerView>(com.velrivik.module_home.R.id.recyclerView)
        door_recyclerView = findViewById<RecyclerView>(com.velrivik.module_home.R.id.door_recyclerView)
        recyclerView?.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        deviceCarouselAdapter = DeviceCarouselAdapter2(deviceBeanList, this)
        recyclerView?.adapter = deviceCarouselAdapter
        val linearSnapHelper = PagerSnapHelper()
        linearSnapHelper.attachToRecyclerView(recyclerView)


        door_recyclerView?.setHasFixedSize(true)
        doorLayoutManager =
            SpeedyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        door_recyclerView?.layoutManager = doorLayoutManager
        doorCarouselAdapter = DoorCarouselAdapter(doorList)
        door_recyclerView?.adapter = doorCarouselAdapter
        val linearSnapHelper2 = PagerSnapHelper()
        linearSnapHelper2.attachToRecyclerView(door_recyclerView)
    }

    /**
     * Rebuilds doorList with fresh DoorBean objects, one per device. Each door gets 10 dp of row
     * width up to 4 devices, and 5 or more are capped at 50 dp. For example, 3 devices give 30 dp,
     * while 8 devices also give 50 dp, so only part of the row shows and the runnable's size
     * shading applies. The row is hidden for 0 or 1 device. seletcDoor, called right after,
     * performs the adapter refresh.
     */
    private fun reloadDoor() {
        doorList.clear()
        for (i in 0 until deviceBeanList.size) {
            val doorBean = DoorBean()
            doorList.add(doorBean)
        }
        var layoutParams = door_recyclerView?.layoutParams
        if (deviceBeanList.size < 5) {
            if (layoutParams != null) {
                layoutParams.width =
                    CommonUtil.dpToPixel(this, deviceBeanList.size * 10)
            }
        } else {
            if (layoutParams != null) {
                layoutParams.width = CommonUtil.dpToPixel(this, 50)
            }
        }
        if (deviceBeanList.size > 1) {
            door_recyclerView?.visibility = View.VISIBLE
        } else {
            door_recyclerView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Sets up the toolbar, add, empty-state and history clicks. The scroll listener reacts to
     * every scroll-state change but only acts when the middle visible page differs from
     * currentIndex. It then moves the door selection, publishes the device as
     * Constants.httpDevice, and runs the AI timer only for a connected device whose DataTool
     * status is 3.
     */
    fun initListener() {
        findViewById<ImageView>(com.velrivik.module_home.R.id.me_img).setOnClickListener {
            aliARouter("/main/me")
        }
        findViewById<ImageView>(com.velrivik.module_home.R.id.add_device_img).setOnClickListener {
            toAdd()
        }
        no_device_rlt?.setOnClickListener {
            toAdd()
        }
        findViewById<RelativeLayout>(com.velrivik.module_home.R.id.history_rlt).setOnClickListener {
            aliARouter("/aidevice/historyItem")
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val currentItemPosition = getCurrentItemPosition(recyclerView)
                if (currentIndex == currentItemPosition) {
                    return
                }
                currentIndex = currentItemPosition
                seletcDoor(currentIndex)
                val homeDeviceBean = deviceBeanList[currentIndex]
                Constants.httpDevice = homeDeviceBean.device
                if (homeDeviceBean.isConnectedBle && DataTool.instance().getStatus() == 3) {
                    deviceCarouselAdapter!!.startAiTimer()
                } else {
                    deviceCarouselAdapter!!.stopAiTimer()
                }
            }
        })


        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Indexes outside doorList are ignored. The row scrolls so the selected door has a visible
     * neighbor. Example with doors 2..6 visible: index 6 scrolls to 7, and index 2 scrolls to 1
     * (clamped at 0). Up to 5 doors all fit at full size and are updated at once. Otherwise the
     * runnable runs after 100 ms, and earlier pending runs are removed, so a quick series of
     * selections gives one pass.
     */
    private fun seletcDoor(index: Int) {
        if (index < doorList.size) {
            var firstVisibleItemPosition = doorLayoutManager!!.findFirstVisibleItemPosition()
            var lastVisibleItemPosition = doorLayoutManager!!.findLastVisibleItemPosition()
            if (firstVisibleItemPosition >= index) {
                if (index - 1 < 0) {
                    door_recyclerView!!.smoothScrollToPosition(0)
                } else {
                    door_recyclerView!!.smoothScrollToPosition(index - 1)
                }
            }
            if (lastVisibleItemPosition <= index) {
                door_recyclerView!!.smoothScrollToPosition(index + 1)
            }
            if (doorList.size <= 5) {
                for (i in 0 until doorList.size) {
                    var doorBean = doorList.get(i)
                    if (index == i) {
                        doorBean.isSelected = true
                    } else {
                        doorBean.isSelected = false
                    }
                    doorBean.isSmall = false
                }
                doorCarouselAdapter?.notifyDataSetChanged()
            } else {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 100)
            }
        }
    }

    /**
     * 首页请求
     */
    fun requestDeviceList() {
        // The app-update check runs first unless Constants.appUpdateRequestFlage is already set.
        // In that case the list fetch happens in the check's callback.
        if (Constants.appUpdateRequestFlage) {
            getDeviceListRequest()
        } else {
            AppUpdateTool().requestUpdate(this) {
                getDeviceListRequest()
            }
        }
    }

    /**
     * All list and view work is posted to handler, so the callback's thread does not matter. A
     * non-empty list is cached through SharedHelper. Each entry is marked connected when its
     * normalized MAC equals BleTool's connected MAC. Then the selection is restored, published to
     * Constants.httpDevice, and mirrored in the door row.
     */
    fun getDeviceListRequest() {
        HttpManager().getBindList(DeviceListResponse::class.java,
            object : HttpManager.CommonCallBack<DeviceListResponse?> {
                override fun onResponse(bean: DeviceListResponse?) {
                    handler.post(Runnable {
                        if (bean != null && bean.data != null && bean.data.size > 0) {
                            SharedHelper.getInstance().setDeivceList(bean.data)
                            dismissAlert()
                            deviceBeanList.clear()
                            for (item in bean.data) {
                                val homeDeviceBean = HomeDeviceBean()
                                homeDeviceBean.device = item
                                val thisMac: String? =
                                    CommonUtil.replaceHttpMac(item.macBluetooth)
                                val currentMac: String? = BleTool.getInstance().getConnectedMac()
                                if (thisMac != null && thisMac == currentMac) {
                                    homeDeviceBean.isConnectedBle = true
                                }
                                deviceBeanList.add(homeDeviceBean)
                            }
                            has_device_rlt?.visibility = View.VISIBLE
                            no_device_rlt?.visibility = View.INVISIBLE
                            deviceCarouselAdapter?.notifyDataSetChanged()
                            // Example: 3 devices with index 2, then a fetch returning 2 devices,
                            // resets the index to 0. A fetch returning 3 devices keeps index 2
                            // even if the order changed.
                            if (deviceCount != deviceBeanList.size) {
                                currentIndex = 0
                            }
                            recyclerView?.scrollToPosition(currentIndex)
                            deviceCount = deviceBeanList.size
                            if (currentIndex < bean.data.size) {
                                Constants.httpDevice = bean.data?.get(currentIndex)
                            }
                            reloadDoor()
                            seletcDoor(currentIndex)
                        } else {
                            // Covers a null bean, a failed response and an empty list. With code
                            // "T100031" the current carousel and selection stay as they are. Any
                            // other result, including a null bean, whose code compares as null,
                            // shows the empty state and clears the selection.
                            dismissAlert()
                            if (bean?.code != "T100031") {
                                Constants.httpDevice = null
                                has_device_rlt?.visibility = View.INVISIBLE
                                no_device_rlt?.visibility = View.VISIBLE
                            }
                        }
                    })
                }

                override fun onFailure() {
                    handler.post(Runnable {
                        dismissAlert();
                    })

                }

            })
    }

    /**
     * Returns the middle of the visible range using integer division. First 2 and last 3 give 2 +
     * 0 = 2, while first 2 and last 4 give 3.
     */
    fun getCurrentItemPosition(recyclerView: RecyclerView): Int {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        //第一个可见的item position
        val firstItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
        val positionOffset =
            (linearLayoutManager.findLastVisibleItemPosition() - firstItemPosition) / 2
        return firstItemPosition + positionOffset
    }

    /**
     * Nulls the field after dismissing, so the next alertPermission builds a new dialog.
     */
    private fun dismissPermissionAlert() {
        permissionAlert?.dismiss()
        permissionAlert = null
    }

    /**
     * One dialog serves all three request codes. The title, text and confirm action come from
     * requestCode, and an unrecognized code leaves the old text with a confirm button that does
     * nothing. show is skipped while the activity is finishing or destroyed, which keeps the
     * dialog from attaching to a dead window.
     */
    fun alertPermission(requestCode: Int) {
        if (permissionAlert == null) {
            permissionAlert = PermissionAlert().builder(this)
        }
        when (requestCode) {
            Constants.CameraRequestCode -> {
                permissionAlert?.setTitle(
                    getString(R.string.访问相机权限), getString(R.string.用于超声美容仪护理使用_更换头像图片_具体请在隐私政策中查看)
                )
            }
            Constants.BleRequestCode -> {
                permissionAlert?.setTitle(
                    getString(R.string.访问附近设备), getString(R.string.用于搜索连接附近的蓝牙设备_超声美容仪固件升级以及护理使用_具体请在隐私政策中查看)
                )
            }
            Constants.LocationRequestCode -> {
                permissionAlert?.setTitle(
                    getString(R.string.访问地理位置权限), getString(R.string.用于搜索连接附近的蓝牙设备_具体请在隐私政策中查看)
                )
            }
        }
        permissionAlert?.setCallBack(object : PermissionAlert.CallBackListener {
            override fun sureClick() {
                when (requestCode) {
                    Constants.CameraRequestCode -> {
                        CommonUtil.requestCameraPermission(this@Home2Activity)
                    }
                    Constants.BleRequestCode -> {
                        CommonUtil.requestBLEPermission(this@Home2Activity)
                    }
                    Constants.LocationRequestCode -> {
                        CommonUtil.requestLocationPermission(this@Home2Activity)
                    }
                }
            }

        })
        if (!isFinishing && !isDestroyed) {
            permissionAlert?.show()
        }
    }

    /**
     * In Constants.isTest mode this goes straight to the safety4 route with a1Flag true and
     * enterType 1, skipping all permission checks. Otherwise the device type chooser opens only
     * after checkAllBlePermission passes.
     */
    private fun toAdd() {
        if (Constants.isTest) {
            ARouter.getInstance().build("/device/safety/safety4")
                .withBoolean("a1Flag", true)
                .withInt("enterType", 1).navigation();

        } else {
            if (checkAllBlePermission()) {
                toActvity(ChooseDeviceTypeActivity::class.java)
            }
        }
    }

    /**
     * 判断是否充电
     */
    private fun isInCharging(): Boolean {
        // A status of 3 builds a new, unreused dialog each time, whose confirm button leads to
        // device settings. It returns true so every caller aborts its action.
        if (DataTool.instance().getStatus() == 3) {
            CommonAlert().builder(this).setText(
                getString(R.string.正在充电_请稍后再操作),
                getString(R.string.取消),
                getString(R.string.查看设备)
            ).setCallBack(object : CommonAlert.CallBackListener {
                override fun sureClick() {
                    toSetting()
                }
            }).show()
            return true
        }
        return false
    }

    /**
     * Permissions are checked in order: Bluetooth, GPS and location first, then camera. The
     * selected device's SN and normalized MAC become the current target before connecting. The
     * showAlert callback shows the failure dialog if the screen is visible and still not connected
     * when BaseAlertActivity invokes it. Result codes 2031 to 2034 also show it, other codes only
     * hide loading, and results after onStop are ignored.
     */
    private fun homeDeviceClick() {
        if (checkAllBlePermission()) {
            if (!CommonUtil.checkCameraPermission(this)) {
                MyLog.other(
                    "no camera permission"
                )
                alertPermission(Constants.CameraRequestCode)
            } else {
                showAlert {
                    handler.post(Runnable {
                        if (isActivityVisible) {
                            if (!BleTool.getInstance().isConnect) {
                                alertConnectFail()
                            }
                        }

                    })
                }
                // Dereferences Constants.httpDevice, so a device must be selected before a use
                // chain can start.
                Constants.currentMacSN = Constants.httpDevice.macSn
                Constants.currentMac =
                    CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth)
                isClick = true
                isActivityVisible = true
                BleTool.getInstance()
                    .homePageConnect(Constants.currentMac) { code ->
                        handler.post(Runnable {
                            if (isActivityVisible && isClick) {
                                dismissAlert()
                                when (code) {
                                    2031 -> {
                                        alertConnectFail()
                                    }
                                    2032 -> {
                                        alertConnectFail()
                                    }

                                    2033 -> {
                                        alertConnectFail()
                                    }
                                    2034 -> {
                                        alertConnectFail()
                                    }
                                }
                            }
                        })
                    }
            }
        }
    }

    /**
     * The user record is fetched once and cached in Constants.userBean, so later chains skip the
     * request. A failure only hides loading and ends the chain.
     */
    private fun useClick() {
        if (Constants.userBean != null) {
            isToProfile()
        } else {
            showAlert()
            HttpManager().getUserMsg(
                UserResponseBean::class.java,
                object : HttpManager.CommonCallBack<UserResponseBean?> {
                    override fun onResponse(bean: UserResponseBean?) {
                        handler.post(Runnable {
                            dismissAlert()
                            if (bean != null && bean.success) {
                                Constants.userBean = bean.data
                                isToProfile()
                            }
                        })
                    }

                    override fun onFailure() {
                        handler.post(Runnable { dismissAlert() })
                    }

                })
        }
    }

    /**
     * Visitors, or signed-in users whose age is nonzero, go on to connect. An age of 0 sends the
     * user to the personal profile page instead.
     */
    private fun isToProfile() {
        if (SharedHelper.getInstance().visitLoginType || Constants.userBean.age != 0) {
            homeDeviceClick()
        } else {
            aliARouter("/me/personalProfile")
        }
    }

    /**
     * 查询是否需要强制OTA
     */
    private fun forceOtaRequest() {
        // The response is stored in Constants.otaInfo whatever its outcome. Only success with code
        // "0" sets forceOtaFlag: 1 shows the forced dialog, and 0 chains into newOtaRequest. Any
        // error leaves the flag at -1 and shows a toast, so the next Model step asks again.
        HttpManager().queryForceOtaFirmwareVersionInfo(
            OtaInfoResponse::class.java,
            object : HttpManager.CommonCallBack<OtaInfoResponse?> {
                override fun onResponse(otaInfo: OtaInfoResponse?) {
                    Constants.otaInfo = otaInfo;
                    if (otaInfo != null && otaInfo.success) {
                        if (otaInfo.code == "0") {
                            if (otaInfo.data != null && otaInfo.data.isForceUpgrade) {
                                MyLog.http(
                                    "需要强制OTA"
                                )
                                dismissAlert()
                                forceOtaFlag = 1
                                handler.post(Runnable {
                                    val date = otaInfo.data;
                                    var des = ""
                                    if (date != null && !StringUtils.isEmpty(date.otaUpgradeInfo)) {
                                        des = otaInfo.data.otaUpgradeInfo
                                    }
                                    forceOtaAlert(des)
                                })
                            } else {
                                forceOtaFlag = 0
                                MyLog.http(
                                    "不需要强制OTA"
                                )
                                newOtaRequest()
                            }

                        } else {
                            errorService(otaInfo.msg)
                        }
                    } else {
                        if (otaInfo != null) {
                            errorService(otaInfo.msg)
                        } else {
                            errorService("");
                        }

                    }
                }

                override fun onFailure() {
                    handler.post(Runnable {
                        dismissAlert()
                    })
                }

            })
    }

    /**
     * Server text replaces the dialog's text only when non-empty. The listener only offers the OTA
     * detail route, so the use chain stops at this dialog.
     */
    private fun forceOtaAlert(otainfo: String) {
        if (forceOtaAlert == null) {
            forceOtaAlert = ForceOtaAlert().builder(this)
        }
        if (!StringUtils.isEmpty(otainfo)) {
            forceOtaAlert?.setText(otainfo)
        }
        forceOtaAlert?.setCallBackListener(object : ForceOtaAlert.CallBackListener {
            override fun sureClick() {
                ARouter.getInstance().build("/device/otadetail").navigation()
            }

        })
        forceOtaAlert?.show()
    }

    /**
     * Stores the response like forceOtaRequest does. With success and code "0", newOtaFlag becomes
     * 1 and the optional dialog is shown, or 0 and enterUsePage runs on the main thread. Errors
     * leave the flag at -1.
     */
    private fun newOtaRequest() {
        HttpManager().isShowDeviceOtaUpgrade(
            OtaInfoResponse::class.java,
            object : HttpManager.CommonCallBack<OtaInfoResponse?> {
                override fun onResponse(otaInfo: OtaInfoResponse?) {
                    Constants.otaInfo = otaInfo;
                    if (otaInfo != null && otaInfo.success) {
                        if (otaInfo.code == "0") {
                            dismissAlert()
                            if (otaInfo.data != null && otaInfo.data.isShowOtaVersion) {
                                newOtaFlag = 1
                                handler.post(Runnable {
                                    val date = otaInfo.data;
                                    var des = ""
                                    if (date != null && !StringUtils.isEmpty(date.otaUpgradeInfo)) {
                                        des = otaInfo.data.otaUpgradeInfo
                                    }
                                    newOtaAlert(des)
                                })
                            } else {
                                newOtaFlag = 0
                                handler.post(Runnable {
                                    enterUsePage()
                                })
                            }

                        } else {
                            errorService(otaInfo.msg)
                        }
                    } else {
                        if (otaInfo != null) {
                            errorService(otaInfo.msg)
                        } else {
                            errorService("");
                        }

                    }
                }

                override fun onFailure() {
                    handler.post(Runnable {
                        dismissAlert()
                    })
                }

            })
    }

    /**
     * Unlike the forced dialog, cancelling continues the chain into enterUsePage. The text is
     * always set, even when empty.
     */
    private fun newOtaAlert(otaInfo: String) {
        if (newOtaAlert == null) {
            newOtaAlert = NewOtaAlert().builder(this)
        }
        newOtaAlert?.setCallBackListener(object : NewOtaAlert.CallBackListener {
            override fun sureClick() {
                ARouter.getInstance().build("/device/otadetail").navigation()
            }

            override fun cancelClick() {
                enterUsePage()
            }

        })
        newOtaAlert?.setText(otaInfo)
        newOtaAlert?.show()
    }

    /**
     * Uses the same -1/0/1 meaning as forceOtaFlag, for the optional update. It is only consulted
     * when forceOtaFlag is 0.
     */
    private var newOtaFlag = -1
    /**
     * Hides loading, then shows the server message, or the generic server-error string when it is
     * empty.
     */
    private fun errorService(s: String) {
        dismissAlert()
        if (StringUtils.isEmpty(s)) {
            ToastUtil.showToast(getString(R.string.服务器异常))
        } else {
            ToastUtil.showToast(s)
        }
    }


    /**
     * Aborts while charging. A head type of 0 or 1 means A1 and 2 means A2. Any other value asks
     * the device for all data and returns without navigating. The chain has already cleared
     * isClick by then, so the following Model message only refreshes the view.
     */
    private fun enterUsePage() {
        if (isInCharging()) {
            return;
        }
        val headFlag = DataTool.instance().headType
        var a1Flag = true
        if (headFlag == 0 || headFlag == 1) {
            MyLog.http(
                "护理头"
            )
        } else if (headFlag == 2) {
            MyLog.http(
                "全能头"
            )
            a1Flag = false
        } else {
            MyLog.http(
                "未获取到护理头"
            )
            BleTool.getInstance().sendAll()
            return
        }
        safetyRequest(a1Flag)
    }

    /**
     * Picks "A1" or "A2" and fills Constants.currentMacSN from the selected device if it is empty.
     * If SharedHelper has no saved acknowledgement for the type, the server decides. It either
     * opens the safety1 page with a1Flag and enterType, or the acknowledgement is saved and the
     * normal route follows. With a saved acknowledgement, routing happens immediately.
     */
    private fun safetyRequest(a1Flag: Boolean) {
        MyLog.http("safetyRequest$a1Flag")
        var type = "A1"
        if (!a1Flag) {
            type = "A2"
        }
        if (StringUtils.isEmpty(Constants.currentMacSN)) {
            MyLog.http("空SN")
            Constants.currentMacSN = Constants.httpDevice.macSn
        }
        if (!SharedHelper.getInstance().getUseSafety(type)) {
            HttpManager().getUserOperateSafetyPrecautionsSetting(
                Constants.currentMacSN,
                type,
                SafetyResponse::class.java,
                object : HttpManager.CommonCallBack<SafetyResponse> {
                    override fun onResponse(bean: SafetyResponse?) {
                        if (bean != null && bean.success) {
                            if (bean.data.isShowUserSafetyPrecautions) {
                                ARouter.init(AppManager.appContext as Application)
                                ARouter.getInstance().build("/device/safety/safety1")
                                    .withBoolean("a1Flag", a1Flag)
                                    .withInt(
                                        "enterType",
                                        enterType
                                    ).navigation()
                            } else {
                                SharedHelper.getInstance()
                                    .setUseSafety(Constants.currentMacSN, type, true)
                                // enterType 1 with an A2 head matches no route, so nothing opens.
                                if (enterType == 1) {
                                    if (a1Flag) {
                                        BleTool.getInstance().enterDevicePageFlag = true
                                        aliARouter("/home/choose/model")
                                    }
                                } else if (enterType == 2) {
                                    aliARouter("/home/deepseek_Search")
                                } else if (enterType == 3) {
                                    aliARouter("/home/nursing/modelist")
                                } else if (enterType == 4) {
                                    toAiMade()
                                }
                            }
                        } else {
                            // An unsuccessful response shows its message only if one is present. A
                            // network failure is silently ignored.
                            if (!StringUtils.isEmpty(bean?.msg)) {
                                ToastUtil.showToast(bean?.msg)
                            }
                        }
                    }

                    override fun onFailure() {
                    }

                })
        } else {
            MyLog.http("设置过安全须知")
            if (enterType == 1) {
                if (a1Flag) {
                    BleTool.getInstance().enterDevicePageFlag = true
                    aliARouter("/home/choose/model")
                }
            } else if (enterType == 2) {
                aliARouter("/home/deepseek_Search")
            } else if (enterType == 3) {
                aliARouter("/home/nursing/modelist")
            } else if (enterType == 4) {
                toAiMade()
            }
        }


    }

    /**
     * The saved string is split on ':' and used only when it has exactly 6 parts. For example,
     * "a:b:c:d:e:f" maps a to modelChild through f to modelProtocol. Any other part count still
     * opens the start page, with all six extras as empty strings. When nothing is saved, the AI
     * recommendation page opens instead.
     */
    internal fun toAiMade() {
        val str = SharedHelper.getInstance().getAiMadeString()
        MyLog.http("ai推荐:$str")
        if (!StringUtils.isEmpty(str)) {
            val splite = str.split(":")
            var child = ""
            var description = ""
            var time = ""
            var logic = ""
            var tech = ""
            var protocol = ""
            if (splite.size == 6) {
                child = splite.get(0)
                description = splite.get(1)
                time = splite.get(2)
                logic = splite.get(3)
                tech = splite.get(4)
                protocol = splite.get(5)
            }
            ARouter.getInstance().build("/home/fullHead/aimade/start")
                .withString("modelChild", child)
                .withString("modelDescription", description)
                .withString("modelDuration", time)
                .withString("modelLogic", logic)
                .withString("modelTechnology", tech)
                .withString("modelProtocol", protocol).navigation()
        } else {
            aliARouter("/home/fullHead/aimade")
        }

    }

    /**
     * isAuto is true only when Constants.otaBinType is 0.
     */
    private fun toOtaDetail() {
        ARouter.init(AppManager.appContext as Application)
        val isAuto = (Constants.otaBinType == 0)
        ARouter.getInstance().build("/device/otadetail")
            .withBoolean("isAuto", isAuto)
            .navigation()
    }

    /**
     * enterDevicePageFlag is set before the head check, so it stays true even when no page opens.
     * Head type 0 or 1 opens /device/setting, 2 opens /device/qnsetting, and any other value only
     * requests all data from the device.
     */
    fun toSetting() {
        BleTool.getInstance().enterDevicePageFlag = true
        val headFlag = DataTool.instance().headType
        var headType = 0
        if (headFlag == 0 || headFlag == 1) {
            MyLog.http(
                "护理头"
            )
            headType = 1
        } else if (headFlag == 2) {
            MyLog.http(
                "全能头"
            )
            headType = 0
        } else {
            MyLog.http(
                "未获取到护理头"
            )
            BleTool.getInstance().sendAll()
            return
        }
        if (headType == 1) {
            ARouter.getInstance().build("/device/setting").withBoolean("isHomeEnter", true)
                .navigation()
        } else {
            ARouter.getInstance().build("/device/qnsetting").withBoolean("isHomeEnter", true)
                .navigation()
        }
    }

    /**
     * When CommonUtil.getSDKVersionNumber() is 11 or more, all-files access is checked. Otherwise
     * both runtime read and write grants are needed. NewApi is suppressed because the branch is
     * not chosen with Build.VERSION.
     */
    @SuppressLint("NewApi")
    fun checkPermission(): Boolean {
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            return Environment.isExternalStorageManager();
        } else {
            val write =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val read =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * On the newer branch, the app-specific all-files access screen is opened with this package's
     * URI. If starting it throws, the general all-files access screen opens instead, with the same
     * request code 2296. The older branch asks only for the write permission, with request code
     * 100.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun requestPermission() {
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            try {
                val intent =
                    Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.data = Uri.parse(
                    String.format(
                        "package:%s",
                        applicationContext.packageName
                    )
                );
                startActivityForResult(intent, 2296);
            } catch (e: Exception) {
                val intent = Intent();
                intent.action = "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"
                startActivityForResult(intent, 2296);
            }
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100
            );
        }
    }

}
