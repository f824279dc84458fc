// Stand-in for the Aliyun IoT SDK's LoginBusiness (the SDK is not available): a plain in-memory session,
// answered on the main looper.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LoginBusiness {
    private static boolean login;
    private static String authCode;

    public static boolean isLogin() {
        return login;
    }

    /**
     * An empty auth code fails; any other code opens the session.
     */
    public static void authCodeLogin(String code, ILoginCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(code)) {
            handler.post(() -> {
                if (callback != null) callback.onLoginFailed(-1, "authCode is empty");
            });
            return;
        }
        authCode = code;
        login = true;
        handler.post(() -> {
            if (callback != null) callback.onLoginSuccess();
        });
    }

    public static void logout(ILogoutCallback callback) {
        login = false;
        authCode = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onLogoutSuccess();
        });
    }
}
