/*
 * Shows an AI-recommended care mode on screen and lets the user start or end it on a Bluetooth
 * device. onCreate fills six routed strings from the intent, saves them colon-joined through
 * SharedHelper, plays two one-shot GIFs and slides in one to five technique labels. When the
 * loading GIF ends, its listener reveals the mode details and the two buttons. The bottom button
 * shows a blocking alert and sends a mode over BleTool, and EventBus Integer messages from the
 * device then dismiss the alert, relabel the button or close every tracked activity. initView must
 * run before initListener, because the animation listener attaches to the GifDrawable that
 * initView creates.
 */
package com.velrivik.module_home.activity.fullHead.aiMade

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tb.library_base.R
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.MyLog
import com.tb.library_base.tool.SharedHelper
import com.tb.library_base.tool.StringUtils
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.ble.BleTool
import com.tb.library_base.tool.ble.DataTool

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

@Route(path = "/home/fullHead/aimade/start")
class AiMadeResultActivity : BaseActivity() {
    /**
     * Together with the five fields below, this field is assigned from same-named intent extras
     * when onCreate calls ARouter inject, and it stays null if the extra is absent.
     */
    @Autowired
    @JvmField
    var modelChild: String? = null

    @Autowired
    @JvmField
    var modelDescription: String? = null

    @Autowired
    @JvmField
    var modelDuration: String? = null

    @Autowired
    @JvmField
    var modelLogic: String? = null

    /**
     * A list separated by "、"; the number of items (1 to 5) decides which labels get text and
     * which slide-in animations run.
     */
    @Autowired
    @JvmField
    var modelTechnology: String? = null

    /**
     * A hex string passed to CommonUtil.parseUnsignedHex, which sends it with sendAiModel and
     * compares it with the device's reported model in reloadBottomButton.
     */
    @Autowired
    @JvmField
    var modelProtocol: String? = null

    var faceGifView: GifImageView? = null
    var bottom_btn: Button? = null
    var left_text1: TextView? = null
    var left_text2: TextView? = null
    var left_text3: TextView? = null
    var left_line1: ImageView? = null
    var left_line2: ImageView? = null
    var left_line3: ImageView? = null
    var right_text1: TextView? = null
    var right_text2: TextView? = null
    var right_line1: ImageView? = null
    var right_line2: ImageView? = null
    var zixun_btn: TextView? = null
    var rlt_bg_left1: RelativeLayout? = null
    var rlt_bg_left2: RelativeLayout? = null
    var rlt_bg_left3: RelativeLayout? = null
    var rlt_bg_right1: RelativeLayout? = null
    var rlt_bg_right2: RelativeLayout? = null

    /**
     * Set by zixun_btn and cleared in onStop; while it is true, reloadBottomButton skips the model
     * comparison, so the 0x80 switch sent for the new recommendation does not close the screens.
     */
    var clickReBtn = false
    /**
     * Set when the end action is chosen, so that a later report of model 0x80 closes all screens
     * instead of counting as a mismatch.
     */
    var clickEnd = false

    // 定义GIF资源
    var gifView: GifImageView? = null

    // GifDrawable对象用于精细控制
    var gifDrawable: GifDrawable? = null
    /**
     * Drives the face GIF, which also plays exactly once.
     */
    var faceDrawable: GifDrawable? = null


    var recomend_text: TextView? = null
    var modelLogic_text: TextView? = null
    var time_text: TextView? = null
    var tescription_text: TextView? = null

    /**
     * Closes every activity registered with ActivityManager, not only this one.
     */
    override fun backClick(v: View?) {
        super.backClick(v)
        ActivityManager.getInstance().finishAll()
    }

