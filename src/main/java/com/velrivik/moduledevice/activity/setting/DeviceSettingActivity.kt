/*
 * Builds the device settings screen: a ListView whose header shows the device name and a volume
 * toggle, three navigable rows (info, health, firmware) and a footer delete button. Each onStart
 * fetches OTA info over HTTP and stores the server version. It then either asks the device for its
 * MCU version over BLE or compares versions at once, and reloadVersion flags the firmware row.
 * Device replies and other broadcasts reach onGetMessage through EventBus on the main thread,
 * where they refresh the volume icon or version, update the name, or close the screen.
 */
package com.velrivik.moduledevice.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.base.BaseHolder
import com.tb.library_base.base.MyBaseAdapter
import com.tb.library_base.bean.response.HttpResponseBean
import com.tb.library_base.bean.response.OtaInfoResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.tb.library_base.view.CommonAlert
import com.velrivik.moduledevice.bean.SettingModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/setting")
class DeviceSettingActivity : BaseActivity(), AdapterView.OnItemClickListener {

    var listView: ListView? = null

    var connect_text: TextView? = null
    var ble_mg: ImageView? = null
    var volum_img: ImageView? = null
    var name_text: TextView? = null
    /**
     * Mirrors the device voice flag as last read by reloadVolume; the click handler sends the
     * opposite state.
     */
    var isOpenVolume = false

    /**
     * Filled by ARouter.inject from the route extras; when true, an Updating event leaves this
     * screen open.
     */
    @JvmField
    @Autowired
    var isHomeEnter = false

