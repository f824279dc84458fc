/*
 * Shows a report-in-progress screen with a Lottie animation. The activity is registered both with
 * ActivityManager and on the default EventBus. When an Integer event equal to
 * Constants.DismissReporting reaches it on the main thread, it stops the animation and asks
 * ActivityManager to finish this activity. It leaves the bus in onDestroy.
 */
package com.velrivik.moduledevice.activity.device

import android.os.Bundle
import android.view.KeyEvent

import com.airbnb.lottie.LottieAnimationView
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.MyLog
import com.velrivik.moduledevice.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 正在生成报告
 */
class ReportingActivity : BaseActivity() {

    /**
     * Stays null until onCreate binds it, so the event handler reaches it through a null-checked
     * call.
     */
    var lav: LottieAnimationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_reporting)
        lav = findViewById(R.id.lav)
        setTitle(getString(com.tb.library_base.R.string.护理报告))
        setLeftImg(com.tb.library_base.R.mipmap.ic_close)
        // Tracking the activity here lets the finishCurrent call in onGetMessage close it, and
        // lets an ActivityManager finishAll close it too.
        ActivityManager.getInstance().addActivity(this)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        if (`object`.javaClass == Int::class.javaObjectType) {
            if (`object` == Constants.DismissReporting) {
                MyLog.other("dismiss 页面")
                // The animation is cancelled before the activity is finished.
                lav?.cancelAnimation()
                ActivityManager.getInstance().finishCurrent(this@ReportingActivity)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Volume keys bypass BaseActivity's key handling and are reported as not consumed.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> false
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
