/*
 * Watches Wi-Fi and connectivity broadcasts and keeps a no-network alert in step with the active
 * network. On a connectivity change, a connected Wi-Fi or mobile network starts a report upload
 * and dismisses the alert. A disconnected network shows a toast and the alert, and a missing
 * active network shows the alert without the toast. The alert is held in one field per receiver
 * instance and is only built, shown or cleared inside runnables posted to the current activity's
 * UI thread.
 */
package com.tb.library_base.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.tb.library_base.view.CommonTipAlert;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkConnectChangedReceiver";


    private CommonTipAlert noWorkNetAlert;

    private void showNoNetWork() {
        // When there is no current activity, nothing is shown and the stored alert is left as it
        // is.
        Activity activity = CommonUtil.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (noWorkNetAlert == null || noWorkNetAlert.mContext != activity) {
                    // Built against the activity that is current at the show; later shows on the
                    // same activity reuse it.
                    noWorkNetAlert = new CommonTipAlert().builder(activity)
                            .setText("当前无法连接网络，请检查网络设置",
                                    "我知道了");
                }
                noWorkNetAlert.show();
            });
        }

    }

    private void dimissNoNetWork() {
        Activity activity = CommonUtil.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The field is cleared after the dismiss, so the next show builds a fresh alert on
                // whatever activity is current then.
                if (noWorkNetAlert != null) {
                    noWorkNetAlert.dismiss();
                    noWorkNetAlert = null;
                }
            });
        }

    }


    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The three action checks are separate ifs; a given intent carries one action, so at most
        // one branch does any work.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            new StringBuilder().append("wifiState").append(wifistate);
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
                .getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean isConnected = false;
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                State state = networkInfo.getState();
                isConnected = state == State.CONNECTED;// 判断网络是否已经连接
                new StringBuilder().append("isConnected").append(isConnected);
            }
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //获取联网状态的NetworkInfo对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means there is no default network; it goes to the else branch, which
            // shows the alert but no toast.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    // Only Wi-Fi and mobile are handled; a connected network of any other type
                    // neither uploads nor dismisses the alert.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        //当前使用无线网络
                        UploadReportTool.uploadReport();
                        dimissNoNetWork();
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        //当前使用2G/3G/4G网络
                        UploadReportTool.uploadReport();
                        dimissNoNetWork();
                    }
                } else {
                    //当前没有网络连接
                    ToastUtil.showToast("当前没有网络连接");
                    showNoNetWork();
                }
                new StringBuilder().append("info.getTypeName()").append(info.getTypeName());
                new StringBuilder().append("getSubtypeName()").append(info.getSubtypeName());
                new StringBuilder().append("getState()").append(info.getState());
                new StringBuilder().append("getDetailedState()").append(info.getDetailedState().name());
                new StringBuilder().append("getDetailedState()").append(info.getExtraInfo());
                new StringBuilder().append("getType()").append(info.getType());
            } else {
                // 无网络
                showNoNetWork();
            }
        }
    }
}
