/*
 * Lists help topics and is reached through the /me/help route. It reuses the shared device-type
 * layout from the base library, relabels that layout's text and makes its row open A1HelpActivity.
 * It also sets a white status bar and registers with ActivityManager.
 */
package com.velrivik.module_me

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.tool.ActivityManager

@Route(path = "/me/help")
class HelpListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.tb.library_base.R.layout.activity_device_type_choose)
        setTitle(getString(com.tb.library_base.R.string.帮助中心))
        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)
        ActivityManager.getInstance().addActivity(this)
        findViewById<RelativeLayout>(com.tb.library_base.R.id.ai_rlr).setOnClickListener { toActvity(A1HelpActivity::class.java) }
        findViewById<TextView>(com.tb.library_base.R.id.text).setText("美容仪")

    }


}
