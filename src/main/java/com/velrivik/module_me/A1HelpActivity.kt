/*
 * Shows a help screen with three rows, each opening an address in an external viewer. The
 * addresses come from CommonUtil.installUrl(), CommonUtil.quitInstallUrlCN and
 * CommonUtil.instructionsUrl(). The activity registers itself with ActivityManager when it is
 * created.
 */
package com.velrivik.module_me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.tool.ActivityManager
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.ToastUtil

class A1HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_a1_help)
        setTitle("美容仪")
        window.statusBarColor = resources.getColor(com.tb.library_base.R.color.white)
        ActivityManager.getInstance().addActivity(this)
        findViewById<RelativeLayout>(R.id.rlt1).setOnClickListener {
            download(CommonUtil.installUrl())
        }
        findViewById<RelativeLayout>(R.id.rlt11).setOnClickListener {
            download(CommonUtil.quitInstallUrlCN)
        }
        findViewById<RelativeLayout>(R.id.rlt2).setOnClickListener {
            download(CommonUtil.instructionsUrl())
        }

    }

    /**
     * Hands the address to whatever app handles ACTION_VIEW. If no app can open it, startActivity
     * throws, and the catch shows a toast asking the user to install a browser instead of
     * crashing.
     */
    fun download(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showToast("请安装浏览器")
        }
    }

}
