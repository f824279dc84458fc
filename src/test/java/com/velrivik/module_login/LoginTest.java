/*
 * Tests the login screen and its related screens against the fake server, reading results from the
 * intents the app starts, SharedHelper and toasts. loginScreen sets the first-launch flag to true,
 * and the notice test shows that accepting the privacy notice stores exactly that. Screens opened
 * through loginScreen are therefore meant to come up already past the notice, while direct
 * launches with the flag false show it. link and page work as a pair: link fires the ClickableSpan
 * over a phrase, and page checks the screen that the span started.
 */
package com.velrivik.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.SharedHelper;
import com.velrivik.beautyapparatus_android.StartActivity;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The start in English, the login screen's rules, e-mail code login (both screens), visitor login, the privacy notice and its pages. */
public class LoginTest extends LoginTestBase {

    /**
     * These string resource ids serve as the expected page titles.
     */
    private static final int AGREEMENT = com.tb.library_base.R.string.用户协议;
    private static final int PRIVACY = com.tb.library_base.R.string.隐私政策;

    private CodeLoginActivity loginScreen(Intent intent) {
        // The flag is set before launch, because the screen reads it as it opens.
        SharedHelper.getInstance().setFirstLaunch(true);
        return launch(intent);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void startInEnglishOpensTheLoginInEmailMode() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // 500 ms of looper time let the start screen's delayed hand-off to the login screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent start = nextStarted();
        // Under the en-rUS locale the start screen asks for email mode.
        assertTrue(start.getBooleanExtra("emailFlag", false));
        CodeLoginActivity login = launch(start);
        assertTrue(login.emailLogin);
        assertEquals("Enter email", login.phoneEdit.getHint().toString());
        type(login, R.id.phone_editext, "amy@example.com"); // an address, not 11 digits
        assertTrue(login.findViewById(R.id.send_text).isEnabled());
    }

