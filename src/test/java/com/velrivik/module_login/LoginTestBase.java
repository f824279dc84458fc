package com.velrivik.module_login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tb.library_base.tool.CommonUtil;
import com.velrivik.beautyapparatus_android.AppTest;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** What the login tests share: typing, tapping, the code the server sent, toasts, and plain calls to the server. */
abstract class LoginTestBase extends AppTest {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the first view in the screen whose text is that string resource (for views without an id). */
    static void tapText(Activity a, int string) {
        View v = find(a.getWindow().getDecorView(), a.getString(string));
        if (v == null) throw new AssertionError("no view shows " + a.getString(string));
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps the view that asks for a code and returns the new code that the server sent to the account. */
    String sendCode(Activity a, int id, String account) {
        String before = server.lastCode(account);
        tap(a, id);
        if (!waitUntil(() -> server.lastCode(account) != null && !Objects.equals(server.lastCode(account), before))) {
            throw new AssertionError("no code sent to " + account);
        }
        return server.lastCode(account);
    }

    /** The next screen that the app starts, waiting for the server's answers. */
    Intent nextScreen() {
        Intent[] next = new Intent[1];
        if (!waitUntil(() -> (next[0] = nextStarted()) != null)) throw new AssertionError("no screen started");
        return next[0];
    }

    /** The names of the screens that the app started at once (waiting for the server's answers), in start order. */
    List<String> screensStarted() {
        List<String> names = new ArrayList<>();
        for (Intent i = nextScreen(); i != null; i = nextStarted()) names.add(0, i.getComponent().getClassName());
        return names;
    }

    /** The text of the toast shown since the last call (the app keeps one toast and changes its text). */
    static String toast() {
        if (!waitUntil(() -> ShadowToast.getLatestToast() != null)) return null;
        TextView text = ShadowToast.getLatestToast().getView().findViewById(com.tb.library_base.R.id.tv_toast_text);
        ShadowToast.reset();
        return text.getText().toString();
    }

    /** Gives the phone number's account a password straight at the server (the app's reset request), as set-up. */
    void givePassword(String account, String password) throws IOException {
        call("GET", "robot/api/getCode?phone=" + account, null);
        call("POST", "robot/mry/user/registerLoginByPhoneCodeAndPassWord", "{\"account\":\"" + account
                + "\",\"verificationCode\":\"" + server.lastCode(account) + "\",\"passWord\":\"" + CommonUtil.getMD5Str(password) + "\"}");
    }

    /** Whether the server lets the account log in with that password. */
    boolean passwordWorks(String account, String password) throws IOException {
        return call("POST", "robot/mry/user/registerLoginWithPassWord", "{\"account\":\"" + account
                + "\",\"passWord\":\"" + CommonUtil.getMD5Str(password) + "\"}").contains("\"success\":true");
    }

    /** A plain HTTP call to the server; returns the body. */
    String call(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
