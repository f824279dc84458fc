/*
 * Shows a fixed report screen whose bottom button simply finishes it. It also closes itself when
 * an Integer event equal to Constants.DismissReporting arrives on the default EventBus. Events
 * arrive only between registration in onCreate and unregistration in onDestroy.
 */
package com.velrivik.moduledevice.activity.device

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button

import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.velrivik.moduledevice.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 护理报告页面
 */
class NoReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_no_report)
        setTitle(getString(com.tb.library_base.R.string.护理报告))
        findViewById<Button>(R.id.bottom_btn).setOnClickListener { finish() }
        setLeftImg(com.tb.library_base.R.mipmap.ic_close)
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(`object`: Any) {
        // The class check comes first, so only a boxed Int is compared with the constant and any
        // other event object is ignored.
        if (`object`.javaClass == Int::class.javaObjectType && `object` == Constants.DismissReporting) finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // For the two volume keys, BaseActivity's handling is skipped and the key is reported
            // as not consumed.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> false
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
