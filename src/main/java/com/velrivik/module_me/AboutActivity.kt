/*
 * Shows the installed version and asks the server for the latest one, revealing an update row when
 * the server's version is newer. onCreate binds the views, fills in the current version and then
 * starts getVersionFromService. The callback does all its view changes inside runOnUiThread, so
 * they happen on the main thread. newFlag links the two halves: a tap on the update row opens the
 * download page only after a response has set newFlag to true.
 */
package com.velrivik.module_me

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.AppNewVersionBean
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.tool.ToastUtil
import com.tb.library_base.tool.http.HttpManager

class AboutActivity : BaseActivity() {

    private var new_rlt: RelativeLayout? = null


    private var new_text: TextView? = null


    private var new_version_text: TextView? = null
    private var text: TextView? = null
    /**
     * Stays false until a successful response reports a newer server version. Until then, taps on
     * the update row do nothing.
     */
    private var newFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_about)

        setTitle(getString(com.tb.library_base.R.string.关于))
        new_version_text = findViewById<TextView>(R.id.new_version_text)
        new_text = findViewById<TextView>(R.id.new_text)
        text = findViewById<TextView>(R.id.text)
        new_rlt = findViewById<RelativeLayout>(R.id.new_rlt)
        // Declared var because the callback may trim a beta suffix from it before comparing.
        var currentVersion: String? = CommonUtil.getVersionName(this)
        findViewById<TextView>(R.id.current_text).text = currentVersion
        // The record-information text opens a fixed web page. Without a browser, the catch shows a
        // toast instead of crashing.
        findViewById<TextView>(R.id.record_information).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://beian.miit.gov.cn/")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.showToast("请安装浏览器后查看")
            }
        }
        findViewById<RelativeLayout>(R.id.new_version_rlt).setOnClickListener {
            if (newFlag) {
                download("https://app.example/scanQrCode.html")
            }
        }

        HttpManager().getVersionFromService(AppNewVersionBean::class.java,object :HttpManager.CommonCallBack<AppNewVersionBean>{
            override fun onResponse(bean: AppNewVersionBean?) {
                runOnUiThread {
                    if (null != bean && bean.success) {
                        // Keeps only the part before the first "beta". For example, "2.1.0beta3"
                        // becomes "2.1.0", so the comparison sees a plain version string.
                        if (currentVersion!!.contains("beta")) {
                            currentVersion = currentVersion!!.split("beta")[0]
                        }
                        // hasNewVersion compares the trimmed local version with the server's
                        // version. Its result also gates the update-row click handler set up
                        // above.
                        newFlag = CommonUtil.hasNewVersion(currentVersion!!, bean.data.serverVersion);
                        if (newFlag) {
                            new_rlt?.let { it.visibility = View.VISIBLE }
                            val data = bean.data
                            new_version_text?.let { it.text = data?.serverVersion }
                            new_text?.let { it.visibility = View.VISIBLE }

                        } else {
                            // No newer version: the update row is hidden and the text view is
                            // shown in its place.
                            new_rlt?.let { it.visibility = View.INVISIBLE }
                            text?.let { it.visibility = View.VISIBLE }

                        }
                    }
                }
            }
            // A failed request leaves the screen as laid out, with newFlag still false.
            override fun onFailure() {
            }
        })
    }

    /**
     * Uses the same ACTION_VIEW launch as the record link, showing a toast when no app can open
     * the address.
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

    fun getVersionName(mContext: Context): String? {
        var versionName = ""
        try {
            // ---get the package info---
            val pm = mContext.applicationContext.packageManager
            val pi = pm.getPackageInfo(mContext.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

}
