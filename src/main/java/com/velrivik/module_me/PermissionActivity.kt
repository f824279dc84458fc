/*
 * Shows a privacy-settings screen with rows for location, Bluetooth, camera and album/storage
 * permissions, each with a status label that reloadUI fills from the CommonUtil checks. Tapping a
 * row opens this app's system details page if the permission is already granted. Otherwise it
 * opens an explanatory PermissionAlert, and confirming that dialog fires the CommonUtil request
 * for the matching request code. The system's answer arrives in onRequestPermissionsResult, which
 * refreshes the labels on a grant and, on a denial, either reopens the dialog or jumps to settings
 * depending on how quickly the answer came. onStart refreshes the labels again, so changes made in
 * system settings show on return.
 */
package com.velrivik.module_me

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.tb.library_base.base.BaseActivity
import com.tb.library_base.common.Constants
import com.tb.library_base.tool.CommonUtil
import com.tb.library_base.view.PermissionAlert

class PermissionActivity : BaseActivity() {

    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var text4: TextView? = null
    var text5: TextView? = null

    private var permissionAlert: PermissionAlert? = null

    /**
     * Decides where the album permission appears. When true, the album row is collapsed, text5
     * shows the album state and the storage row handles album taps. When false, the album row is
     * visible, text4 shows the state and the storage row ignores taps. It starts true and is not
     * reassigned in this class.
     */
    private var isHiddenEnd = true

    /**
     * Clearing the reference makes the next alertPermission call build a fresh dialog instead of
     * reusing the dismissed one.
     */
    private fun dismissPermissionAlert() {
        permissionAlert?.dismiss()
        permissionAlert = null
    }

    /**
     * Each label gets 已开启 when its CommonUtil check passes and 未开启 otherwise. Null labels are
     * skipped, so calling this before onCreate has bound the views changes nothing.
     */
    private fun reloadUI() {
        //地理位置
        if (CommonUtil.checkLocationPermission(this)) {
            text1?.let { it.text = getString(com.tb.library_base.R.string.已开启) }
        } else {
            text1?.let { it.text = getString(com.tb.library_base.R.string.未开启) }
        }
        //蓝牙
        if (CommonUtil.checkBLEPermission(this)) {
            text2?.let { it.text = getString(com.tb.library_base.R.string.已开启) }
        } else {
            text2?.let { it.text = getString(com.tb.library_base.R.string.未开启) }
        }
        //相机
        if (CommonUtil.checkCameraPermission(this)) {
            text3?.let { it.text = getString(com.tb.library_base.R.string.已开启) }
        } else {
            text3?.let { it.text = getString(com.tb.library_base.R.string.未开启) }
        }
        //读写手机存储
        if (isHiddenEnd) {
            if (CommonUtil.checkAlbumPremission(this)) {
                text5?.let { it.text = getString(com.tb.library_base.R.string.已开启) }
            } else {
                text5?.let { it.text = getString(com.tb.library_base.R.string.未开启) }
            }
        } else {
            if (CommonUtil.checkAlbumPremission(this)) {
                text4?.let { it.text = getString(com.tb.library_base.R.string.已开启) }
            } else {
                text4?.let { it.text = getString(com.tb.library_base.R.string.未开启) }
            }
        }
    }