    fun initListener() {
        // Switches the device to 0x80 only when it is not already in that model, then routes to
        // "/home/fullHead/aimade"; the flag is raised first so the resulting Model event is
        // ignored.
        findViewById<View>(com.velrivik.module_home.R.id.zixun_btn).setOnClickListener {
            clickReBtn = true
            if (DataTool.instance().model != 0x80) {
                BleTool.getInstance().sendModel(CommonUtil.parseUnsignedHex("0x80"))
            }
            aliARouter("/home/fullHead/aimade")
        }
        bottom_btn?.setOnClickListener {
            // The alarm code 18 check comes before the connection check, so a missing head blocks
            // the action even when connected.
            if (DataTool.instance().alarm == 18) {
                ToastUtil.showToast("未安装治疗头，请安装")
                return@setOnClickListener
            }
            if (!BleTool.getInstance().isConnect) {
                ToastUtil.showToast(getString(R.string.蓝牙断开))
                ActivityManager.getInstance().finishAll()
                return@setOnClickListener
            }
            // The button's own label selects the action, which is why reloadBottomButton and
            // onCreate keep that label in step with DataTool.modelFlag.
            if (bottom_btn?.text.toString() == getString(R.string.结束护理)) {
                clickEnd = true
                // The alert stays up until onGetMessage receives Constants.Model and calls
                // dismissAlert.
                showAlert()
                BleTool.getInstance().sendModel(CommonUtil.parseUnsignedHex("0x80"))
            } else {
                // A null or empty protocol produces a toast and nothing is sent.
                if (!StringUtils.isEmpty(modelProtocol)) {
                    showAlert()
                    BleTool.getInstance().sendAiModel(CommonUtil.parseUnsignedHex(modelProtocol))
                } else {
                    ToastUtil.showToast("没有模式协议")
                }
            }
        }

        // 设置动画监听器
        gifDrawable?.addAnimationListener { loopNumber ->
            gifView?.visibility = View.GONE
            // Runs when the loading GIF finishes its single loop (setLoopCount(1) in initView);
            // loopNumber is ignored, and until then the details and buttons keep their layout
            // visibility.
            modelLogic_text?.visibility=View.VISIBLE
            recomend_text?.visibility=View.VISIBLE
            time_text?.visibility=View.VISIBLE
            recomend_text?.text = "AI推荐模式"
            // A null modelDuration is rendered as the text "null" by the string template.
            time_text?.text = "护理时间:$modelDuration"
            tescription_text?.text = modelDescription
            modelLogic_text?.text = modelLogic
            bottom_btn?.visibility=View.VISIBLE
            zixun_btn?.visibility=View.VISIBLE
        }

        // The check avoids EventBus's error on double registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun initView() {
        bottom_btn = findViewById(com.velrivik.module_home.R.id.bottom_btn)
        left_text1 = findViewById(com.velrivik.module_home.R.id.left_text1)
        left_text2 = findViewById(com.velrivik.module_home.R.id.left_text2)
        left_text3 = findViewById(com.velrivik.module_home.R.id.left_text3)
        right_text1 = findViewById(com.velrivik.module_home.R.id.right_text1)
        right_text2 = findViewById(com.velrivik.module_home.R.id.right_text2)

        zixun_btn = findViewById(com.velrivik.module_home.R.id.zixun_btn)

        gifView = findViewById(com.velrivik.module_home.R.id.gifView)

        // The cast on the next line relies on GifImageView turning this GIF resource into a
        // GifDrawable, and it throws otherwise.
        gifView!!.setImageResource(com.velrivik.module_home.R.drawable.ai_made_loading)

        gifDrawable = gifView!!.drawable as GifDrawable
        // One loop means the animation listener added in initListener fires once.
        gifDrawable?.setLoopCount(1)
        gifDrawable?.start()


        faceGifView = findViewById(com.velrivik.module_home.R.id.faceGifView)

        faceGifView!!.setImageResource(com.velrivik.module_home.R.drawable.face)

        faceDrawable = faceGifView!!.drawable as GifDrawable
        faceDrawable?.setLoopCount(1)
        faceDrawable?.start()

        recomend_text = findViewById(com.velrivik.module_home.R.id.recomend_text)
        time_text = findViewById(com.velrivik.module_home.R.id.time_text)
        tescription_text = findViewById(com.velrivik.module_home.R.id.tescription_text)
        modelLogic_text = findViewById(com.velrivik.module_home.R.id.modelLogic_text)
    }


    /**
     * translationY is absolute, not additive, so repeated calls end at the same offset; alpha is
     * 0.8 during the move and 1.0 after it.
     */
    fun moveDownView(view: View, y: Float, duration: Long) {
        view.animate()
            .translationY(y)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withStartAction { view.alpha = 0.8f }  // 颜色变透明
            .withEndAction { view.alpha = 1.0f }
            .start()
    }

    /**
     * The box starts 200dp above its layout spot through a negative top margin and moves down
     * 240dp, ending 40dp below it; at density 2.0 that is a -400px margin and a 480px translation,
     * and the line moves in 500ms so it arrives before the box's 1000ms.
     */
    fun moveFisrtLeft() {
        rlt_bg_left1 = findViewById(com.velrivik.module_home.R.id.rlt_bg_left1)
        left_line1 = findViewById(com.velrivik.module_home.R.id.left_line1)

        rlt_bg_left1?.visibility = View.VISIBLE
        left_line1?.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            rlt_bg_left1?.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = -dpToPx(200f, this).toInt()
        rlt_bg_left1?.layoutParams = params


        moveDownView(left_line1!!, dpToPx(240f, this), 500)
        moveDownView(rlt_bg_left1!!, dpToPx(240f, this), 1000)
    }


