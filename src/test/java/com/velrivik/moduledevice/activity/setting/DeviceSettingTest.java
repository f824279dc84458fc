/*
 * Tests the device settings screen reached from a connected home. Tapping volume writes a
 * command-8 frame, and the icon flips only when the device's reply arrives. Deleting the device
 * unbinds it on the server and disconnects BLE. The device-info screen asks for head SN, MCU
 * version and device SN one after another, each answer triggering the next request; it fills its
 * rows, copies them as text, and renames the device on the server. The head-health screen follows
 * the device's command-9 frames for shot count, health and head presence.
 */
package com.velrivik.moduledevice.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tb.library_base.R;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ble.BleTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

public class DeviceSettingTest extends DeviceTest {
    @Test
    public void volumeFromSettingsWritesItsFrameAndShowsTheDevicesAnswer() {
        DeviceSettingActivity s = openSettings(connectedHome("13900000101"));
        assertEquals(DeviceStandIn.name(), text(s, com.velrivik.moduledevice.R.id.name_text));
        // The volume starts off, because connectedHome's command-9 frame reported volume 0.
        ImageView volume = s.findViewById(com.velrivik.moduledevice.R.id.volum_img);
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        DeviceStandIn.clearWritten();
        volume.performClick();
        // The write happens asynchronously, so the log is polled until a command-8 frame appears.
        assertTrue(waitUntil(() -> !written(8).isEmpty()));
        byte[] f = written(8).get(0);
        // The volume frame carries 30 (0x1E) at index 5 and 1 at index 7.
        assertEquals(30, f[5]);
        assertEquals(1, f[7]);
        // The icon stays off until the device answers; this reply, carrying 0x1E and 1, turns it
        // on.
        deliver(frame(0x08, 0, 0, 0x1E, 0, 1));
        assertEquals(R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteTheDeviceFromSettings() {
        DeviceSettingActivity s = openSettings(connectedHome("13900000102"));
        s.findViewById(com.velrivik.moduledevice.R.id.delete_btn).performClick();
        confirm();
        // Deletion is complete once the cached server device is cleared. After that, the server
        // list is empty, BLE is disconnected and the current MAC is null.
        assertTrue(waitUntil(() -> Constants.httpDevice == null));
        assertEquals("[]", server.devices("13900000102"));
        assertFalse(BleTool.getInstance().isConnect());
        assertNull(Constants.currentMac);
    }

    @Test
    public void deviceInfoFilledByTheDevicesFramesCopiedAndRenamed() {
        DeviceSettingActivity s = openSettings(connectedHome("13900000103"));
        DeviceStandIn.clearWritten();
        ListView list = s.findViewById(com.velrivik.moduledevice.R.id.list_view);
        // List position 1 opens device info; no view is needed for the click.
        list.performItemClick(null, 1, 0);
        DeviceInfoActivity info = launch(next());
        // head SN, then MCU version, then device SN: each answer asks for the next
        assertTrue(waitUntil(() -> !written(3).isEmpty()));
        deliver(textFrame(0x03, "HEAD0001"));
        assertTrue(waitUntil(() -> !written(4).isEmpty()));
        // Bytes 1, 0, 16 are shown as version 1.0.16, and 0, 0, 8 as hardware 0.0.8, as the rows
        // below expect.
        deliver(frame(0x04, 0, 1, 0, 16, 0, 0, 8, 0x12, 0x34, 0x56, 0x78));
        assertTrue(waitUntil(() -> !written(11).isEmpty()));
        deliver(textFrame(0x0B, SN));
        String[][] shown = {
                {"name_text", DeviceStandIn.name()}, {"version_text", "1.0.16"}, {"hard_version_text", "0.0.8"},
                {"sn_text", SN}, {"ble_name_text", DeviceStandIn.name()}, {"blemac_text", DeviceStandIn.mac()},
                {"asn_text", "HEAD0001"}, {"asn_text1", app.getString(R.string.胶原头) + " SN"}};
        for (String[] row : shown) {
            // Row ids are looked up by name, so each pair in the table names both the view and its
            // expected text.
            int id = app.getResources().getIdentifier(row[0], "id", app.getPackageName());
            assertEquals(row[0], row[1], text(info, id));
        }
        info.findViewById(com.velrivik.moduledevice.R.id.copy_rlt).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The copied text has one "label: value" line per row. The SN appears mid-text, and the
        // head SN line comes last.
        assertTrue(copied, copied.contains(": " + SN + "\n") && copied.endsWith(": HEAD0001\n"));
        // Seven lines, one for each text row except the head SN's label row.
        assertEquals(7, copied.split("\n").length);

        info.findViewById(com.velrivik.moduledevice.R.id.edit_img).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.name_edit_text)).setText("My beauty device");
        d.findViewById(R.id.save_btn).performClick();
        // The rename is saved on the server first; the info screen's name updates once that is
        // done.
        assertTrue(waitUntil(() -> server.devices("13900000103").contains("\"macName\":\"My beauty device\"")));
        assertTrue(waitUntil(() -> "My beauty device".equals(text(info, com.velrivik.moduledevice.R.id.name_text))));
        // The settings screen below shows the new name too, without being reopened.
        assertEquals("My beauty device", text(s, com.velrivik.moduledevice.R.id.name_text));
    }

    @Test
    public void headHealthFromTheDevicesFrames() {
        DeviceSettingActivity s = openSettings(connectedHome("13900000104"));
        // the head's total shots (2 bytes: 0x09C4 = 2500) and health
        deliver(frame(0x09, 0, 0x0A, 0x09, 0xC4, 0x20, 0, 80));
        ((ListView) s.findViewById(com.velrivik.moduledevice.R.id.list_view)).performItemClick(null, 2, 0);
        HeadHealthActivity h = launch(next());
        assertEquals(app.getString(R.string.胶原头) + app.getString(R.string.健康度),
                text(h, com.velrivik.moduledevice.R.id.head_text));
        // The shot count from the frame, 2500, is shown against 10100.
        assertEquals("2500/10100", text(h, com.velrivik.moduledevice.R.id.times_text));
        assertEquals("80%", text(h, com.velrivik.moduledevice.R.id.health_text));
        // A shorter frame with only the health field updates the shown health while the screen is
        // open.
        deliver(frame(0x09, 0, 0x20, 0, 75));
        assertEquals("75%", text(h, com.velrivik.moduledevice.R.id.health_text));
        assertEquals(View.VISIBLE, h.findViewById(com.velrivik.moduledevice.R.id.has_llt).getVisibility());
        // the device reports that no head is fitted
        deliver(frame(0x09, 0, 0x15, 0, 0x12));
        assertEquals(View.VISIBLE, h.findViewById(com.velrivik.moduledevice.R.id.no_rlt).getVisibility());
        assertEquals(View.INVISIBLE, h.findViewById(com.velrivik.moduledevice.R.id.has_llt).getVisibility());
    }
}
