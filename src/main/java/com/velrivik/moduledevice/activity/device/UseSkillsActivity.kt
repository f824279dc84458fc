/*
 * Routed at "/aidevice/useskill", this page loads CommonUtil.videoUrl() through the inherited
 * initWebView. That call runs only after setContentLayout has put the layout in place.
 */
package com.velrivik.moduledevice.activity.device

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.tb.library_base.tool.CommonUtil
import com.velrivik.moduledevice.R

/**
 * @Description: 使用技巧页
 */
@Route(path = "/aidevice/useskill")
class UseSkillsActivity : MediaBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_use_skill_page)
        setTitle(getString(com.tb.library_base.R.string.使用技巧))
        initWebView(CommonUtil.videoUrl())
    }

}