    /**
     * Both views are pushed 200dp via negative right margins, then move left by 275dp for the line
     * and 230dp for the box, with the line again the faster of the two.
     */
    fun moveFisrtRight() {
        rlt_bg_right1 = findViewById(com.velrivik.module_home.R.id.rlt_bg_right1)
        right_line1 = findViewById(com.velrivik.module_home.R.id.right_line1)

        rlt_bg_right1?.visibility = View.VISIBLE
        right_line1?.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            rlt_bg_right1?.layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = -dpToPx(200f, this).toInt()
        rlt_bg_right1?.layoutParams = params

        val params1: ViewGroup.MarginLayoutParams =
            right_line1?.layoutParams as ViewGroup.MarginLayoutParams
        params1.rightMargin = -dpToPx(200f, this).toInt()

        right_line1?.layoutParams = params1


        moveRightView(right_line1!!, -dpToPx(275f, this), 500)
        moveRightView(rlt_bg_right1!!, -dpToPx(230f, this), 1000)
    }

    /**
     * Moves either way, since the sign of x decides; the left items pass positive values and the
     * right items pass negative ones.
     */
    fun moveRightView(view: View, x: Float, duration: Long) {
        view.animate()
            .translationX(x)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withStartAction { view.alpha = 0.8f }  // 颜色变透明
            .withEndAction { view.alpha = 1.0f }
            .start()
    }


    /**
     * Mirrors moveFisrtRight from the left side with a -200dp left margin, then moves right by
     * 280dp for the line and 200dp for the box.
     */
    fun moveSecondLeft() {
        rlt_bg_left2 = findViewById(com.velrivik.module_home.R.id.rlt_bg_left2)
        left_line2 = findViewById(com.velrivik.module_home.R.id.left_line2)


        rlt_bg_left2?.visibility = View.VISIBLE
        left_line2?.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            rlt_bg_left2?.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = -dpToPx(200f, this).toInt()


        rlt_bg_left2?.layoutParams = params

        val params1: ViewGroup.MarginLayoutParams =
            left_line2?.layoutParams as ViewGroup.MarginLayoutParams
        params1.leftMargin = -dpToPx(200f, this).toInt()

        left_line2?.layoutParams = params1


        moveRightView(left_line2!!, dpToPx(280f, this), 500)
        moveRightView(rlt_bg_left2!!, dpToPx(200f, this), 1000)


    }


    /**
     * Same pattern as moveFisrtRight, but the line travels 300dp.
     */
    fun moveSecondRight() {
        rlt_bg_right2 = findViewById(com.velrivik.module_home.R.id.rlt_bg_right2)
        right_line2 = findViewById(com.velrivik.module_home.R.id.right_line2)

        rlt_bg_right2?.visibility = View.VISIBLE
        right_line2?.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            rlt_bg_right2?.layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = -dpToPx(200f, this).toInt()
        rlt_bg_right2?.layoutParams = params
        val params1: ViewGroup.MarginLayoutParams =
            right_line2?.layoutParams as ViewGroup.MarginLayoutParams
        params1.rightMargin = -dpToPx(200f, this).toInt()
        right_line2?.layoutParams = params1

        moveRightView(right_line2!!, -dpToPx(300f, this), 500)
        moveRightView(rlt_bg_right2!!, -dpToPx(230f, this), 1000)
    }

    /**
     * Same pattern as moveSecondLeft, with moves of 310dp for the line and 225dp for the box.
     */
    fun moveThirdLeft() {
        rlt_bg_left3 = findViewById(com.velrivik.module_home.R.id.rlt_bg_left3)
        left_line3 = findViewById(com.velrivik.module_home.R.id.left_line3)


        rlt_bg_left3?.visibility = View.VISIBLE
        left_line3?.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            rlt_bg_left3?.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = -dpToPx(200f, this).toInt()


        rlt_bg_left3?.layoutParams = params

        val params1: ViewGroup.MarginLayoutParams =
            left_line3?.layoutParams as ViewGroup.MarginLayoutParams
        params1.leftMargin = -dpToPx(200f, this).toInt()

        left_line3?.layoutParams = params1


        moveRightView(left_line3!!, dpToPx(310f, this), 500)
        moveRightView(rlt_bg_left3!!, dpToPx(225f, this), 1000)


    }

