/*
 * Logs in, adds a device through the shared helper, and checks that the server stored its MAC
 * without colons along with its firmware and hardware versions. It then opens home and checks that
 * the list holds one device card shown as connected. Finally it opens the search screen again,
 * rescans until the bound device is listed, and taps it. The screen is expected to close without
 * writing the frame that `wrote(11, 1, 0, 12)` checks for.
 */
package com.velrivik.moduledevice.activity.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.common.Constants;
import com.velrivik.module_home.activity.Home2Activity;
import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;

import org.junit.Test;

import java.time.Duration;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

public class AddDeviceTest extends DeviceTest {

    @Test
    public void scanConnectHandshakeBindAndHomeShowsTheDevice() {
        // The Intent that login gives back is held and launched only after the device is bound. At
        // that point home's list is expected to hold exactly one item.
        Intent homeIntent = login("13800000801");
        addDevice();
        String bound = server.devices("13800000801");
        assertTrue(bound, bound.contains("\"macBluetooth\":\"AABBCCDDEE01\"")
                && bound.contains("\"macVersion\":\"1.0.20\"") && bound.contains("\"hardwareVersion\":\"0.0.8\""));

        Home2Activity home = launch(homeIntent);
        // The home list fills in asynchronously, so its adapter count is polled until it reaches 1
        // rather than read once.
        assertTrue(waitUntil(() -> ((RecyclerView) home.findViewById(com.velrivik.module_home.R.id.recyclerView)).getAdapter().getItemCount() == 1));
        // A short idle lets updates posted after the list filled reach the card views before their
        // visibility and text are read.
        idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, home.findViewById(com.velrivik.module_home.R.id.has_device_rlt).getVisibility());
        assertEquals(home.getString(com.tb.library_base.R.string.已连接), ((TextView) home.findViewById(com.velrivik.module_home.R.id.ble_text)).getText().toString());

        // the device already bound (MAC kept without colons) is recognised in the scan: no new connect
        assertEquals("AABBCCDDEE01", Constants.httpDevice.macBluetooth);
        // Empties the log of written frames, so the closing `wrote` check only sees frames written
        // after this rescan.
        DeviceStandIn.clearWritten();
        SearchDeviceActivity again = launch(new Intent(app, SearchDeviceActivity.class));
        ListView list = again.findViewById(R.id.list_view);
        // scans are at most one per 5 s: the user taps rescan until the device shows
        assertTrue(waitUntil(() -> {
            // Each poll taps rescan again, because a tap inside the 5 s window starts no scan.
            again.reScanIcon.performClick();
            return list.getAdapter().getCount() == 1;
        }));
        // The row view is built through the adapter and passed in as the clicked view for position
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Two seconds give the tap's handling time to finish the screen before the checks.
        idle(Duration.ofSeconds(2));
        assertTrue(again.isFinishing());
        assertFalse(wrote(11, 1, 0, 12));
    }
}
