/*
 * Shows the start screen, waits 500 ms, then opens a first screen by route and closes itself. In
 * test-URL mode, a stored account leads to the home route and no account leads to the code login.
 * Otherwise the language's country chooses the screen: the mainland country opens the code login,
 * and the HK or English country opens it with emailFlag set to true. onDestroy clears the pending
 * post.
 */
package com.velrivik.beautyapparatus_android

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.LanguageUtil
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.StringUtils

/**
 * 启动页
 */
class StartActivity : AppCompatActivity() {

    private val gitRevision: String
        get() = BuildConfig.gitCommitId

    /**
     * Bound to the main looper, so the delayed block runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        CommonUtil.setBarColor(this,0)
        //延迟500毫秒后跳转页面
        handler.postDelayed({
            if (Constants.isTestUrl) {
                if (!StringUtils.isEmpty(SharedHelper.getInstance().account)) {
                    ARouter.getInstance().build("/main/home2").navigation()
                } else {
                    ARouter.getInstance().build("/login/code").navigation()
                }
            } else {
                val country = LanguageUtil.getLanguage().country
                // A country matching none of the three opens no screen, yet finishSelf still runs
                // and the activity closes.
                if (country == LanguageUtil.MAINLAND.country) {
                    ARouter.getInstance().build("/login/code").navigation()
                } else if (country == LanguageUtil.HK.country || country ==
                        LanguageUtil.ENGLISH.country
                ) {
                    ARouter.getInstance().build("/login/code").withBoolean("emailFlag", true)
                        .navigation()
                }
            }
            finishSelf()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving within the delay cancels the pending navigation.
        handler.removeCallbacksAndMessages(null)
    }

    private fun finishSelf() {
        finish()
        // Passing 0 for both animations closes the start screen with no exit transition.
        overridePendingTransition(0, 0)
    }
}