    /**
     * 访问设置界面
     */
    private fun toSettingPage() {
        // A "package" URI built from this app's package name opens the system details page for
        // this app. A permission that is already granted can only be changed by the user there.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts(
            "package",
            applicationContext.packageName,
            null
        )
        startActivity(intent)
    }

    /**
     * 相册、相机、蓝牙、地理位置授权提示框
     */
    fun alertPermission(requestCode: Int) {
        // One dialog is kept and reused. The setTitle and setCallBack calls below overwrite
        // whatever a previous request code put in it.
        if (permissionAlert == null) {
            permissionAlert = PermissionAlert().builder(this)
        }
        // A request code outside these four leaves the title unchanged, but the dialog is still
        // shown.
        when (requestCode) {
            Constants.CameraRequestCode -> {
                permissionAlert?.setTitle(
                    getString(com.tb.library_base.R.string.访问相机权限),
                    getString(com.tb.library_base.R.string.用于超声美容仪护理使用_更换头像图片_具体请在隐私政策中查看)
                )
            }
            Constants.IMAGE_REQUEST_CODE -> {
                permissionAlert?.setTitle(
                    getString(com.tb.library_base.R.string.访问相册权限),
                    getString(com.tb.library_base.R.string.用于访问您手机中的照片_实现以下功能_自定义更换头像_说明书下载到本地_具体请在隐私政策中查看)
                )
            }
            Constants.BleRequestCode -> {
                permissionAlert?.setTitle(
                    getString(com.tb.library_base.R.string.访问附近设备),
                    getString(com.tb.library_base.R.string.用于搜索连接附近的蓝牙设备_超声美容仪固件升级以及护理使用_具体请在隐私政策中查看)
                )
            }
            Constants.LocationRequestCode -> {
                permissionAlert?.setTitle(
                    getString(com.tb.library_base.R.string.访问地理位置权限),
                    getString(com.tb.library_base.R.string.用于搜索连接附近的蓝牙设备_具体请在隐私政策中查看)
                )
            }
        }
        // Confirming the dialog sends the real system request. Its outcome is delivered later to
        // onRequestPermissionsResult with the same request code.
        permissionAlert!!.setCallBack {
            when (requestCode) {
                Constants.CameraRequestCode -> {
                    CommonUtil.requestCameraPermission(this)
                }
                Constants.IMAGE_REQUEST_CODE -> {
                    CommonUtil.requestAlbumPermission(this)
                }
                Constants.BleRequestCode -> {
                    CommonUtil.requestBLEPermission(this)
                }
                Constants.LocationRequestCode -> {
                    CommonUtil.requestLocationPermission(this)
                }
            }
        }.show()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentLayout(R.layout.activity_permission)
        setTitle(getString(com.tb.library_base.R.string.隐私设置))
        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)
        text4 = findViewById(R.id.text4)
        text5 = findViewById(R.id.text5)


        // Every row follows the same pattern. If the permission is granted, the tap opens
        // settings; if not, it opens the explanatory dialog first.
        findViewById<RelativeLayout>(R.id.location_rlt).setOnClickListener {
            if (CommonUtil.checkLocationPermission(this)) {
                toSettingPage()
            } else {
                alertPermission(Constants.LocationRequestCode)
            }
        }
        //Android版本低于12时隐藏
        val rlt2 = findViewById<RelativeLayout>(R.id.ble_rlt)
        if (CommonUtil.getSDKVersionNumber() < 12) {
            rlt2.visibility = View.GONE
        }
        rlt2.setOnClickListener {
            if (CommonUtil.checkBLEPermission(this)) {
                toSettingPage()
            } else {
                alertPermission(Constants.BleRequestCode)
            }
        }
        findViewById<RelativeLayout>(R.id.camera_rlt).setOnClickListener {
            if (CommonUtil.checkCameraPermission(this)) {
                toSettingPage()
            } else {
                alertPermission(Constants.CameraRequestCode)
            }
        }
        // INVISIBLE alone would keep the row's space, so the height is also forced to 0 to
        // collapse it. The bottom text is relabelled because the storage row takes over album
        // access in this mode.
        val rlt4 = findViewById<RelativeLayout>(R.id.album_rlt)
        if (isHiddenEnd) {
            rlt4.visibility = View.INVISIBLE
            val lp = rlt4.layoutParams
            lp.height = 0
            rlt4.layoutParams = lp
            findViewById<TextView>(R.id.bottom_text).text =
                getString(com.tb.library_base.R.string.允许访问相册权限)
        } else {
            rlt4.visibility = View.VISIBLE
        }

        rlt4.setOnClickListener {
            if (CommonUtil.checkAlbumPremission(this)) {
                toSettingPage()
            } else {
                alertPermission(Constants.IMAGE_REQUEST_CODE)
            }
        }
        // Only in the isHiddenEnd mode does this row act; it reuses the album check and
        // IMAGE_REQUEST_CODE.
        findViewById<RelativeLayout>(R.id.storage_rlt).setOnClickListener {
            if (isHiddenEnd) {
                if (CommonUtil.checkAlbumPremission(this)) {
                    toSettingPage()
                } else {
                    alertPermission(Constants.IMAGE_REQUEST_CODE)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The timestamp is compared below with Constants.requestTime, which this class does not
        // set.
        Constants.resultTime = System.currentTimeMillis()
        // Each entry is handled separately, so several denials can show the dialog more than once;
        // the settings page opens once.
        // An empty array, as from a cancelled request, changes nothing.
        for (res in grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                // A denial that arrives very quickly is treated as the system answering without
                // asking the user. For example, a request at 10,000 ms answered at 10,150 ms gives
                // 150 < 200, so settings opens. An answer at 11,000 ms gives 1,000, so the dialog
                // is shown again.
                if (Constants.resultTime - Constants.requestTime < 200) { //单位ms
                    //空回调，弹出到系统设置
                    toSettingPage()
                    break
                } else {
                    //点击禁止
                    when (requestCode) {
                        Constants.CameraRequestCode -> {
                            alertPermission(Constants.CameraRequestCode)
                        }
                        Constants.IMAGE_REQUEST_CODE -> {
                            alertPermission(Constants.IMAGE_REQUEST_CODE)
                        }
                        Constants.BleRequestCode -> {
                            alertPermission(Constants.BleRequestCode)
                        }
                        Constants.LocationRequestCode -> {
                            alertPermission(Constants.LocationRequestCode)
                        }
                    }
                }
            } else { //PERMISSION_GRANTED
                // Any granted entry refreshes every label and closes the dialog, and the reference
                // is cleared so later denials rebuild it.
                reloadUI()
                dismissPermissionAlert()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        reloadUI()
    }
}
