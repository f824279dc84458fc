/*
 * Shows the second of four safety-notice screens and leads on to the third. After setting up the
 * layout and title and registering with ActivityManager, onCreate has ARouter fill a1Flag and
 * enterType from the Intent, then builds the view. When a1Flag is false, initView replaces the
 * first notice and the image, and it hides the second notice along with view2. When a1Flag is
 * true, the layout is left as it is.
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
 * 安全须知2/4[SafetyTwoActivity]
 *
 */
@Route(path = "/device/safety/safety2")
class SafetyTwoActivity : BaseActivity() {

    var img: ImageView? = null
    var text1: TextView? = null
    var text2: TextView? = null
    var view2: View? = null
    @Autowired
    @JvmField
    var a1Flag = true
    @Autowired
    @JvmField
    var enterType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_safety2)
        setTitle(getString(com.tb.library_base.R.string.安全须知) + "2/4")
        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)
        ActivityManager.getInstance().addActivity(this)
        // Runs before initView because initView branches on a1Flag; without it, a1Flag would stay
        // true.
        ARouter.getInstance().inject(this)
        initView()
        initListener()
    }

    fun initView() {
        img = findViewById(R.id.img)
        text2 = findViewById(R.id.text2)
        view2 = findViewById(R.id.view2)
        text1 = findViewById(R.id.text1)
        if(!a1Flag) {
            text1?.text = "使用前确认电极是否有裂痕、变形、破损等不良情况，如有类似情况，请勿使用。否则可能会导致肌肤问题、人体受伤。"
            text2?.visibility = View.INVISIBLE
            view2?.visibility = View.INVISIBLE
            img?.setImageResource(com.tb.library_base.R.mipmap.quanneng_safe2)
        }
    }

    fun initListener() {
        findViewById<TextView>(R.id.next_text).setOnClickListener {
            // Forwards a1Flag and enterType unchanged, so the third screen takes the same branch.
            ARouter.getInstance().build("/device/safety/safety3").withBoolean("a1Flag", a1Flag).withInt("enterType", enterType).navigation()
        }
    }
}