    /**
     * Holds "V" plus the device-reported version, compared as a string against httpVersion in
     * reloadVersion.
     */
    var deviceVersion: String? = null
    var httpVersion: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_device_setting)
        setTitle(getString(R.string.设置))
        listView = findViewById(com.velrivik.moduledevice.R.id.list_view)
        ActivityManager.getInstance().addActivity(this)
        // isHomeEnter only has its routed value after this call; it is read later in onGetMessage.
        ARouter.getInstance().inject(this)

        // 初始化头部
        val headerView: View = layoutInflater.inflate(com.velrivik.moduledevice.R.layout.item_device_head, null)
        connect_text = headerView.findViewById(com.velrivik.moduledevice.R.id.connect_text)
        ble_mg = headerView.findViewById(com.velrivik.moduledevice.R.id.ble_mg)
        volum_img = headerView.findViewById(com.velrivik.moduledevice.R.id.volum_img)
        name_text = headerView.findViewById(com.velrivik.moduledevice.R.id.name_text)

        // If no device is cached, name_text keeps whatever its layout shows.
        Constants.httpDevice?.let { if (name_text != null) name_text!!.text = it.macName }

        // Must run after volum_img is looked up, or the null-safe calls would skip setting the
        // icon.
        reloadVolume()
        // The loading alert shown here is not dismissed in this handler; it stays until the
        // VolumeFlag event arrives, which also redraws the icon from the device flag.
        volum_img?.setOnClickListener {
            showAlert()
            when (isOpenVolume) {
                true -> BleTool.getInstance().sendVolume(false)
                false -> BleTool.getInstance().sendVolume(true)
            }
        }
        // With this header at list position 0, model index i appears at list position i + 1, which
        // onItemClick relies on.
        listView?.addHeaderView(headerView)

        // 初始化底部
        val footerView: View = layoutInflater.inflate(com.velrivik.moduledevice.R.layout.item_device_foot, null)
        footerView.findViewById<Button>(com.velrivik.moduledevice.R.id.delete_btn).setOnClickListener { // 删除
            // Any nonzero otaBinType blocks deletion with a toast before the confirm dialog is
            // shown.
            if (Constants.otaBinType != 0){
                ToastUtil.showToast(getString(R.string.设备正在更新_无法删除设备))
                return@setOnClickListener
            }
            CommonAlert().builder(this).setText(getString(R.string.确认要删除该设备吗), getString(R.string.取消), getString(R.string.确定)).setCallBack { // 删除设备
                showAlert()
                HttpManager().unbindDevice(HttpResponseBean::class.java, object : HttpManager.CommonCallBack<HttpResponseBean> {
                    override fun onResponse(bean: HttpResponseBean?) {
                        runOnUiThread {
                            dismissAlert()
                            // A null bean or success false only dismisses the alert; the cached
                            // device and BLE link stay as they were.
                            if (bean != null && bean.success) {
                                // 删除成功
                                ToastUtil.showToast(getString(R.string.删除成功))
                                // Clears the cached device and MAC before disconnecting, then
                                // closes every activity registered with ActivityManager.
                                Constants.httpDevice = null
                                Constants.currentMac = null
                                BleTool.getInstance().disConnectCurrent()
                                ActivityManager.getInstance().finishAll()
                            }
                        }
                    }

                    override fun onFailure() {
                        runOnUiThread { dismissAlert() }
                    }
                })
            }.show()
        }
        listView?.addFooterView(footerView)

        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        val titles = arrayOf(getString(R.string.设备信息), getString(R.string.健康度), getString(R.string.固件升级))
        // This builds one model per title in titles, three rows in total.
        for (i in 0..2) {
            val model = SettingModel()
            model.title = titles[i]
            model.hasOta = false
            // dataList is a property initialized at construction, so it is already a non-null
            // empty list here despite being declared lower in the class.
            dataList?.add(model)
        }
        mAdapter = MyAdapter(dataList)
        listView?.adapter = mAdapter
        listView?.onItemClickListener = this
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets each branch touch views and call finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        if (`object` == Constants.BleConnectFailure) { // ble断开
            ToastUtil.showToast(getString(R.string.蓝牙断开))
            ActivityManager.getInstance().finishCurrent(this)
        } else if (`object` == Constants.VolumeFlag) { // 音量更新
            dismissAlert()
            reloadVolume()
        } else if (`object` == Constants.MCUVersion) {
            reloadVersion()
        } else if (`object` == Constants.Updating) {
            // When entered from home the screen stays open; otherwise it finishes after a 200 ms
            // delay on mainHandler.
            if (isHomeEnter) {
                return
            }
            mainHandler.postDelayed({ finish() }, 200)
        } else if (`object` == Constants.ModifyNameSuccess) {
            if (name_text != null) name_text!!.text = Constants.httpDevice.macName
        } else if (`object` == Constants.HeadType) {
            // A head type of 2 closes the screen; other values leave it open.
            if (DataTool.instance().getHeadType() == 2){
                finish()
            }
        }

    }

    /**
     * Position 0 is the header, 1 to 3 map to dataList indices 0 to 2, and 4 is the slot after the
     * last row, where the footer sits.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            1 -> { // 设备信息
                toActvity(DeviceInfoActivity::class.java)
            }
            2 -> { // 健康度
                toActvity(HeadHealthActivity::class.java)
            }
            3 -> { // 固件升级
                toActvity(OtaActivity::class.java)
            }
            4 -> { // 恢复出厂设置
                CommonAlert().builder(this).setText(getString(R.string.确认要恢复出厂设置吗), getString(R.string.取消), getString(R.string.确定)).setCallBack { // 恢复出厂设置
                    showAlert()
                }.show()
            }
        }
    }

    inner class MyViewHolder : BaseHolder<SettingModel>() {
        var title: TextView? = null
        var bg_rlt: RelativeLayout? = null
        var sub_text: TextView? = null
        var new_text: TextView? = null
        override fun bindData() {
            val sm = data
            title?.text = sm?.title
            sub_text?.text = sm?.subTitle
            // Here position is the model index without the header, so with three rows index 0 gets
            // the top background, 2 the bottom, and 1 the middle one.
            if (position == 0) {
                bg_rlt?.background = getDrawable(R.drawable.clickbg_top)
            } else if (dataList != null && position == dataList!!.size - 1) {
                bg_rlt?.background = getDrawable(R.drawable.clickbg_bottom)
            } else {
                bg_rlt?.background = getDrawable(R.drawable.click_bg_1)
            }
            // Index 2 is the firmware row, the same entry reloadVersion updates; every other row
            // has its subtitle cleared and badge hidden.
            if (position == 2) {
                if (sm != null && sm.hasOta) {
                    // 有升级
                    sub_text?.text = getString(R.string.有新版本)
                    new_text?.visibility = View.VISIBLE
                } else {
                    // 已是最新
                    new_text?.visibility = View.INVISIBLE
                }
            } else {
                sub_text?.text = ""
                new_text?.visibility = View.INVISIBLE
            }
        }

        override fun initView(): View {
            val view = View.inflate(application, com.velrivik.moduledevice.R.layout.item_device_setting, null)
            title = view.findViewById(com.velrivik.moduledevice.R.id.my_title)
            sub_text = view.findViewById(com.velrivik.moduledevice.R.id.sub_text)
            bg_rlt = view.findViewById(com.velrivik.moduledevice.R.id.bg_rlt)
            new_text = view.findViewById(com.velrivik.moduledevice.R.id.new_text)
            return view
        }
    }

    /**
     * MyBaseAdapter calls createHolder for new rows; the holder is an inner class so it can read
     * dataList and resources.
     */
    inner class MyAdapter(list: List<SettingModel>?) : MyBaseAdapter<SettingModel>(list) {
        override fun createHolder(): BaseHolder<*> {
            return MyViewHolder()
        }
    }

    var dataList: ArrayList<SettingModel>? = ArrayList()
    var mAdapter: MyBaseAdapter<*>? = null

    /**
     * Runs each time the screen becomes visible, so returning from OtaActivity re-queries the
     * server and refreshes the firmware row.
     */
    override fun onStart() {
        super.onStart()
        newOtaRequest()
    }

    // 获取服务器固件信息并刷新版本显示
    fun newOtaRequest() {
        showAlert()
        HttpManager().getOtaInfoFromDevice(OtaInfoResponse::class.java, object : HttpManager.CommonCallBack<OtaInfoResponse> {
            override fun onResponse(response: OtaInfoResponse?) {
                // 升级数据
                runOnUiThread {
                    dismissAlert()
                    Constants.otaInfo = response
                    httpVersion = response?.data?.otaCurrentVersion
                    // 已经有MCU固件版本 就不请求了
                    if (DataTool.instance().getDeviceVersion() == null) {
                        BleTool.getInstance().sendMcuVersion()
                    } else {
                        reloadVersion()
                    }
                }
            }

            override fun onFailure() {
                runOnUiThread { dismissAlert() }
            }
        })
    }


    /**
     * 重新加载固件版本
     */
    fun reloadVersion() {
        // Example: device version "1.2" gives "V1.2"; a server version "V1.3" differs, so the row
        // shows the new-version badge, while "V1.2" shows the up-to-date text.
        deviceVersion = "V" + DataTool.instance().getDeviceVersion()
        val model = dataList?.get(2)
        // A null httpVersion, as after a failed request, always falls through to the up-to-date
        // branch.
        if (httpVersion != null && !deviceVersion.equals(httpVersion)) {
            // 显示有新版
            model?.hasOta = true
            model?.subTitle = ""
        } else {
            model?.hasOta = false
            model?.subTitle = this@DeviceSettingActivity.getString(R.string.已是最新版本)
        }
        // Called both from the network callback's UI block and from main-thread events;
        // runOnUiThread runs at once when already on the main thread.
        runOnUiThread { mAdapter?.notifyDataSetChanged() }
    }

    /**
     * 更新声音显示
     */
    fun reloadVolume() {
        // Only a flag of 1 counts as on; any other value shows the off icon and clears
        // isOpenVolume.
        if (DataTool.instance().getVoiceFlag() == 1) {
            volum_img?.setImageResource(R.drawable.ic_volume_on)
            isOpenVolume = true
        } else {
            volum_img?.setImageResource(R.drawable.ic_volume_off)
            isOpenVolume = false
        }
    }
}
