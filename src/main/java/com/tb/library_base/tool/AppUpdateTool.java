package com.tb.library_base.tool;

import android.app.Activity;

import com.tb.library_base.bean.response.AppUpdateBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.AppUpdateAlert;

/**
 * App强制升级检查
 */
public class AppUpdateTool {

    /**
     * Asks the server whether this version must be upgraded. A forced upgrade shows AppUpdateAlert
     * and never calls back; otherwise, and when the request fails, callBack runs on the HTTP
     * thread.
     */
    public void requestUpdate(Activity activity, Runnable callBack) {
        new HttpManager().isAppForceUpgrade(AppUpdateBean.class, new HttpManager.CommonCallBack<AppUpdateBean>() {
            @Override
            public void onResponse(AppUpdateBean bean) {
                // 版本请求一次; the alert's close button clears the flag again.
                Constants.appUpdateRequestFlage = true;
                if (bean.success && bean.data != null && bean.data.isForceUpgrade) {
                    activity.runOnUiThread(() -> showUpdateAlert(activity));
                } else {
                    callBack.run();
                }
            }

            @Override
            public void onFailure() {
                callBack.run();
            }
        });
    }

    private void showUpdateAlert(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        AppUpdateAlert alert = new AppUpdateAlert().builder(activity);
        // The alert stays up, so returning from the market without updating still blocks the app.
        alert.setCallBackListener(() -> openMarket(activity));
        alert.show();
    }

    /**
     * 打开应用市场
     */
    private void openMarket(Activity activity) {
        String pkg = activity.getPackageName();
        if (CommonUtil.isHuaweiDevice()) {
            // No AppGallery app id is known: without the AppGallery client the web fallback is
            // AppGallery's bare app page.
            CommonUtil.jumpToHuaweiStore(activity, pkg, "");
        } else if (!CommonUtil.isVIVO() || !CommonUtil.jumpToVivoMarket(activity, pkg)) {
            CommonUtil.jumpToXiaomiMarket(activity, pkg);
        }
    }
}
