/*
 * Lists nursing modes from a cached list and from the server, and turns a tapped mode into a
 * Bluetooth command. onCreate draws any cached list at once. onStart then fetches the list again,
 * and it redraws only when nothing was cached. Every non-empty server list overwrites the cache.
 * EventBus events drive the rest: an Integer event can close this screen or the whole stack, or
 * refetch after an edit. A ModeBean event either opens the custom page or sends the mode protocol
 * and shows an alert. initListener registers the subscriber and onDestroy unregisters it.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.ModeBean
import com.tb.library_base.bean.response.ModelListResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.StringUtils
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.velrivik.module_home.R
import com.velrivik.module_home.adapter.ModeListAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/home/nursing/modelist")
class NursingModelListActivity : BaseActivity() {

    var adapter: ModeListAdapter ?= null
    var recyclerView: RecyclerView ?= null
    /**
     * The same list instance lasts for the whole activity, and reloadData clears it, refills it
     * and hands it to each new adapter.
     */
    var data: ArrayList<ModeBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_nursing_model)
        ActivityManager.getInstance().addActivity(this)
        setTitle(getString(com.tb.library_base.R.string.护理模式))
        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)
        setRightImg(R.drawable.edit_model_img)
        initView()
        initListener()

        // 如果保存的模式列表不为空 则刷新UI
        if (SharedHelper.getInstance().modelList != null && SharedHelper.getInstance().modelList.size > 0) {
            // The cached list is shown at once, and onStart, which runs after onCreate, still asks
            // the server for a fresh copy.
            reloadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initListener, so events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(message: Any) {
        // Events are told apart by comparing the runtime class name as a string, so only boxed Int
        // and ModeBean messages are handled and any other type is ignored.
        if (message.javaClass.toString() == "class java.lang.Integer") {
            if (message == Constants.Model) {
                MyLog.http("收到Model")
                dismissAlert()
                // Constants.Model closes only this screen and ends the alert shown when a mode was
                // sent.
                ActivityManager.getInstance().finishCurrent(this)
            } else if (message == Constants.EditModelSuccess){ // 编辑成功
                MyLog.http("编辑成功")
                // The list is refetched with refresh true, so the edited list is both cached and
                // redrawn.
                requestData(true)
            } else if(message == Constants.BleConnectFailure){
                ToastUtil.showToast(getString(com.tb.library_base.R.string.蓝牙断开))
                ActivityManager.getInstance().finishAll()
            } else if (message == Constants.HeadType){
                if(DataTool.instance().headType != 2){
                    // Any head type other than 2 closes every activity in the stack.
                    ActivityManager.getInstance().finishAll()
                }
            }
        } else if (message.javaClass.toString() == "class com.tb.library_base.bean.ModeBean") {
            val bean = message as ModeBean

            // 先判断是个有头
            if (DataTool.instance().alarm == 18) {
                ToastUtil.showToast("未安装治疗头，请安装")
                return
            }

            if (bean.uniqueTopic.equals("m0")) { // 定制模式
                aliARouter("/home/fullHead/custom")
            } else if (!StringUtils.isEmpty(bean.modelProtocol)) {
                showAlert()
                // The protocol string is parsed as unsigned hex and sent, and the alert then stays
                // up until a Constants.Model event arrives, unless the check below matches.
                BleTool.getInstance().sendModel(CommonUtil.parseUnsignedHex(bean.modelProtocol))

                // 判断当前是不是处在自己设置的模式
                if (DataTool.instance().model == CommonUtil.parseUnsignedHex(bean.modelProtocol)) {
                    // When the current model already equals the sent value, the alert is closed
                    // and all activities are finished at once instead of waiting for an event.
                    dismissAlert()
                    ActivityManager.getInstance().finishAll()
                }

            } else {
                ToastUtil.showToast("没有模式协议")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        var flag = true
        if (SharedHelper.getInstance().modelList != null && SharedHelper.getInstance().modelList.size > 0) {
            flag = false
        } else {
            MyLog.http("需要从服务端中获取数据")
            flag = true
        }
        // refresh is true only when there is no cached list, so an existing cache is updated
        // quietly and shows on the next reloadData.
        requestData(flag)
    }

    /**
     * 请求数据方法
     */
    fun requestData(refresh: Boolean) {
        // 获取页面数据集
        val httpManager = HttpManager()
        // The result comes back through the callback, and a failed request, success false, null
        // data or an empty list all leave the cache and the screen as they were.
        httpManager.getModelList(ModelListResponse::class.java, object : HttpManager.CommonCallBack<ModelListResponse> {
            override fun onResponse(response: ModelListResponse?) {
                if (response != null && response.success)  {
                    val list = response.data
                    if (list != null) {
                        if (list.size > 0) {
                            val modeList = ArrayList<ModeBean>()
                            for (bean in list) {
                                modeList.add(bean)
                            }
                            MyLog.http("保存模式到本地并刷行新UI")
                            // The cache is overwritten whether or not refresh is set, so the next
                            // onCreate draws this list.
                            SharedHelper.getInstance().modelList = modeList
                            if (refresh) {
                                // The list behind the shown adapter is refilled on the UI thread.
                                runOnUiThread { reloadData() }
                            }
                        }
                    }
                }
            }

            override fun onFailure() {

            }
        })
    }

    /**
     * 刷新UI方法
     */
    fun reloadData() {
        data.clear()
        data.addAll(SharedHelper.getInstance().modelList)
        // count is the number of resident modes and is passed to the adapter with the list.
        var count = 0
        for (item in data) {
            if (item != null && item.isResidentModel) {
                count++
            }
        }

        // Resident modes sort before non-resident ones, and pairs of the same kind or with a null
        // return 0. sortWith is stable, so each group keeps its cached order. Example: A(non),
        // B(res), C(non), D(res) becomes B, D, A, C, with count 2.
        data.sortWith(Comparator { item, next ->
            if (item != null && item.isResidentModel && next != null && !next.isResidentModel) {
                -1; // 常驻模式排在非常驻模式前面
            } else if ((item != null && !item.isResidentModel) && (next != null && next.isResidentModel)) {
                1;
            } else 0;
        })

        runOnUiThread {
            // A new adapter replaces the old one on each call rather than being told the data
            // changed.
            adapter = ModeListAdapter(data, count)
            recyclerView?.adapter = adapter
        }

    }

    /**
     * 点击右上角编辑
     */
    override fun rightClick(view: View?) {
        super.rightClick(view)
        // This opens the model manager, and a later EditModelSuccess event refetches the list.
        aliARouter("/home/manager/model")
    }

    fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
    }

    fun initListener() {
        // The guard stops a second register call for the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
