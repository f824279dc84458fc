/*
 * Shows the third of four safety-notice screens and leads on to the fourth. onCreate sets up the
 * layout and title and registers the screen with ActivityManager. It then lets ARouter fill a1Flag
 * and enterType from the Intent before initView reads them. initView keeps the layout's own
 * content when a1Flag is true, hiding only the fourth notice. Otherwise it swaps in another image
 * and four notice texts. The Next button passes both values on unchanged to the fourth screen.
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
import com.tb.library_base.tool.ActivityManager
import com.velrivik.moduledevice.R

import kotlin.jvm.JvmField

/**
 * 安全须知3/4[SafetyThreeActivity]
 *
 */
@Route(path = "/device/safety/safety3")
class SafetyThreeActivity : BaseActivity() {

    var img: ImageView? = null
    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var text4: TextView? = null
    var view3: View? = null
    var view4: View? = null
    @Autowired
    @JvmField
    var a1Flag = true
    @Autowired
    @JvmField
    var enterType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_safety3)
        setTitle(getString(com.tb.library_base.R.string.安全须知) + "3/4")
        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)
        ActivityManager.getInstance().addActivity(this)
        // Must stay before initView, because initView branches on a1Flag; if injection ran later,
        // a1Flag would still hold its default of true and the alternate content would never show.
        ARouter.getInstance().inject(this)
        initView()
        initListener()
    }

    fun initView() {
        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)
        view3 = findViewById(R.id.view3)
        text4 = findViewById(R.id.text4)
        view4 = findViewById(R.id.view4)
        img = findViewById(R.id.img)
        if (a1Flag) {
            // INVISIBLE keeps the hidden notice's space in the layout, so the other notices do not
            // shift.
            view4?.visibility = View.INVISIBLE
            text4?.visibility = View.INVISIBLE
        } else {
            img?.setImageResource(com.tb.library_base.R.mipmap.quanneng_safe3)
            text1?.text = "请勿单次连续使用超过15分钟，否则可能会导致受伤。"
            text2?.text = "请勿在同一位置停留超过2s，否则可能会导致烫伤。"
            text3?.text = "超声护理头和多功能护理头搭配使用：多效护理美容仪除冰感修护模式1挡及超声CP模式外，使用其他模式前后48小时内请勿使用超声护理头。"
            text4?.text = "请勿贴于眼球、上眼险等眼眶内区域使用;请勿贴于喉部、甲状腺，淋巴附近区域使用。"
        }
    }

    fun initListener() {
        findViewById<TextView>(R.id.next_text).setOnClickListener {
            // Both values are forwarded as received, so the fourth screen takes the same a1Flag
            // branch and gets the same enterType.
            ARouter.getInstance().build("/device/safety/safety4").withBoolean("a1Flag", a1Flag).withInt("enterType", enterType).navigation()
        }
    }
}
