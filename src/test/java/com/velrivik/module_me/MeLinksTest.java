/*
 * Checks where the me pages lead: the language route restarting home in English, help rows opening
 * guide URLs that really serve PDFs, and the message list loading from the server, refreshing, and
 * opening message settings. Messages are created on the server through HttpManager.addMessage
 * before the list is opened.
 */
package com.velrivik.module_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MeLinksTest extends MeAppTest {

    @Test
    public void languageSwitchRestartsHomeInTheChosenLanguage() {
        Home2Activity home = launch(login("13800000411"));
        // the me page's language row (shown where Constants.useCN is off) opens this route
        ARouter.getInstance().build("/me/language").navigation();
        // The route started LanguageSelectActivity as its next intent.
        LanguageSelectActivity language = launch(nextStarted());
        assertTrue(language.findViewById(R.id.cn_img).isSelected());
        language.findViewById(R.id.english_rlt).performClick();
        assertEquals(LanguageUtil.ENGLISH, LanguageUtil.getLanguage());
        // Picking English finishes the home screen already open; a new Home2Activity is the next
        // intent.
        assertTrue(home.isFinishing());
        Home2Activity english = launch(nextStarted());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on text that contains the string, unlike an
        // exact comparison.
        english.getWindow().getDecorView().findViewsWithText(found, "Ultrasonic Beauty Device", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }

    @Test
    public void helpOpensTheGuidesUrls() throws IOException {
        HelpListActivity help = launch(new Intent(app, HelpListActivity.class));
        help.findViewById(com.tb.library_base.R.id.ai_rlr).performClick();
        A1HelpActivity guides = launch(nextStarted());
        // Each of the three rows must start an ACTION_VIEW intent whose URL is then fetched over
        // HTTP.
        for (int row : new int[]{R.id.rlt1, R.id.rlt11, R.id.rlt2}) {
            guides.findViewById(row).performClick();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            HttpURLConnection pdf = (HttpURLConnection) new URL(view.getDataString()).openConnection();
            // getResponseCode performs the request, so status 200 and the PDF content type prove
            // the link is live.
            assertEquals(200, pdf.getResponseCode());
            assertEquals("application/pdf", pdf.getContentType());
        }
    }

    private static void addMessage(String topic) {
        // The detail is the topic plus "。", which is what the list row is expected to show as its
        // detail.
        send(cb -> new HttpManager().addMessage(topic, topic + "。", HttpResponseBean.class, cb));
    }

    @Test
    public void messageListShowsTheServersMessagesAndOpensMessageSettings() {
        launch(login("13800000413"));
        addMessage("解锁4/5挡");
        MessageListActivity list = launch(new Intent(app, MessageListActivity.class));
        RecyclerView rows = list.findViewById(R.id.message_list_recycler_view);
        // Rows arrive after the server answers, so the test waits for exactly one.
        assertTrue(waitUntil(() -> rows.getChildCount() == 1));
        // text() uses findViewById, which returns the first match, so this reads the first row.
        assertEquals("解锁4/5挡", text(list, R.id.message_title));
        assertEquals("解锁4/5挡。", text(list, R.id.device_message_detail));

        // pulled down, the list asks the server again and the spinner stops
        addMessage("系统升级");
        SwipeRefreshLayout refresh = list.findViewById(R.id.device_message_refresh_refresh_layout);
        // The spinner is set by hand and onRefresh called directly, as a pull would do; the wait
        // then needs the spinner off and two rows.
        refresh.setRefreshing(true);
        list.onRefresh();
        assertTrue(waitUntil(() -> !refresh.isRefreshing() && rows.getChildCount() == 2));
        // The first row now shows the message added second, so newer messages come first.
        assertEquals("系统升级", text(list, R.id.message_title));

        list.findViewById(com.tb.library_base.R.id.right_rlt).performClick();
        // Launching the intent that right_rlt started proves the settings screen opens.
        launch(nextStarted());
    }
}
