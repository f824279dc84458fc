/*
 * Last of four safety-notice pages, opened through ARouter with a1Flag and enterType injected.
 * initView chooses the video URL and notice texts by a1Flag. The bottom button shows an alert and
 * then takes one of two paths. With Constants.isTest it jumps straight to "/home/choose/model".
 * Otherwise it reports the notice as read for the current device and type "A1" or "A2" through
 * HttpManager. On a successful response it finishes every tracked activity, stores the read flag
 * in SharedHelper, and routes by enterType.
 */
package com.velrivik.moduledevice.activity.safety

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.bean.response.CommonIntResponse
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.http.HttpManager
import com.velrivik.moduledevice.R
import com.velrivik.moduledevice.activity.device.MediaBaseActivity

import kotlin.jvm.JvmField

/**
 * @Description: 安全须知4/4页
 */
@Route(path = "/device/safety/safety4")
class SafetyFourActivity : MediaBaseActivity() {

    /**
     * Set by ARouter.inject in onCreate from the "a1Flag" extra; the default true applies when the
     * extra is missing.
     */
    @Autowired
    @JvmField
    var a1Flag: Boolean = true//A2设备为false

    /**
     * Also injected; after success only 1 to 4 lead to a route, and any other value opens no new
     * page.
     */
    @Autowired
    @JvmField
    var enterType: Int = 0 // 1模式 2抓屏搜索 3护理模式列表 4AI形象

    var text1: TextView? = null
    var text2: TextView? = null
    var view2: View? = null

    /**
     * Must run after setContentLayout, since it looks up views and loads the web view. For A1 the
     * second text and view become INVISIBLE, so they still keep their layout space. For A2 both
     * texts are replaced.
     */
    fun initView() {
        if (a1Flag)
            initWebView(CommonUtil.videoUrl())
        else
            initWebView(CommonUtil.quanNengVideoUrl())
        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        view2 = findViewById(R.id.view2)
        if (a1Flag) {
            text2?.visibility = View.INVISIBLE
            view2?.visibility = View.INVISIBLE
        } else {
            text1?.text = "初次使用或尚未适应时，请先使用强度1。否则可能会引发事故、人体受伤。"
            text2?.text = "首次使用前，请认真查看使用引导视频以及快速使用必看指南。"
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_safety4)
        setTitle(getString(com.tb.library_base.R.string.安全须知) + "4/4")
        ActivityManager.getInstance().addActivity(this)
        // Injection must precede initView, which reads a1Flag; otherwise the defaults would pick
        // the A1 content.
        ARouter.getInstance().inject(this)
        initView()
        initListener()
    }

    fun initListener() {
        findViewById<Button>(R.id.bottom_btn).setOnClickListener {
            // The alert is dismissed on the test path, after a successful response or when the
            // request fails (HttpManager shows the failure).
            showAlert()
            // The same "A1"/"A2" value is both the request parameter and the SharedHelper key, so
            // the two stay in step.
            var safetyType = "A1"
            if (!a1Flag) safetyType = "A2"
            // 测试环境下直接跳转到设备模式界面
            if (Constants.isTest) {
                // 去往设备模式界面
                MyLog.http("跳转页面")
                // The test path closes the alert and sets enterDevicePageFlag before routing. It
                // returns before the request, so nothing is finished and no read flag is stored.
                dismissAlert()
                BleTool.getInstance().enterDevicePageFlag = true
                aliARouter("/home/choose/model")
                return@setOnClickListener
            }

            // The request is keyed by Constants.currentMacSN together with safetyType.
            HttpManager().hideUserOperateSafetyPrecautionsSetting(Constants.currentMacSN, safetyType, CommonIntResponse::class.java,
                    object : HttpManager.CommonCallBack<CommonIntResponse?> {
                        override fun onResponse(response: CommonIntResponse?) {
                            // Everything below requires a non-null response whose success is true.
                            response?.let {
                                if (response.success) {
                                    dismissAlert()
                                    // finishAll runs before routing. It clears the tracked
                                    // activities, including this page and the earlier safety pages
                                    // that added themselves, so the next screen opens without
                                    // them.
                                    ActivityManager.getInstance().finishAll()
                                    SharedHelper.getInstance()
                                            .setUseSafety(Constants.currentMacSN, safetyType, true)
                                    MyLog.http("enterTYpe:$enterType")
                                    MyLog.http("a1Flag:$a1Flag")
                                    // Example: enterType 3 routes to "/home/nursing/modelist".
                                    // enterType 1 with a1Flag false matches the branch but opens
                                    // nothing.
                                    when (enterType) {
                                        1 -> {
                                            if (a1Flag) {
                                                MyLog.http("跳转页面")
                                                // 去往设备模式界面
                                                BleTool.getInstance().enterDevicePageFlag = true
                                                aliARouter("/home/choose/model")
                                            }
                                        }

                                        2 -> {
                                            // 去往抓屏搜索界面
                                            aliARouter("/home/deepseek_Search")
                                        }

                                        3 -> {
                                            // 去往护理模式列表界面
                                            aliARouter("/home/nursing/modelist")
                                        }

                                        4 -> {
                                            // 去往Ai形象界面
                                            aliARouter("/home/fullHead/aimade")
                                        }
                                    }
                                }
                            }
                        }

                        override fun onFailure() {
                            dismissAlert()
                        }
                    })
        }
    }

}
