package com.velrivik.moduledevice.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.bean.response.SafetyResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_home.activity.model.ChooseModelActivity;
import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;

import org.junit.Test;

public class SafetyTest extends DeviceTest {

    @Test
    public void fourPagesHideTheNoticeOnTheServerAndOpenTheScreenForEnterType() {
        login("13800000802");
        Constants.currentMacSN = SN;
        ARouter.getInstance().build("/device/safety/safety1").withBoolean("a1Flag", true).withInt("enterType", 1).navigation();
        Activity page = launch(nextStarted());
        for (Class<?> next : new Class<?>[]{SafetyTwoActivity.class, SafetyThreeActivity.class, SafetyFourActivity.class}) {
            page.findViewById(R.id.next_text).performClick();
            page = launch(nextStarted());
            assertEquals(next, page.getClass());
        }
        assertTrue(((SafetyFourActivity) page).title_text.getText().toString().endsWith("4/4"));

        page.findViewById(R.id.bottom_btn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitUntil(() -> (next[0] = nextStarted()) != null));
        assertTrue(page.isFinishing());
        assertEquals(ChooseModelActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(SharedHelper.getInstance().getUseSafety("A1"));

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
        assertFalse(answer[0].data.isShowUserSafetyPrecautions);
    }
}
