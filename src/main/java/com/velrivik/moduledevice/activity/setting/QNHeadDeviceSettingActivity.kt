/*
 * Runs the settings screen for a connected head device: a header with the device name and a volume
 * toggle, two list rows (device info and firmware upgrade), and a footer delete button. Volume and
 * firmware state are read from DataTool. BLE commands are sent from click handlers, and the screen
 * refreshes when matching EventBus messages reach onGetMessage. Each onStart asks the server for
 * OTA info and compares it with the device version to flag the firmware row. Deleting unbinds on
 * the server, clears the current device in Constants, disconnects BLE and finishes every activity
 * that ActivityManager tracks.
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

import java.util.ArrayList

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/qnsetting")
class QNHeadDeviceSettingActivity : BaseActivity(), AdapterView.OnItemClickListener {
    var listView: ListView? = null
    var mAdapter: MyBaseAdapter<*>? = null
    /**
     * Row order matters: reloadVersion always edits index 1, so the firmware row must stay second
     * in titles.
     */
    var dataList: ArrayList<SettingModel>? = ArrayList<SettingModel>()
    var deviceVersion: String? = null
    var httpVersion: String? = null
    var volum_img: ImageView? = null
    var connect_text: TextView? = null
    var ble_mg: ImageView? = null
    var name_text: TextView? = null
    /**
     * Mirrors the last state applied by reloadVolume; the toggle sends the opposite of this value.
     */
    var isOpenVolume = false

    @Autowired
    @JvmField
    var isHomeEnter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_qn_device_setting)
        setTitle(getString(R.string.设置))
        listView = findViewById(com.velrivik.moduledevice.R.id.list_view)
        ActivityManager.getInstance().addActivity(this)
        // Must run before onGetMessage reads isHomeEnter.
        ARouter.getInstance().inject(this)
        val headerView = layoutInflater.inflate(com.velrivik.moduledevice.R.layout.item_qndevice_head, null)
        connect_text = headerView.findViewById(com.velrivik.moduledevice.R.id.connect_text)
        ble_mg = headerView.findViewById(com.velrivik.moduledevice.R.id.ble_mg)
        volum_img = headerView.findViewById(com.velrivik.moduledevice.R.id.volum_img)
        name_text = headerView.findViewById(com.velrivik.moduledevice.R.id.name_text)
        val httpDeviceBean = Constants.httpDevice
        if (null != httpDeviceBean) {
            name_text?.text = httpDeviceBean.macName
        }
        // Sets the icon and isOpenVolume before the click listener can toggle them.
        reloadVolume()
        // The progress alert stays up until a VolumeFlag message arrives; that handler dismisses
        // it and redraws the icon. Example: voiceFlag 1 gives isOpenVolume true, so a tap sends
        // sendVolume(false).
        volum_img?.setOnClickListener {
            showAlert()
            if (isOpenVolume) {
                BleTool.getInstance().sendVolume(false)
            } else {
                BleTool.getInstance().sendVolume(true)
            }
        }
        listView?.addHeaderView(headerView)
        val footerView = layoutInflater.inflate(com.velrivik.moduledevice.R.layout.item_device_foot, null)
        val delete_btn = footerView.findViewById<Button>(com.velrivik.moduledevice.R.id.delete_btn)
        delete_btn.setOnClickListener {
            // A nonzero otaBinType blocks deletion, matching the toast that says an update is
            // running.
            if (Constants.otaBinType != 0) {
                ToastUtil.showToast(getString(R.string.设备正在更新_无法删除设备))
                return@setOnClickListener
            }
            CommonAlert().builder(this).setText(
                getString(R.string.确认要删除该设备吗),
                getString(R.string.取消),
                getString(R.string.确定)
            ).setCallBack {
                      showAlert()
                      // Only a response with success true clears the device and closes all
                      // activities. An unsuccessful response or a failure just dismisses the
                      // alert.
                      HttpManager().unbindDevice(HttpResponseBean::class.java, object : HttpManager.CommonCallBack<HttpResponseBean?> {
                                  override fun onResponse(bean: HttpResponseBean?) {
                                    runOnUiThread {
                                      dismissAlert()
                                      if (bean?.success == true) {
                                        ToastUtil.showToast(
                                          getString(R.string.删除成功)
                                        )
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
        val titles = arrayOf(
          getString(R.string.设备信息),
          getString(R.string.固件升级)
        )

        // Every row starts without the update flag; reloadVersion sets it on the firmware row
        // later.
        for (i in titles.indices) {
            val model = SettingModel()
            model.title = titles[i]
            model.hasOta = false
            dataList?.add(model)
        }

        mAdapter = MyAdapter(dataList)
        listView?.adapter = mAdapter
        listView?.onItemClickListener = this
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the destroyed activity stops receiving
        // messages.
        EventBus.getDefault().unregister(this)
    }

  /**
   * 新ota请求设备当前版本，然后与服务器对比，显示是否升级最新版本
   */
  fun newOtaRequest() {
      // Both callbacks dismiss this alert. When the device version is still unknown, it is
      // requested over BLE, and the reply arrives as MCUVersion, which calls reloadVersion.
      // Otherwise the comparison runs at once.
      showAlert()
        HttpManager().getOtaInfoFromDevice(OtaInfoResponse::class.java, object : HttpManager.CommonCallBack<OtaInfoResponse?> {
            override fun onResponse(response: OtaInfoResponse?) {
                runOnUiThread {
                  dismissAlert()
                  // Stored globally so other screens can read the same OTA info.
                  Constants.otaInfo = response
                  httpVersion = response?.data?.otaCurrentVersion
                  if (DataTool.instance().deviceVersion == null) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(msg: Any) {
        when (msg) {
            // Losing the BLE connection closes this screen.
            Constants.BleConnectFailure -> {
                ToastUtil.showToast(getString(R.string.蓝牙断开))
                ActivityManager.getInstance().finishCurrent(this@QNHeadDeviceSettingActivity)
            }

            Constants.VolumeFlag -> {
                dismissAlert()
                reloadVolume()
            }

            Constants.MCUVersion -> reloadVersion()
            // An update in progress keeps this screen open when it was entered from home;
            // otherwise it finishes after 200 ms.
            Constants.Updating -> if (isHomeEnter) {
                return
            } else {
                mainHandler.postDelayed({ this@QNHeadDeviceSettingActivity.finish() }, 200)
            }

            Constants.ModifyNameSuccess -> name_text?.text = Constants.httpDevice.macName
            // Any head type other than 2 closes this screen.
            Constants.HeadType -> if (DataTool.instance().headType != 2) {
                finish()
            }
        }
    }

    // position 0 is the header view
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // ListView positions count the header, so each row's position is its dataList index plus
        // one: 1 opens device info and 2 opens the firmware screen.
        when (position) {
          1 -> toActvity(DeviceInfoActivity::class.java)
          2 -> toActvity(OtaActivity::class.java)
          3 -> toActvity(OtaActivity::class.java)
          4 -> {
            CommonAlert().builder(this).setText(
                getString(R.string.确认要恢复出厂设置吗),
                getString(R.string.取消),
                getString(R.string.确定)
            ).setCallBack {
                showAlert()
          }.show()
        }
    }
  }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, so coming back from OtaActivity refreshes the
        // firmware row.
        newOtaRequest()
    }

    fun reloadVersion() {
        // The "V" prefix lets the device version be compared with the server's string. For
        // example, device "1.2" becomes "V1.2"; against httpVersion "V1.3" this sets hasOta.
        deviceVersion = "V"+DataTool.instance().deviceVersion
        val item = dataList?.get(1)
        // The check is exact string inequality, not ordering, so any mismatch counts as an update.
        // A null server version shows the row as up to date.
        if (httpVersion != null && !deviceVersion.equals(httpVersion)) {
            item?.hasOta = true
            item?.subTitle = ""
        } else {
            item?.hasOta = false
            item?.subTitle = getString(R.string.已是最新版本)
        }
        // Posts the refresh to the UI thread; when already on it, the refresh runs immediately.
        runOnUiThread { mAdapter?.notifyDataSetChanged() }
    }
  fun reloadVolume() {
    // Only flag value 1 means on; any other value shows the off icon.
    if (DataTool.instance().voiceFlag == 1) {
      volum_img?.setImageResource(R.drawable.ic_volume_on)
      isOpenVolume = true
    } else {
      volum_img?.setImageResource(R.drawable.ic_volume_off)
      isOpenVolume = false
    }
  }
  /**
   * The adapter is given the activity's dataList, so rows edited in reloadVersion appear after
   * notifyDataSetChanged.
   */
  inner class MyAdapter(list: List<SettingModel>?) : MyBaseAdapter<SettingModel?>(list){
        override fun createHolder(): BaseHolder<*> {
            return MyViewHolder()
        }
    }

    inner class MyViewHolder : BaseHolder<SettingModel?>() {
        var title: TextView? = null
        var sub_text: TextView? = null
        var new_text: TextView? = null
        var bg_rlt: RelativeLayout? = null
        override fun initView(): View {
            // Inflated with the application context.
            val v = View.inflate(this@QNHeadDeviceSettingActivity.application, com.velrivik.moduledevice.R.layout.item_device_setting, null)
            title = v.findViewById(com.velrivik.moduledevice.R.id.my_title)
            sub_text = v.findViewById(com.velrivik.moduledevice.R.id.sub_text)
            bg_rlt = v.findViewById(com.velrivik.moduledevice.R.id.bg_rlt)
            new_text = v.findViewById(com.velrivik.moduledevice.R.id.new_text)
            return v
        }

        override fun bindData() {
            title?.setText(data?.title)
            sub_text?.setText(data?.subTitle)
            // Here position is the adapter index without the header: 0 gets the top background,
            // the last index gets the bottom one, and the rest get the middle one.
            if (position == 0) {
                bg_rlt?.background = getDrawable(R.drawable.clickbg_top)
            } else {
                if (dataList?.let { position == it.size - 1 } == true) {
                    bg_rlt?.background = getDrawable(R.drawable.clickbg_bottom)
                } else {
                    bg_rlt?.background = getDrawable(R.drawable.click_bg_1)
                }
            }
            // Only row 1, the firmware row, shows the badge. With hasOta it replaces the subtitle
            // with the new-version text; otherwise it keeps the subtitle set by reloadVersion.
            // Other rows have their subtitle cleared.
            if (position == 1) {
                if (data?.hasOta == true) {
                    sub_text?.setText(getString(R.string.有新版本))
                    new_text?.visibility = View.VISIBLE
                } else {
                    new_text?.visibility = View.INVISIBLE
                }
            } else {
                sub_text?.setText("")
                new_text?.visibility = View.INVISIBLE
            }
        }
    }
}