    /**
     * inject must run before setAiMade so that the saved string holds the routed values; any field
     * still null is saved as the text "null" between the colons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(com.velrivik.module_home.R.layout.activity_start_ai_made)
        setTitle("AI推荐模式")
        with(window) {
            statusBarColor = resources.getColor(R.color.white)
        }
        ARouter.getInstance().inject(this)
        setLeftImg(R.mipmap.ic_close)
        ActivityManager.getInstance().addActivity(this)
        SharedHelper.getInstance().setAiMade(
            "$modelChild:$modelDescription:$modelDuration:$modelLogic:$modelTechnology:$modelProtocol"
        )
        initView()
        initListener()
        // A null modelTechnology skips every branch, an empty string splits to one empty item that
        // still animates the first label, and six or more items fill no labels; for example
        // "A、B、C" fills left_text1, left_text3 and right_text2 and animates those three.
        val techniques = modelTechnology?.split("、")
        if (techniques?.size == 5) {
            left_text1?.text = techniques?.get(0)
            left_text2?.text = techniques?.get(1)
            left_text3?.text = techniques?.get(2)
            right_text1?.text = techniques?.get(3)
            right_text2?.text = techniques?.get(4)

            moveFisrtLeft()
            moveSecondLeft()
            moveThirdLeft()
            moveFisrtRight()
            moveSecondRight()
        } else if (techniques?.size == 4) {
            left_text1?.text = techniques?.get(0)
            left_text3?.text = techniques?.get(1)
            right_text1?.text = techniques?.get(2)
            right_text2?.text = techniques?.get(3)

            moveFisrtLeft()
            moveThirdLeft()
            moveFisrtRight()
            moveSecondRight()

        } else if (techniques?.size == 3) {
            left_text1?.text = techniques?.get(0)
            left_text3?.text = techniques?.get(1)
            right_text2?.text = techniques?.get(2)

            moveFisrtLeft()
            moveThirdLeft()
            moveSecondRight()
        } else if (techniques?.size == 2) {
            left_text1?.text = techniques?.get(0)
            right_text2?.text = techniques?.get(1)

            moveFisrtLeft()
            moveSecondRight()

        } else if (techniques?.size == 1) {
            left_text1?.text = techniques?.get(0)

            moveFisrtLeft()
        }
        // If the device already reports modelFlag 2, the button opens as the end action.
        if (DataTool.instance().modelFlag == 2) {
            bottom_btn?.text = getString(R.string.结束护理)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; only Integer payloads are handled, identified by comparing the
     * class name as a string, and they are then matched against Constants values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGetMessage(data: Any) {
        MyLog.ble("收到监听:" + data::class.java)
        if (data::class.java.toString() == "class java.lang.Integer") {
            if (data == Constants.Model) {
                MyLog.http("收到Model")
                dismissAlert()
                reloadBottomButton()
            } else if (data == Constants.HeadType) {
                // A head type other than 2 closes all screens.
                if (DataTool.instance().headType != 2) {
                    ActivityManager.getInstance().finishAll()
                }
            } else if (data == Constants.BleConnectFailure) {
                ToastUtil.showToast(getString(R.string.蓝牙断开))
                ActivityManager.getInstance().finishAll()
            }
        }
    }

    /**
     * Clearing the flag here means that, after returning from the screen opened by zixun_btn,
     * later Model events are checked again.
     */
    override fun onStop() {
        super.onStop()
        clickReBtn = false
    }

    /**
     * 刷新底部按钮
     */
    fun reloadBottomButton() {
        // Example: if modelProtocol parses to 0x21 and the device reports 0x30 with clickEnd
        // false, the model name is toasted and all screens close; if the device reports 0x80 after
        // the end action, the first test is skipped and the second one closes all screens.
        if (DataTool.instance().modelFlag == 2) {
            bottom_btn?.text = getString(R.string.结束护理)
        } else {
            bottom_btn?.text = getString(R.string.开始护理)
            // While the re-recommendation switch is pending, the label is updated but no mismatch
            // handling runs.
            if (clickReBtn) return
            // If the device's model differs from modelProtocol, its name is shown and all screens
            // close, unless it is the 0x80 that the end button asked for.
            if (CommonUtil.parseUnsignedHex(modelProtocol) != DataTool.instance().model
                && !(clickEnd && DataTool.instance().model == 0x80)) {
                ToastUtil.showToast(CommonUtil.getModel2String(this, DataTool.instance().model))
                ActivityManager.getInstance().finishAll()
                return
            }
            if (clickEnd && DataTool.instance().model == 0x80) {
                ActivityManager.getInstance().finishAll()
            }
        }
    }

    /**
     * Multiplies by the display density; for example, 200dp at density 2.75 gives 550px, and
     * margin callers truncate the result with toInt.
     */
    fun dpToPx(dp: Float, context: Context): Float {
        val density = context.resources.displayMetrics.density
        return dp * density
    }
}
