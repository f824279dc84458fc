/*
 * First of four safety-notice pages. It receives a1Flag and enterType through ARouter injection
 * and picks its texts and image by a1Flag. Tapping next forwards both values to
 * "/device/safety/safety2". While registered on the EventBus, it reacts to Integer events equal to
 * Constants.HeadType by checking DataTool's headType against 2. If that no longer matches the
 * device type, it finishes all tracked activities.
 */
package com.velrivik.moduledevice.activity.safety

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.ble.DataTool
import com.velrivik.moduledevice.R

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 安全须知1/4
 */
@Route(path = "/device/safety/safety1")
class SafetyOneActivity : BaseActivity() {

    @Autowired
    @JvmField
    var a1Flag: Boolean = true//A2设备为false

    @Autowired
    @JvmField
    var enterType: Int = 0 // 1模式 2抓屏搜索 3护理模式列表 4AI形象

    var img: ImageView? = null
    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var view2: View? = null

    /**
     * 初始化监听
     */
    fun initListener() {
        findViewById<TextView>(R.id.next_text).setOnClickListener {
            // Forwarding both extras keeps the same device type and entry path through the
            // following pages.
            ARouter.getInstance().build("/device/safety/safety2")
                    .withBoolean("a1Flag", a1Flag)
                    .withInt("enterType", enterType).navigation()
        }
        // Registration lives in initListener, so onGetMessage only works after onCreate has called
        // it; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this@SafetyOneActivity))
            EventBus.getDefault().register(this@SafetyOneActivity)
    }

    /**
     * 初始化视图
     */
    fun initView() {
        img = findViewById(R.id.img)
        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)
        view2 = findViewById(R.id.view2)
        // For A1, three views become INVISIBLE and keep their space. For A2 the text and image are
        // swapped instead.
        if (a1Flag) {
            text2?.visibility = View.INVISIBLE
            view2?.visibility = View.INVISIBLE
            text3?.visibility = View.INVISIBLE
        } else {
            text1?.text = "初次使用本产品或搭配凝胶、护肤品等使用本产品前，请务必进行皮肤适应性测试。"
            img?.setImageResource(com.tb.library_base.R.mipmap.quanneng_safe1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_safety1)
        setTitle(getString(com.tb.library_base.R.string.安全须知) + "1/4")
        // 设置状态栏颜色
        window.statusBarColor = this@SafetyOneActivity.resources.getColor(com.tb.library_base.R.color.white)
        // Tracking this page lets the finishAll calls here and on the last safety page close it.
        ActivityManager.getInstance().addActivity(this)
        //ARouter参数注入
        ARouter.getInstance().inject(this)
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@SafetyOneActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        // The class-name comparison passes only boxed Integer events; anything else is ignored.
        if (`object`.javaClass.toString() == "class java.lang.Integer") {
            if (`object` == Constants.HeadType) {
                // Example: a1Flag true with headType 2 finishes everything. a1Flag false with
                // headType 1 also finishes everything. a1Flag false with headType 2 leaves the
                // page open.
                if (a1Flag) {
                    if (DataTool.instance().headType == 2) ActivityManager.getInstance().finishAll()
                }
                if (!a1Flag) {
                    if (DataTool.instance().headType != 2) ActivityManager.getInstance().finishAll()
                }
            }
        }
    }

}
