/*
 * Runs a screen where the user ticks items in groups of modes, then sends the chosen set to the
 * device over BLE and to the server, while keeping conflicting choices apart. The list in data is
 * filled from the SharedHelper cache in reloadData, and onStart asks the server for a fresh copy,
 * which replaces that cache. Each item tap arrives as an EventBus message. onGetMessage first runs
 * clickItemFunc, which updates the global Constants.isClickAbcd and isClickAll flags and the
 * bottom button, and then grayBtn, which clears items that conflict by uniqueTopic. A tap on the
 * bottom button writes over BLE and saves the selection with addCustomModel; once that succeeds,
 * it refetches after two seconds and calls ActivityManager.finishAll.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode

import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.CustomModelChild
import com.tb.library_base.bean.CustomModelHomeBean
import com.tb.library_base.bean.param.AddCustomParam
import com.tb.library_base.bean.param.OneCustom
import com.tb.library_base.bean.response.CommonIntResponse
import com.tb.library_base.bean.response.CustomModelListResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.velrivik.module_home.adapter.CustomModelAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/home/fullHead/custom")
class CustomModelActivity : BaseActivity() {

    var recyclerView: RecyclerView? = null
    var bottom_btn: Button? = null
    /**
     * Groups shown by the list, each with a modelPattern and a modelChildList. The adapter is
     * built with this list, and each change made here is followed by notifyDataSetChanged. Entries
     * are declared nullable but are dereferenced with !! throughout.
     */
    var data: ArrayList<CustomModelHomeBean?> = ArrayList()
    var adapter: CustomModelAdapter? = null
    /**
     * Set only after the server accepts a save. While it is true, the next successful list fetch
     * calls finishAll instead of reloading the screen.
     */
    var clickStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.module_home.R.layout.activity_custom_model)
        setTitle("自定义模式")
        ActivityManager.getInstance().addActivity(this)
        window.statusBarColor = resources.getColor(R.color.white)
        // initView must run before reloadData, because reloadData puts the adapter created there
        // on the RecyclerView.
        initView()
        initListener()
        reloadData()
    }

    fun initView() {
        recyclerView = findViewById(com.velrivik.module_home.R.id.recyclerView)
        bottom_btn = findViewById(com.velrivik.module_home.R.id.bottom_btn)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        // The adapter is attached to the RecyclerView only in reloadData, and only when the cache
        // has items.
        adapter = CustomModelAdapter(data, this)
    }


    fun initListener() {
        bottom_btn?.setOnClickListener {

            // Stops with a toast before anything is sent when the alarm value read from DataTool
            // equals 0x12.
            if (DataTool.instance().alarm == 0x12) {
                ToastUtil.showToast("未安装治疗头，请安装")
                return@setOnClickListener;
            }
            val setSendBack =
                CommonUtil.getFisrtBitFormData(this, data as ArrayList<CustomModelHomeBean>)

            // The device is written before the server call, so a failed save still leaves the
            // device set.
            BleTool.getInstance().setCustomModel(setSendBack);
            showAlert()
            //发送请求
            val addCustomParam = AddCustomParam()
            val userCustomizeModeParams: ArrayList<OneCustom> = ArrayList()
            addCustomParam.uid = SharedHelper.getInstance().uid.toLong()
            // Builds one OneCustom for each group that has at least one selected child, carrying
            // the modelChild names of those children. Groups with nothing selected are left out of
            // the request.
            data.forEach {
                val oneCustom = OneCustom()
                oneCustom.modelPattern = it?.modelPattern;
                var topic = java.util.ArrayList<String>();
                it!!.modelChildList.forEach {
                    if (it.isCustomizeModel) {
                        topic.add(it.modelChild);
                    }
                }
                if (topic.size > 0) {
                    oneCustom.modelChildList = topic
                    userCustomizeModeParams.add(oneCustom)
                }
            }
            addCustomParam.userCustomizeModeParams = userCustomizeModeParams
            HttpManager().addCustomModel(
                addCustomParam,
                CommonIntResponse::class.java,
                object : HttpManager.CommonCallBack<CommonIntResponse> {
                    override fun onResponse(response: CommonIntResponse?) {
                        if (response!=null && response.success){
                            clickStart =true;
                            // The delay runs on mainHandler. When the refetch returns a non-empty
                            // list, it finds clickStart true and calls finishAll.
                            mainHandler.postDelayed({
                                requestDataFromService(true)
                            },2000)

                        }
                    }

                    // Only a failed request dismisses the alert here.
                    override fun onFailure() {
                        dismissAlert()
                    }

                })
        }
        // Registered once here and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(any: Any) {
        // Matches on the class name string; a level pick (1010) and a CustomModelChild both
        // trigger a refresh.
        if (any.javaClass.toString().equals("class java.lang.Integer")) {
            // This path passes null to grayBtn, so the conflict rules run without restoring any
            // tapped item.
            if (any == Constants.CustomModelClick) {
                clickItemFunc()
                grayBtn(null)
            }
        } else if (any.javaClass.toString()
                .equals("class com.tb.library_base.bean.CustomModelChild")
        ) {
            // Passing the child lets grayBtn put back its tapped state after the conflict passes.
            val child = any as CustomModelChild
            clickItemFunc()
            grayBtn(child)
        }

    }

    /**
     * abcdClickFunc sets the flags first. If no item outside the 挡位 groups is selected, every item
     * in a 挡位 group is cleared and the flags are recomputed, so isClickAll matches the cleared
     * state. Example: with only one 挡位 item selected, isClickAbcd is false, so that item is
     * cleared, isClickAll becomes false and the button is disabled.
     */
    private  fun clickItemFunc(){
        abcdClickFunc()
        if (!Constants.isClickAbcd){
            data.forEach { bean ->
                bean?.modelChildList!!.forEach {
                    // The pattern test is on the outer bean, so it repeats for each child but
                    // selects the whole group.
                    if (bean!!.modelPattern.equals(getString(R.string.挡位))){
                        it.isCustomizeModel = false;
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            abcdClickFunc()
        }
        if (Constants.isClickAll){
            enableBottomBtn()
        }else{
            disEnableBottomBtn()
        }
    }

    override fun onStart() {
        super.onStart()
        //获取一遍最新信息
        var getFromService = true;
        if (SharedHelper.getInstance().customModelList == null || SharedHelper.getInstance().customModelList.size <= 0) {
            MyLog.http("需要从服务端中获取数据")
            getFromService = true;
        } else {
            getFromService = false;
        }
        requestDataFromService(getFromService);
    }
    /**
     * Rebuilds data from the cached list. With a missing or empty cache, data stays empty and the
     * adapter is not attached.
     */
    fun reloadData() {
        data.clear()
        val customModelList = SharedHelper.getInstance().customModelList
        if (customModelList != null && customModelList.size > 0) {
            data.addAll(customModelList)
            clickItemFunc()
            runOnUiThread {
                recyclerView?.adapter = adapter
            }
            // Applies the conflict rules once over the loaded data, with no tapped item.
            grayBtn(null)   //刷新一遍数据
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * When true, grayBtn also sets each item's enabled state. When false, its initial value,
     * grayBtn only clears isCustomizeModel.
     */
    var disableFlag = false;
    /**
     * Works in two passes: the first records which topics are selected, and the second clears
     * items that conflict with that record, so a tapped item can be cleared along with its rival.
     * A last step then restores the tapped child's state. Example: f0 is on and b0 is tapped on.
     * Pass one sets the light and temperature flags, pass two clears f0 because of light and b0
     * because of temperature, and the restore sets b0 back to true, leaving b0 on and f0 off.
     */
    fun grayBtn(child: CustomModelChild?) {
        // a0 or b0 chosen
        var lightGearSelected = false
        // a0 chosen
        var infraredGearSelected = false
        var ozoneGearSelected = false
        var magneticGearSelected = false
        var disinfectionGearSelected = false
        var temperatureGearSelected = false

        // Captured before the passes, which may clear the matching item. It is null when no child
        // is given.
        val checked = child?.isCustomizeModel;
        data.forEach {
            it?.modelChildList!!.forEach {
                if (it.uniqueTopic.equals("a0") || it.uniqueTopic.equals("b0")) {
                    if (it.isCustomizeModel) {
                        lightGearSelected = true
                        if (it.uniqueTopic.equals("a0")) {
                            infraredGearSelected = true
                        }
                    }
                } else if (it.uniqueTopic.equals("f0")) {
                    if (it.isCustomizeModel) {
                        temperatureGearSelected = true
                    }
                } else if (it.isCustomizeModel) {
                    if (it.uniqueTopic.equals("g0")) {
                        disinfectionGearSelected = true;
                    } else if (it.uniqueTopic.equals("h0")) {
                        magneticGearSelected = true;
                    } else if (it.uniqueTopic.equals("j0")) {
                        ozoneGearSelected = true;
                    }
                }
            }
        }

        // Rules applied: a0, b0 or g0 clears f0; f0 clears a0 and b0, and g0 also clears a0; f0,
        // a0 or j0 clears g0; g0 or h0 clears j0; j0 clears h0. The flags come from the first
        // pass, so two selected rivals both get cleared.
        data.forEach {
            it?.modelChildList!!.forEach {
                if (it.uniqueTopic.equals("f0")) {  //温度 当a0，b0被选中时，温度不可选，
                    if (lightGearSelected == true || disinfectionGearSelected == true) {
                        it.isCustomizeModel = false
                        if (disableFlag) {
                            it.enabled = false
                        }
                    } else {
                        if (disableFlag) {
                            it.enabled = true
                        }
                    }
                } else if (it.uniqueTopic.equals("a0") || it.uniqueTopic.equals("b0")) {
                    if (temperatureGearSelected == true) {
                        it.isCustomizeModel = false
                        if (disableFlag) {
                            it.enabled = false
                        }
                    } else {
                        if (disableFlag) {
                            it.enabled = true
                        }
                        if (disinfectionGearSelected) {
                            if (it.uniqueTopic.equals("a0")) {  //灭菌作灭菌为假
                                it.isCustomizeModel = false
                                if (disableFlag) {
                                    it.enabled = false
                                }
                            }
                        }
                    }
                } else if (it.uniqueTopic.equals("g0") || it.uniqueTopic.equals("j0") || it.uniqueTopic.equals(
                        "h0"
                    )
                ) {
                    if (it.uniqueTopic.equals("g0")) {
                        if (temperatureGearSelected == true || infraredGearSelected == true || ozoneGearSelected) {
                            it.isCustomizeModel = false
                            if (disableFlag) {
                                it.enabled = false
                            }
                        } else {
                            if (disableFlag) {
                                it.enabled = true
                            }
                        }
                    } else if (it.uniqueTopic.equals("j0")) {
                        if (disinfectionGearSelected || magneticGearSelected) {
                            it.isCustomizeModel = false;
                            if (disableFlag) {
                                it.enabled = false;
                            }
                        } else {
                            if (disableFlag) {
                                it.enabled = true
                            }
                        }
                    } else if (it.uniqueTopic.equals("h0")) {
                        if (ozoneGearSelected) {
                            it.isCustomizeModel = false
                            if (disableFlag) {
                                it.enabled = false;
                            }
                        } else {
                            if (disableFlag) {
                                it.enabled = true;
                            }
                        }
                    } else {
                        if (disableFlag) {
                            it.enabled = true
                        }
                    }
                }
            }
        }
        // Items are matched by modelChild name. The break leaves only the inner loop, so the first
        // match in each group is set.
        if (!disableFlag) {
            if (child != null) {
                data.forEach {
                    for (item in it?.modelChildList!!) {
                        if (item.modelChild.equals(child.modelChild)) {
                            if (checked!=null){
                                item.isCustomizeModel = checked
                            }
                            break
                        }
                    }
                }
            }
        } else {
            if (Constants.isTest) {
                if (child != null) {
                    data.forEach {
                        it?.modelChildList!!.forEach {
                            if (it.modelChild.equals(child.modelChild)) {
                            }
                        }
                    }
                }

            }
        }

        // Every path through grayBtn ends with this refresh, so the conflict clearing always
        // reaches the list.
        runOnUiThread {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Scans every selected child. isClickAbcd becomes true if a selected child lies in a group
     * whose modelPattern is not the 挡位 string, and isClickAll becomes true if any child is
     * selected. Both are Constants fields, so their values outlive this activity.
     */
    private fun abcdClickFunc(){
        //abcd检测
        var flag_abcd = false;
        var flag_all =false;
        data.forEach{ bean ->
            bean?.modelChildList!!.forEach{
                if (it.isCustomizeModel){
                    if (!bean!!.modelPattern.equals(getString(R.string.挡位))) {
                        flag_abcd = true;
                    }
                    flag_all = true;
                }
            }
        }
        Constants.isClickAbcd = flag_abcd;
        Constants.isClickAll =flag_all;
    }


    /**
     * The drawable and isEnabled always change together, so the look of the button matches whether
     * it can be clicked.
     */
    fun enableBottomBtn() {
        bottom_btn?.background = getDrawable(R.drawable.login_btn)
        bottom_btn?.isEnabled = true
    }

    fun disEnableBottomBtn() {
        bottom_btn?.background = getDrawable(R.drawable.login_dis_btn)
        bottom_btn?.isEnabled = false
    }


    /**
     * Success requires a non-empty data list; any other response, and onFailure, leave both the
     * cache and the screen unchanged. After a save (clickStart), the callback calls finishAll.
     * Otherwise it reloads the screen on the UI thread, and only when flag is true.
     */
    fun requestDataFromService(flag: Boolean) {
        HttpManager().getGroupCustomizeModelList(
            CustomModelListResponse::class.java,
            object : HttpManager.CommonCallBack<CustomModelListResponse> {
                override fun onResponse(responseData: CustomModelListResponse?) {
                    if (responseData != null && responseData.success && responseData.data.size > 0) {
                        SharedHelper.getInstance().customModelList = responseData.data
                        if (clickStart){
                            ActivityManager.getInstance().finishAll()
                        }else{
                            runOnUiThread{
                                if (flag){
                                    reloadData()
                                }
                            }
                        }
                    }
                }
                override fun onFailure() {

                }

            })
    }

}
