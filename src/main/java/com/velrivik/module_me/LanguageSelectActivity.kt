/*
 * Lets the user switch between the mainland Chinese and English locales. onCreate marks the
 * current choice by comparing countries, and each row calls changeLanguage. changeLanguage saves
 * the new locale, posts Constants.FinishHome on the default EventBus and then navigates to the
 * /main/home2 route.
 */
package com.velrivik.module_me

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.AppManager
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.LanguageUtil
import com.tb.library_base.tool.MyLog
import org.greenrobot.eventbus.EventBus
import java.util.Locale

@Route(path = "/me/language")
class LanguageSelectActivity : BaseActivity() {

    var cn_img: ImageView? = null
    var en_img: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_language)

        setTitle(getString(com.tb.library_base.R.string.语言))

        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)

        cn_img = findViewById(R.id.cn_img)
        en_img = findViewById(R.id.en_img)

        // Only the country is compared. A current locale whose country matches neither constant
        // leaves both images unselected.
        val country = LanguageUtil.getLanguage().country
        if (country == LanguageUtil.MAINLAND.country) {
            cn_img?.isSelected = true
            en_img?.isSelected = false
        } else if (country == LanguageUtil.ENGLISH.country) {
            cn_img?.isSelected = false
            en_img?.isSelected = true
        }

        findViewById<RelativeLayout>(R.id.cn_rlt).setOnClickListener {
            changeLanguage(LanguageUtil.MAINLAND)
        }
        findViewById<RelativeLayout>(R.id.english_rlt).setOnClickListener {
            changeLanguage(LanguageUtil.ENGLISH)
        }

        ActivityManager.getInstance().addActivity(this)
    }

    private fun changeLanguage(locale: Locale) {
        // 如果新旧语言一致，不进行操作
        if (LanguageUtil.getLanguage().country == locale.country) {
            MyLog.other("language:语言一致，不需要切换")
            return
        }

        MyLog.other("language:切换语言${locale.country}")
        // 保存语言的切换
        LanguageUtil.setLanguage(AppManager.context, locale)

        // 发送切换语言后的事件通知
        EventBus.getDefault().post(Constants.FinishHome)

        // 再打开首页
        ARouter.getInstance().build("/main/home2").navigation()
    }
}
