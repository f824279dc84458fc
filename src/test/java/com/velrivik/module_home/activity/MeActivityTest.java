/*
 * Tests the me page: its user name and the days since the last care, the rows that lead to other
 * screens, a recreation that keeps one fragment, and leaving before the server answers. The server
 * state is built with the same HttpManager calls the app makes, through AppTest's send.
 */
package com.velrivik.module_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tb.library_base.bean.param.UserParam;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.R;
import com.velrivik.module_me.HelpListActivity;
import com.velrivik.module_me.MessageListActivity;
import com.velrivik.module_me.ServiceActivity;
import com.velrivik.module_me.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;

public class MeActivityTest extends AppTest {

    @Test
    public void mePageShowsTheUserAndTheDaysSinceTheLastCare() {
        Home2Activity home = launch(login("13800000111"));
        // the server holds a profile, a bound device and a care that ended three days ago
        profileDeviceAndCare("SN111");

        home.findViewById(R.id.me_img).performClick();
        MeActivity me = launch(nextStarted());
        TextView name = me.findViewById(R.id.user_text), last = me.findViewById(R.id.last_date_text);
        // profileDeviceAndCare ends the care three days before today, so the page should report
        // three days.
        assertTrue(waitUntil(() -> "距离上次护理3天".equals(last.getText().toString())));
        assertTrue(waitUntil(() -> "小美".equals(name.getText().toString())));
        assertEquals(View.GONE, me.findViewById(R.id.login_text).getVisibility());

        // the links
        int[] rows = {R.id.help_rlt, R.id.set_rlt, R.id.service_rlt, R.id.msg_img};
        Class<?>[] screens = {HelpListActivity.class, SettingActivity.class, ServiceActivity.class, MessageListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is launched as well, which checks that it can open from the
            // intent it was given.
            launch(next);
        }
    }

    @Test
    public void recreatedMePageKeepsOneUserPage() {
        login("13800000112");
        UserParam user = new UserParam();
        user.nickName = "小美";
        send(cb -> new HttpManager().updateUserInfo(user, HttpResponseBean.class, cb));
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
        // a rotation
        controller.recreate();
        MeActivity me = controller.get();
        // A restored fragment plus a newly added one would make two.
        assertEquals(1, me.getSupportFragmentManager().getFragments().size());
        TextView name = me.findViewById(R.id.user_text);
        assertTrue(waitUntil(() -> "小美".equals(name.getText().toString())));
    }

    @Test
    public void leavingTheMePageBeforeItsAnswersArrive() {
        login("13800000113");
        profileDeviceAndCare("SN113");
        // the server answers only once the user has gone back
        synchronized (server) {
            Robolectric.buildActivity(MeActivity.class).setup().pause().stop().destroy();
        }
        // The page's requests still reach the server after it is gone; this waits for the
        // last-care request.
        assertTrue(waitUntil(() -> server.requests().contains("GET robot/mry/nursingRecordInfo/getLastTimeInterval")));
        long late = System.currentTimeMillis() + 500;
        // Gives the late answers half a second to arrive at the destroyed page; the test fails
        // only if that throws.
        waitUntil(() -> System.currentTimeMillis() > late);
    }

    /** Gives the logged-in user a nickname, a bound device and a care that ended three days ago. */
    private static void profileDeviceAndCare(String sn) {
        UserParam user = new UserParam();
        user.nickName = "小美";
        user.age = 28;
        send(cb -> new HttpManager().updateUserInfo(user, HttpResponseBean.class, cb));
        send(cb -> new HttpManager().bindDevice("SC_A1", "AA:BB:CC:DD:EE:01", sn, "1.0.0", null, "V1", "0",
                HttpResponseBean.class, cb));
        // LocalDate prints as year-month-day, so the care ends at 10:20 on the day three days
        // before today in that zone.
        String end = LocalDate.now(ZoneId.of("Asia/Shanghai")).minusDays(3) + " 10:20:00";
        // Start and end are the same moment; only the end matters for the day count.
        send(cb -> new HttpManager().updateReport("{\"macSn\":\"" + sn + "\",\"recordInfo\":{\"startTime\":\"" + end
                + "\",\"endTime\":\"" + end + "\"}}", HttpResponseBean.class, cb));
    }
}