    @Test
    public void codeLoginWantsElevenDigitsSixDigitCodeAndTheTick() {
        CodeLoginActivity login = loginScreen(new Intent(app, CodeLoginActivity.class));
        View send = login.findViewById(R.id.send_text), button = login.findViewById(R.id.login_text);
        // Ten digits keep the send button off.
        type(login, R.id.phone_editext, "1380000000");
        assertFalse(send.isEnabled());
        // The field stops at eleven digits, so the twelfth digit is cut off and the number becomes
        // valid.
        type(login, R.id.phone_editext, "138000000029");
        assertEquals("13800000002", login.phoneEdit.getText().toString());
        assertTrue(send.isEnabled());

        String code = sendCode(login, R.id.send_text, "13800000002");
        // The countdown starts at 59 s, and the send button stays off while it runs.
        assertTrue(waitUntil(() -> ((TextView) send).getText().toString().endsWith("(59s)")));
        assertFalse(send.isEnabled());
        // A five-digit code, made by dropping the first digit, leaves the login button off.
        type(login, R.id.code_edittext, code.substring(1));
        assertFalse(button.isEnabled());
        type(login, R.id.code_edittext, code);
        assertTrue(button.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the reminder shown at start goes
        assertEquals(View.INVISIBLE, login.popRlt.getVisibility());
        // Without the choose_view tick, the tap shows popRlt instead of sending a request.
        tap(login, R.id.login_text);
        assertEquals(View.VISIBLE, login.popRlt.getVisibility());
        assertNull(login.loadView); // no request
    }

    @Test
    public void emailModeOfTheLoginScreenLogsInAndAsksForAPassword() {
        CodeLoginActivity login = loginScreen(new Intent(app, CodeLoginActivity.class).putExtra("emailFlag", true));
        assertEquals(login.getString(com.tb.library_base.R.string.请输入邮箱账号), login.phoneEdit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login.phoneEdit.getInputType());
        type(login, R.id.phone_editext, "lin@example.com");
        type(login, R.id.code_edittext, sendCode(login, R.id.send_text, "lin@example.com"));
        tap(login, R.id.choose_view);
        tap(login, R.id.login_text);
        // nextStarted hands out starts newest first, so the call in the next line returns home.
        Intent setPassword = nextScreen(); // started last, after home
        assertEquals(List.of(Home2Activity.class.getName(), SetPadActivity.class.getName()),
                List.of(nextStarted().getComponent().getClassName(), setPassword.getComponent().getClassName()));
        // The password screen receives the uid that the login just stored.
        assertEquals(SharedHelper.getInstance().getUid(), setPassword.getStringExtra("uid"));
        assertEquals("lin@example.com", SharedHelper.getInstance().getAccount());
        assertFalse(SharedHelper.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void emailCodeScreenFromOtherLoginWaysLogsIn() {
        CodeLoginActivity login = loginScreen(new Intent(app, CodeLoginActivity.class));
        tap(login, R.id.othe_login_text);
        // The email_code_text entry in the other-ways dialog opens the separate email code screen.
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.email_code_text).performClick();
        EmailCodeLoginActivity email = launch(nextScreen());
        type(email, R.id.phone_editext, "mei@example.com");
        type(email, R.id.code_edittext, sendCode(email, R.id.send_text, "mei@example.com"));
        tap(email, R.id.choose_view);
        tap(email, R.id.login_text);
        assertEquals(List.of(Home2Activity.class.getName(), SetPadActivity.class.getName()), screensStarted());
        assertEquals("mei@example.com", SharedHelper.getInstance().getAccount());
        // A non-null user record shows that the login created the account on the server.
        assertNotNull(server.user("mei@example.com"));
    }

    @Test
    public void visitorLogsInWithoutAnAccount() {
        CodeLoginActivity login = loginScreen(new Intent(app, CodeLoginActivity.class));
        tap(login, R.id.choose_view);
        // Visitor login also needs the tick first.
        tap(login, R.id.visit_text);
        assertEquals(Home2Activity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(SharedHelper.getInstance().getVisitLoginType());
        String account = SharedHelper.getInstance().getAccount();
        // The generated account has a user record on the server with a uid.
        assertTrue(server.user(account).contains("\"uid\""));
        assertFalse(SharedHelper.getInstance().getAccessToken().isEmpty());
        assertNull(nextStarted()); // no password to set
    }

    @Test
    public void anEmptyAnswerToTheTokenRequestEndsTheLoginWithTheServerError() {
        // The "empty" fault is set on the token request, and the finally block clears it even when
        // an assertion fails.
        server.fault("robot/mry/auth/token/getAccessToken", "empty");
        try {
            CodeLoginActivity login = loginScreen(new Intent(app, CodeLoginActivity.class));
            tap(login, R.id.choose_view);
            tap(login, R.id.visit_text);
            assertEquals(login.getString(com.tb.library_base.R.string.服务器异常), toast());
            assertNull(nextStarted());
        } finally {
            server.fault("robot/mry/auth/token/getAccessToken", null);
        }
    }

    @Test
    public void privacyNoticeOpensItsPagesAndMustBeAccepted() throws Exception {
        CodeLoginActivity login = launch(new Intent(app, CodeLoginActivity.class));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The agreement link is in the notice's sub_text, while the privacy link is in the
        // screen's police_text.
        link(notice.findViewById(com.tb.library_base.R.id.sub_text), login.getString(com.tb.library_base.R.string._用户协议_));
        page(AGREEMENT, CommonUtil.useAgreementUrl());
        link(login.findViewById(R.id.police_text), login.getString(com.tb.library_base.R.string._隐私政策_));
        page(PRIVACY, CommonUtil.privacyPolicyUrl());

        notice.findViewById(com.tb.library_base.R.id.sure_text).performClick();
        assertFalse(notice.isShowing());
        // Accepting the notice stores true in the first-launch flag.
        assertTrue(SharedHelper.getInstance().getFirstLaunch());

        // The flag is reset to false so the next launch shows the notice again.
        SharedHelper.getInstance().setFirstLaunch(false);
        CodeLoginActivity declined = launch(new Intent(app, CodeLoginActivity.class));
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.cancel_text).performClick();
        assertTrue(declined.isFinishing());
        // Declining closes the screen and leaves the flag false.
        assertFalse(SharedHelper.getInstance().getFirstLaunch());
    }

    @Test
    public void acceptingTheNoticeWhileTheMainThreadIsBusyStartsTheSdkOnce() throws Exception {
        login("13800000003"); // signed in: the SDK start then opens home
        SharedHelper.getInstance().setFirstLaunch(false);
        launch(new Intent(app, CodeLoginActivity.class));
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.sure_text).performClick();
        Thread.sleep(2500); // the SDK timer ticks twice before the main thread runs what it posted
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Home2Activity.class.getName(), nextStarted().getComponent().getClassName());
        // A second null start shows home was opened once, not once per timer tick.
        assertNull(nextStarted());
    }

    /** Clicks the link that covers that text. */
    private static void link(TextView view, String text) {
        Spanned s = (Spanned) view.getText();
        // lastIndexOf takes the last place the phrase appears, so an earlier plain-text copy of it
        // is not used.
        int at = s.toString().lastIndexOf(text);
        ClickableSpan[] spans = s.getSpans(at, at + text.length(), ClickableSpan.class);
        // Exactly one span must cover the phrase, so a tap cannot land on a neighbouring link.
        assertEquals(1, spans.length);
        spans[0].onClick(view);
    }

    /** The page screen that a link opened: its title, the address it loads (which the server serves), its back. */
    private void page(int title, String url) throws Exception {
        BaseWebViewActivity page = launch(nextScreen());
        // The page's title_text must show the title of the link that opened it.
        assertEquals(page.getString(title), page.title_text.getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        // call sends an address that starts with http unchanged, so the page address itself is
        // fetched from the server.
        assertTrue(call("GET", url, null).contains("<html"));
        page.findViewById(com.tb.library_base.R.id.left_rlt).performClick(); // the bar's back
        assertTrue(page.isFinishing());
    }
}
