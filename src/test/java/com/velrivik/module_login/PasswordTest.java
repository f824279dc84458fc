/*
 * Drives the password screens end to end under Robolectric and checks both the screen that comes
 * next and the account state left behind. Screens are reached by launching an activity directly
 * or, through passwordScreen, from the code-login screen and its dialog. Results are read from the
 * next started intent, the latest toast, SharedHelper's stored account, uid and token, and the
 * server's users and passwords. Tests that need a session log a phone number in first. Each test
 * uses its own phone number.
 */
package com.velrivik.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tb.library_base.tool.SharedHelper;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Password login and its rules, forgotten password, first password, change password, delete account. */
public class PasswordTest extends LoginTestBase {

    /**
     * Reaches PsdLoginActivity the way a user does: open code login, tap the other-login text,
     * pick an option in the dialog that tap opens, then launch whatever intent that started.
     */
    private PsdLoginActivity passwordScreen() {
        SharedHelper.getInstance().setFirstLaunch(true);
        CodeLoginActivity login = launch(new Intent(app, CodeLoginActivity.class));
        tap(login, R.id.othe_login_text);
        // getLatestDialog must be the dialog the tap just opened; clicking its photo_text is what
        // starts the password screen.
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.photo_text).performClick();
        return launch(nextScreen());
    }

    @Test
    public void passwordLogInOpensHome() throws Exception {
        givePassword("13800000014", "abcd1234");
        PsdLoginActivity login = passwordScreen();
        type(login, R.id.phone_editext, "13800000014");
        type(login, R.id.psd_edittext, "abcd1234");
        tap(login, R.id.choose_view);
        tap(login, R.id.login_text);
        // Success shows as three effects together: Home2Activity is the next screen, the phone is
        // stored as the account, and a non-empty access token was saved.
        assertEquals(Home2Activity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("13800000014", SharedHelper.getInstance().getAccount());
        assertFalse(SharedHelper.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void passwordMustBeEightToTwentyOfTwoKinds() {
        // The rules are checked in order: length gates the button, then the two-kinds rule is
        // checked on tap, and only then is a request sent.
        PsdLoginActivity login = passwordScreen();
        View button = login.findViewById(R.id.login_text);
        tap(login, R.id.choose_view);
        type(login, R.id.phone_editext, "13800000015");
        // Seven characters is one short of the minimum, so the button stays disabled.
        type(login, R.id.psd_edittext, "abcd123");
        assertFalse(button.isEnabled());
        type(login, R.id.psd_edittext, "abcd1234abcd1234abcd1");
        // Twenty-one characters were typed but the field holds 20, so the upper limit is enforced
        // by the field itself.
        assertEquals(20, login.psdEditText.length());
        assertTrue(button.isEnabled());
        // Each string is 8 characters of a single kind (letters, digits, symbols), so length
        // passes and only the two-kinds rule refuses it.
        for (String oneKind : new String[]{"abcdefgh", "12345678", "!@#$%^&*"}) {
            type(login, R.id.psd_edittext, oneKind);
            tap(login, R.id.login_text);
            assertEquals(app.getString(com.tb.library_base.R.string.密码格式有误_请重新设置), toast());
        }
        assertNull(login.loadView); // no request
        // Digits plus symbols count as two kinds, so this password passes the local checks and is
        // sent; this number was never given a password.
        type(login, R.id.psd_edittext, "1234!@#$");
        tap(login, R.id.login_text);
        assertEquals("账号未注册，请使用验证码登录", toast()); // the server's answer
    }

    @Test
    public void emailModeOfThePasswordScreenTakesAnAddress() {
        PsdLoginActivity login = launch(new Intent(app, PsdLoginActivity.class).putExtra("emailFlag", true));
        // The extra switches the phone field to plain text with the email-address variation,
        // compared here as the OR of both flags.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login.phoneEdit.getInputType());
    }

    @Test
    public void thePolicyLineIsPressedAndClickedByATap() {
        View policy = passwordScreen().findViewById(R.id.police_text);
        // A one-element array lets the lambda record the click.
        boolean[] clicked = {false};
        policy.setOnClickListener(v -> clicked[0] = true);
        long t = SystemClock.uptimeMillis();
        // A real touch sequence is used rather than performClick, so the press state is exercised
        // too.
        policy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moving the main looper's clock 200 ms lets any delayed press run before isPressed is
        // checked; the ACTION_UP then has to deliver the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(policy.isPressed());
        policy.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        PsdLoginActivity login = passwordScreen();
        tapText(login, com.tb.library_base.R.string.找回密码);
        FindPsdActivity reset = launch(nextScreen());
        type(reset, R.id.phone_editext, "13800000016");
        // The code comes from the server for this phone, so it only matches if the reset screen
        // asked for one.
        type(reset, R.id.code_edittext, sendCode(reset, R.id.send_text, "13800000016"));
        type(reset, R.id.psd_edittext, "new-pass1");
        tap(reset, R.id.choose_view);
        tap(reset, R.id.login_text);
        assertEquals(Home2Activity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("13800000016", SharedHelper.getInstance().getAccount());
        // The new password must work on the server afterwards, not only lead home.
        assertTrue(passwordWorks("13800000016", "new-pass1"));
    }

    @Test
    public void aRefusedResetCodeLeavesSendingOpen() throws Exception {
        FindPsdActivity reset = launch(new Intent(app, FindPsdActivity.class));
        type(reset, R.id.phone_editext, "13800000021");
        // Faulting the getCode path makes the code request fail; finally clears the fault even if
        // the toast assertion throws.
        server.fault("robot/api/getCode", "fail");
        try {
            tap(reset, R.id.send_text);
            assertEquals("服务器内部错误", toast());
        } finally {
            server.fault("robot/api/getCode", null);
        }
        // After more than a second of real time and an idled looper, a started countdown would
        // have changed the label; it still reads as the original get-code text and the button
        // stays enabled.
        Thread.sleep(1100); // a countdown would have ticked
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reset.getString(com.tb.library_base.R.string.获取验证码), reset.sendText.getText().toString());
        assertTrue(reset.sendText.isEnabled());
    }

    @Test
    public void firstPasswordIsSetWhenBothMatch() throws Exception {
        login("13800000017");
        // The uid extra comes from the session just stored by login.
        SetPadActivity set = launch(new Intent(app, SetPadActivity.class).putExtra("uid", SharedHelper.getInstance().getUid()));
        type(set, R.id.psd_edittext, "abcd1234");
        // The two entries differ only in the last character, which is enough for the mismatch
        // toast.
        type(set, R.id.psd2_edittext, "abcd1235");
        tap(set, R.id.login_text);
        assertEquals(app.getString(com.tb.library_base.R.string.两次密码不一致), toast());
        // A matching pair that is letters only passes the match check and fails the format check.
        type(set, R.id.psd_edittext, "abcdefgh");
        type(set, R.id.psd2_edittext, "abcdefgh");
        tap(set, R.id.login_text);
        assertEquals(app.getString(com.tb.library_base.R.string.密码格式有误_请重新设置), toast());
        assertNull(set.loadView); // no request
        type(set, R.id.psd_edittext, "abcd1234");
        type(set, R.id.psd2_edittext, "abcd1234");
        tap(set, R.id.login_text);
        assertEquals(Home2Activity.class.getName(), nextScreen().getComponent().getClassName());
        // After success the set screen finishes as home starts.
        assertTrue(set.isFinishing());
        assertTrue(passwordWorks("13800000017", "abcd1234"));
    }

    @Test
    public void passwordIsChangedWithACode() throws Exception {
        login("13800000018");
        ModifyPsdActivity modify = launch(new Intent(app, ModifyPsdActivity.class));
        // The screen shows the logged-in phone, and the code is sent to that number.
        assertTrue(((TextView) modify.findViewById(R.id.text)).getText().toString().contains("13800000018"));
        type(modify, R.id.code_edittext, sendCode(modify, R.id.send_text, "13800000018"));
        type(modify, R.id.psd_edittext, "changed99");
        tap(modify, R.id.bottom_btn);
        // Submission finishes the screen only after the server answers, so the test waits for it.
        assertTrue(waitUntil(modify::isFinishing));
        assertTrue(passwordWorks("13800000018", "changed99"));
    }

    @Test
    public void accountIsDeletedWithACode() {
        login("13800000019");
        ClearAccountActivity clear = launch(new Intent(app, ClearAccountActivity.class));
        View button = clear.findViewById(R.id.bottom_btn);
        String code = sendCode(clear, R.id.send_text, "13800000019");
        // Dropping the first digit leaves a code one character short, which keeps the button
        // disabled.
        type(clear, R.id.code_edittext, code.substring(1));
        assertFalse(button.isEnabled());
        type(clear, R.id.code_edittext, code);
        tap(clear, R.id.bottom_btn);
        // Deletion takes a second confirmation in a dialog; afterwards code login opens, this
        // screen finishes and the server no longer has the user.
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.sure_text).performClick();
        assertEquals(CodeLoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(clear.isFinishing());
        assertNull(server.user("13800000019"));
    }
}
