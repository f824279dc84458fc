/*
 * Walks the four safety-notice pages for the A1 model, reached by route with enterType 1. Each
 * next button opens the following page. The last page's button hides the notice on the server,
 * records locally that A1's notice has been seen, finishes, and opens the model chooser. A second
 * test makes the server's hide call fail and checks that the loading alert closes, a server-error
 * toast shows, and the page stays open.
 */
package com.velrivik.moduledevice.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.bean.response.SafetyResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_home.activity.model.ChooseModelActivity;
import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafetyTest extends DeviceTest {

    @Test
    public void fourPagesHideTheNoticeOnTheServerAndOpenTheScreenForEnterType() {
        login("13800000802");
        // Sets the current device SN to the same SN later used to query the server setting.
        Constants.currentMacSN = SN;
        ARouter.getInstance().build("/device/safety/safety1").withBoolean("a1Flag", true).withInt("enterType", 1).navigation();
        // nextStarted gives back the Intent that the route started, and launch builds the first
        // page from it.
        Activity page = launch(nextStarted());
        // Each next tap must open exactly the listed page class, in order two, three, four.
        for (Class<?> next : new Class<?>[]{SafetyTwoActivity.class, SafetyThreeActivity.class, SafetyFourActivity.class}) {
            page.findViewById(R.id.next_text).performClick();
            page = launch(nextStarted());
            assertEquals(next, page.getClass());
        }
        assertTrue(((SafetyFourActivity) page).title_text.getText().toString().endsWith("4/4"));

        page.findViewById(R.id.bottom_btn).performClick();
        Intent[] next = new Intent[1];
        // The chooser starts only after the server answers, so the started Intent is polled and
        // kept in a one-element array the lambda can assign.
        assertTrue(waitUntil(() -> (next[0] = nextStarted()) != null));
        assertTrue(page.isFinishing());
        assertEquals(ChooseModelActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(SharedHelper.getInstance().getUseSafety("A1"));

        // The callback runs asynchronously, so its answer is captured in a one-element array and
        // polled for.
        SafetyResponse[] answer = new SafetyResponse[1];
        new HttpManager().getUserOperateSafetyPrecautionsSetting(SN, "A1", SafetyResponse.class,
                new HttpManager.CommonCallBack<SafetyResponse>() {
                    @Override
                    public void onResponse(SafetyResponse response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        assertTrue(waitUntil(() -> answer[0] != null));
        // After the acknowledgement, the server reports that the notice should no longer be shown
        // for this SN and model.
        assertFalse(answer[0].data.isShowUserSafetyPrecautions);
    }

    @Test
    public void aFailedAcknowledgementClosesTheLoadingAlertAndStays() {
        login("13800000852");
        Constants.currentMacSN = SN;
        SafetyFourActivity page = launch(new Intent(app, SafetyFourActivity.class));
        String path = "robot/mry/userOperateSafetyPrecautionsSetting/hideUserOperateSafetyPrecautionsSetting";
        // Makes the server fail the hide call on this path.
        server.fault(path, "fail");
        try {
            page.findViewById(R.id.bottom_btn).performClick();
            assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null && "服务器内部错误".equals(((TextView)
                    ShadowToast.getLatestToast().getView().findViewById(com.tb.library_base.R.id.tv_toast_text)).getText().toString())));
            // A null loadView means the loading alert was dismissed after the failure.
            assertNull(page.loadView);
            assertFalse(page.isFinishing());
        } finally {
            // Runs in finally, so the fault is lifted even when an assertion fails and the next
            // tests see a normal server.
            server.fault(path, null);
        }
    }
}
