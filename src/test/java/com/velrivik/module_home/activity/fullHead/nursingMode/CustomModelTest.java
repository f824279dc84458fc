/*
 * Checks the custom mode screen reached from the mode list: its option rules, the frame written on
 * start, and the save to the server and the local cache. It also checks that a cached group with
 * an empty option list still shows. pick taps options one after another and reads back every
 * selected one. Each assertion therefore shows the combined state after all taps so far, because
 * selections carry over between pick calls in the same test.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tb.library_base.bean.CustomModelChild;
import com.tb.library_base.bean.CustomModelHomeBean;
import com.tb.library_base.tool.SharedHelper;
import com.velrivik.module_home.DeviceAppTest;
import com.velrivik.module_home.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall-screen qualifier lets all fifteen option rows bind, so texts and find can see each of
 * them.
 */
@Config(qualifiers = "+h2000dp")
public class CustomModelTest extends DeviceAppTest {

    /** Taps options in turn; returns the picked options, in screen order. */
    private static List<String> pick(View options, String... taps) {
        // The taps go one at a time, so the screen applies its exclusion rules after each.
        for (String option : taps) {
            tap(options, R.id.titleTextView, option);
        }
        List<String> out = new ArrayList<>();
        // The read-back walks every label in screen order and keeps the selected ones; for
        // example, with 磁疗 already picked, tapping 蓝光 then 4 reads back 4, 蓝光, 磁疗.
        for (String option : texts(options, R.id.titleTextView)) {
            if (find(options, R.id.titleTextView, option).isSelected()) {
                out.add(option);
            }
        }
        return out;
    }

    @Test
    public void customModePickedUnderItsRulesIsWrittenAndSaved() {
        loginWithDevice("13800000203");
        NursingModelListActivity list = launch(new Intent(app, NursingModelListActivity.class));
        assertTrue(waitUntil(() -> texts(list.findViewById(R.id.recyclerView), R.id.text).size() == 7));
        tap(list.findViewById(R.id.recyclerView), R.id.text, "自定义模式");
        CustomModelActivity custom = launch(nextStarted());
        View options = custom.findViewById(R.id.recyclerView);
        View start = custom.findViewById(R.id.bottom_btn);
        assertTrue(waitUntil(() -> texts(options, R.id.titleTextView).size() == 15));

        // a level needs another option first
        assertEquals(List.of(), pick(options, "2"));
        // light and heat, heat and sterilising, sterilising and ions, ions and magnet exclude each other
        assertEquals(List.of("热敷"), pick(options, "红外光", "热敷"));
        // Before this, 红外光 then 热敷 left only 热敷; 灭菌 now replaces 热敷 because heat and sterilising
        // exclude each other.
        assertEquals(List.of("灭菌"), pick(options, "灭菌"));
        // 负离子 replaces 灭菌 in the same way, and 磁疗 then replaces 负离子.
        assertEquals(List.of("负离子"), pick(options, "负离子"));
        assertEquals(List.of("磁疗"), pick(options, "磁疗"));
        // 蓝光 does not clash with 磁疗, and level 4 is kept because another option is already picked.
        assertEquals(List.of("4", "蓝光", "磁疗"), pick(options, "蓝光", "4"));
        assertTrue(start.isEnabled());
        // a level alone is dropped, and the start button turns off
        assertEquals(List.of(), pick(options, "蓝光", "磁疗"));
        assertFalse(start.isEnabled());

        // Level 3 is tapped after 脉冲, so it has an option to attach to, and 红外光 does not clash
        // with pulse.
        assertEquals(List.of("3", "脉冲", "红外光"), pick(options, "脉冲", "3", "红外光"));
        assertTrue(start.isEnabled());
        start.performClick();
        // infrared, then pulse with level 3
        byte[] frame = lastWritten(39);
        // The bytes are masked with 0xff because Java bytes are signed; unmasked they read -128
        // and -126 and would never equal these ints.
        assertEquals(0x80, frame[6] & 0xff);
        assertEquals(0x82, frame[7] & 0xff);
        // 2 s after saving, the screen reloads the options from the server and closes the mode screens
        assertTrue(waitUntil(() -> {
            // Each poll advances the main looper 100 ms, so the screen's delayed reload and the
            // finishing of both screens can happen inside waitUntil.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return custom.isFinishing() && list.isFinishing();
        }));
        List<String> saved = new ArrayList<>();
        // Only children flagged isCustomizeModel count as saved, and their order must match the
        // order picked on the screen.
        for (CustomModelHomeBean group : SharedHelper.getInstance().getCustomModelList()) {
            for (CustomModelChild option : group.modelChildList) {
                if (option.isCustomizeModel) {
                    saved.add(option.modelChild);
                }
            }
        }
        assertEquals(List.of("3", "脉冲", "红外光"), saved);
    }

    @Test
    public void aGroupWithNoOptionsShowsAsARowWithoutOptions() {
        login("13800000206");
        // The group is stored in SharedHelper before launch with an empty list rather than a null
        // one, and the screen reads it from there.
        CustomModelHomeBean empty = new CustomModelHomeBean();
        empty.modelPattern = "光疗";
        empty.modelChildList = new ArrayList<>();
        SharedHelper.getInstance().setCustomModelList(new ArrayList<>(List.of(empty)));
        CustomModelActivity custom = launch(new Intent(app, CustomModelActivity.class));
        // The heading still shows even though the group has no option rows.
        assertEquals(List.of("光疗"), texts(custom.findViewById(R.id.recyclerView), R.id.title_text));
    }
}
