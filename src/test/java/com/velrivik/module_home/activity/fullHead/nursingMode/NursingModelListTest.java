/*
 * Checks that the mode list shows the server's seven rows and that 更多模式 expands it to all modes
 * plus a 收起 row. Tapping a mode writes a frame to the device, and the list closes only after the
 * device reports that same mode.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velrivik.module_home.DeviceAppTest;
import com.velrivik.module_home.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The tall-screen qualifier lets the expanded list bind all ten rows.
 */
@Config(qualifiers = "+h2000dp")
public class NursingModelListTest extends DeviceAppTest {

    @Test
    public void modeListFromServerStartsAModeAndClosesOnTheDevicesAnswer() {
        loginWithDevice("13800000201");
        NursingModelListActivity list = launch(new Intent(app, NursingModelListActivity.class));
        View rows = list.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> texts(rows, R.id.text).size() == 7));
        assertEquals(List.of("全脸焕活", "紧致提拉", "细纹淡化", "毛孔清洁", "舒缓修护", "自定义模式", "更多模式"),
                texts(rows, R.id.text));
        // Expanding replaces the 更多模式 row with the three extra modes and a 收起 row at the end.
        tap(rows, R.id.text, "更多模式");
        assertEquals(List.of("全脸焕活", "紧致提拉", "细纹淡化", "毛孔清洁", "舒缓修护", "自定义模式",
                "亮肤提采", "眼周护理", "下颌线塑形", "收起"), texts(rows, R.id.text));

        tap(rows, R.id.text, "眼周护理");
        byte[] frame = lastWritten(0x06);
        // For 眼周护理, bytes 6 and 7 of the frame are 0 and 0x07, the pair the device echoes back
        // below.
        assertEquals(0, frame[6]);
        assertEquals(0x07, frame[7]);
        // Writing the frame does not close the list by itself.
        assertFalse(list.isFinishing());
        deviceReportsMode(0, 0x07);
        assertTrue(list.isFinishing());
    }
}
