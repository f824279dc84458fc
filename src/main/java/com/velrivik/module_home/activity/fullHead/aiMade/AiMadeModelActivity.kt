/*
 * Shows AI recommendation categories from a cached list and lets the user pick options and add up
 * to 100 characters. The button then opens the recommendation route with the three picks and the
 * text. The cache is drawn in onCreate when present, and onStart always requests a fresh list,
 * storing it and drawing it only when nothing was cached. Integer EventBus messages recompute the
 * picks and toggle the button; other messages close screens on Bluetooth loss or on a head type
 * other than 2.
 */
package com.velrivik.module_home.activity.fullHead.aiMade

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.AiMadeHomeBean
import com.tb.library_base.bean.response.AiMadeListResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.DataTool
import com.tb.library_base.tool.http.HttpManager
import com.velrivik.module_home.adapter.AiMadeAdapter

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/home/fullHead/aimade")
class AiMadeModelActivity : BaseActivity(), TextWatcher, View.OnFocusChangeListener {
    var recyclerView: RecyclerView? = null
    var bottom_btn: Button? = null
    var edit_text: EditText? = null
    var number_text: TextView? = null
    var adapter: AiMadeAdapter? = null
    /**
     * The adapter's backing list, refilled in place by reloadData.
     */
    var data: ArrayList<AiMadeHomeBean> = ArrayList()
    /**
     * Set only when a selected child is found for the matching category; an unselected category
     * keeps its earlier value, but the button is then disabled.
     */
    var symptomOne: String? = null
    var symptomTwo: String? = null
    var symptomThree: String? = null
    var supplementText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.module_home.R.layout.activity_ai_made_model)
        ActivityManager.getInstance().addActivity(this)
        setTitle("AI推荐模式")
        window.setStatusBarColor(resources.getColor(R.color.white))
        initView()
        initListener()

        // With a cached list the screen fills at once; otherwise the request in onStart fills it.
        var sp = SharedHelper.getInstance().aiMadeList
        if (sp != null && sp.size > 0) {
            reloadData()
        }
    }

    override fun onStart() {
        super.onStart()
        // True only when nothing was cached, so the response is drawn just once. Later onStart
        // calls still refresh the cache without redrawing.
        var needRequest = false
        var sp = SharedHelper.getInstance().aiMadeList
        if (sp != null && sp.size > 0) {
            MyLog.http("有数据，不需要刷新")
        } else {
            needRequest = true
        }
        HttpManager().getAiMadelList(
            AiMadeListResponse::class.java,
            object : HttpManager.CommonCallBack<AiMadeListResponse> {
                // Failures are ignored; with no cache the list stays empty.
                override fun onFailure() {

                }

                override fun onResponse(response: AiMadeListResponse?) {
                    if (response != null && response.success) {
                        // An empty response leaves the existing cache untouched.
                        if (response.data.size > 0) {
                            SharedHelper.getInstance().setAiMadelList(response.data)
                            if (needRequest) {
                                MyLog.http("首次加载，无数据需要刷新")
                                reloadData()
                            }
                        }
                    }
                }
            })

    }

    fun initListener() {
        edit_text!!.addTextChangedListener(this)
        // The text is read at tap time and may be an empty string.
        bottom_btn?.setOnClickListener {
            // symptomOne to symptomThree are the selections last gathered on event 1014, and the
            // button is enabled only when all three were found.
            supplementText = edit_text?.text.toString()
            ARouter.getInstance().build("/home/fullHead/aimade/deepseek")
                .withString("text1", symptomOne)
                .withString("text2", symptomTwo)
                .withString("text3", symptomThree)
                .withString("text4", supplementText)
                .navigation()
        }
        // The guard keeps onCreate from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun initView() {
        recyclerView = findViewById(com.velrivik.module_home.R.id.recyclerView)
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.setLayoutManager(manager)
        bottom_btn = findViewById(com.velrivik.module_home.R.id.bottom_btn)
        edit_text = findViewById(com.velrivik.module_home.R.id.edit_text)
        // Caps input at 100 characters to match the "/100" counter.
        edit_text?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        number_text = findViewById(com.velrivik.module_home.R.id.number_text)
        disEnableBottomBtn()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        // The class-name test lets only Integer messages through; other types are ignored.
        if (`object`.javaClass.toString() == "class java.lang.Integer") {
            if (`object` == Constants.AIMadeClick) {
                var hasSymptomOne = false
                var hasSymptomTwo = false
                var hasSymptomThree = false
                // If a category has several selected children, the last one in list order wins;
                // for example, options A and B both selected leaves the pick as B.
                for (bean in data) {
                    for (child in bean.modelChildList) {
                        if (child.selected) {
                            if (bean.modelPattern.equals(getString(R.string.皮肤评估))) {
                                symptomOne = child.modelChild
                                hasSymptomOne = true
                            } else if (bean.modelPattern.equals(getString(R.string.年龄定制))) {
                                symptomTwo = child.modelChild
                                hasSymptomTwo = true
                            } else if (bean.modelPattern.equals(getString(R.string.最近最想改善的问题))) {
                                symptomThree = child.modelChild
                                hasSymptomThree = true;
                            }
                        }
                    }
                }
                if (hasSymptomOne && hasSymptomTwo && hasSymptomThree) {
                    enableBottomBtn()
                } else {
                    disEnableBottomBtn()
                }
            } else if (`object` == Constants.BleConnectFailure) {
                ToastUtil.showToast(getString(R.string.蓝牙断开))
                ActivityManager.getInstance().finishAll()
            } else if (`object` == Constants.HeadType) {
                // Any head type other than 2 closes every tracked activity.
                if (DataTool.instance().headType != 2) {
                    ActivityManager.getInstance().finishAll()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        // Counts characters after each change; "hello" shows "5/100".
        number_text!!.setText(edit_text!!.text.toString().length.toString() + "/100")
    }

    override fun afterTextChanged(editable: Editable?) {

    }

    fun reloadData() {
        data.clear()
        var sp = SharedHelper.getInstance().aiMadeList
        if (sp != null && sp.size > 0) {
            data.addAll(sp)
            // The last cached entry is never shown: four cached categories display the first
            // three. The size check above keeps removeAt from failing on an empty list.
            data.removeAt(data.size - 1)
            // Sets a new adapter on the main thread whichever thread calls this, including the
            // network callback.
            runOnUiThread {
                adapter = AiMadeAdapter(data, this)
                recyclerView?.setAdapter(adapter)
            }
        }
    }

    /**
     * Background and enabled state change together so the look matches whether the button can be
     * tapped.
     */
    fun disEnableBottomBtn() {
        bottom_btn?.setBackground(getDrawable(R.drawable.login_dis_btn))
        bottom_btn?.setEnabled(false)
    }

    fun enableBottomBtn() {
        bottom_btn?.setBackground(getDrawable(R.drawable.login_btn))
        bottom_btn?.setEnabled(true)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

    }
}
