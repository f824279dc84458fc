/*
 * Tests the choose-mode screen, which must list four modes. A tap writes a frame, closes the
 * screen and starts the next one. Position 0 goes through the tutorial, whose don't-show-again
 * tick and bottom button lead to DeviceMainActivity, while position 3 opens DeviceMainActivity
 * directly. choose launches a fresh screen on each call, so one test can choose twice.
 */
package com.velrivik.module_home.activity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;
import com.velrivik.moduledevice.activity.DeviceMainActivity;
import com.velrivik.moduledevice.activity.device.NewLearningActivity;

import org.junit.Test;

import java.time.Duration;

public class ChooseModelTest extends DeviceTest {

    /** Taps a mode on the choose-mode screen; returns the screen it opened. */
    private Intent choose(int position) {
        // The recyclerView id comes from the home module's R, while the tutorial's ids come from
        // the device module's R.
        ChooseModelActivity choose = launch(new Intent(app, ChooseModelActivity.class));
        RecyclerView list = choose.findViewById(com.velrivik.module_home.R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // 100 ms of idle time let the click's handling finish before the screen is checked as
        // finishing.
        idle(Duration.ofMillis(100));
        assertTrue(choose.isFinishing());
        return nextStarted();
    }

    @Test
    public void aModeIsWrittenThenTheTutorialUntilDontShowAgainThenDeviceMain() {
        login("13800000803");
        connect();
        Intent tutorial = choose(0);
        // The two writes differ only in their last value: 1 after position 0 and 0 after position
        // 3.
        assertTrue(wrote(8, 1, 6, 0, 1));
        assertEquals(NewLearningActivity.class.getName(), tutorial.getComponent().getClassName());
        NewLearningActivity learn = launch(tutorial);
        // The tick is set before the bottom button is tapped.
        learn.findViewById(R.id.choose_img).performClick();
        learn.findViewById(R.id.bottom_btn).performClick();
        assertEquals(DeviceMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 3 skips the tutorial.
        Intent main = choose(3);
        assertTrue(wrote(8, 1, 6, 0, 0));
        assertEquals(DeviceMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
