/*
 * Reacts to a failed HTTP response code. The server-error and network-error codes show a toast,
 * T10046, T20008, T20012 and T10016 post Constants.Logout on the default EventBus, and every other
 * code, listed or not, does nothing.
 */
package com.tb.library_base.tool.http;

import android.app.Activity;

import com.tb.library_base.R;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class HttpErrorUtil {
    public static void detailFailure(String code) {
        // The current activity is used only to localize the server-error text; when there is none,
        // the hardcoded Chinese text is shown instead.
        Activity activity = CommonUtil.getCurrentActivity();
        if (Constants.Service_exception.equals(code)) {
            ToastUtil.showToast(activity != null ? activity.getString(R.string.服务器异常) : "服务器异常");
        } else if (Constants.Http_network_error.equals(code)) {
            // This message is always the fixed Chinese text, never a localized resource.
            ToastUtil.showToast("网络异常");
        } else if ("1".equals(code) || "-1".equals(code) || "100001".equals(code) || "T10001".equals(code) || "T10003".equals(code) ||
                "T10004".equals(code) || "T10008".equals(code) || "T10010".equals(code) || "T10011".equals(code) || "T10012".equals(code) ||
                "T10013".equals(code) || "T10014".equals(code) || "T10017".equals(code) || "T10018".equals(code) || "T10020".equals(code) ||
                "T10023".equals(code) || "T10025".equals(code) || "T10032".equals(code) || "T10033".equals(code) || "T10040".equals(code) ||
                "T10043".equals(code) || "T10044".equals(code) || "T10045".equals(code)) {
        } else if ("T10046".equals(code)) {
            // Logout is only broadcast here; the EventBus subscribers to Constants.Logout carry it
            // out.
            EventBus.getDefault().post(Constants.Logout);
        } else if ("T10047".equals(code) || "T10049".equals(code) || "T10050".equals(code) || "T10051".equals(code) ||
                "T10052".equals(code) || "T10053".equals(code) || "T10054".equals(code) || "T10055".equals(code) || "T10056".equals(code)
                || "T10057".equals(code) || "T20001".equals(code) || "T20002".equals(code) || "T20004".equals(code)
                || "T20005".equals(code) || "T20006".equals(code) || "T20007".equals(code)) {
        } else if ("T20008".equals(code)) {
            EventBus.getDefault().post(Constants.Logout);
        } else if ("T20011".equals(code)) {
        } else if ("T20012".equals(code)) {
            EventBus.getDefault().post(Constants.Logout);
        } else if ("T20013".equals(code)) {
        } else if ("T70017".equals(code) || "T70016".equals(code) || "T70026".equals(code)) {
        } else if ("T400001".equals(code) || "T400002".equals(code) || "T400003".equals(code) ||
                "T400004".equals(code) || "T400005".equals(code) || "T400006".equals(code) ||
                "T400009".equals(code) || "T400011".equals(code)) {
        } else if ("T10016".equals(code)) {
            EventBus.getDefault().post(Constants.Logout);
        }
    }

}
