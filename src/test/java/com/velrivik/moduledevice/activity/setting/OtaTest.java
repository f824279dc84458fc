/*
 * Tests firmware update (OTA) from device settings. The first test compares the device's reported
 * version with the server's newest package. Updates are started by downloading the package,
 * confirming, and waiting for the app's start frame (command 0x0A, sub-command 3). The device's
 * status frames then drive the transfer: allowing a bin, asking for the next page or a resend, and
 * reporting completion or refusal. Page frames are checked against the package downloaded
 * directly, and a page list built in one go is compared with pages built one at a time.
 */
package com.velrivik.moduledevice.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tb.library_base.R;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.ByteTool;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

public class OtaTest extends DeviceTest {
    /**
     * Kept in fields so the tests can check these screens after the update has finished.
     */
    private DeviceSettingActivity settings;
    private OtaActivity firmware;

    private OtaActivity openFirmware(String phone) {
        settings = openSettings(connectedHome(phone));
        ((ListView) settings.findViewById(com.velrivik.moduledevice.R.id.list_view)).performItemClick(null, 3, 0);
        firmware = launch(next());
        return firmware;
    }

    /** Firmware → newest version → download (confirmed) → the app asks the device to start the update. */
    private OtaDetailActivity startUpdate(String phone) {
        openFirmware(phone).findViewById(com.velrivik.moduledevice.R.id.new_rlt).performClick();
        OtaDetailActivity d = launch(next());
        // Cleared before the tap, so the start-frame wait only matches a frame written by this
        // update.
        DeviceStandIn.clearWritten();
        d.findViewById(com.velrivik.moduledevice.R.id.bottom_layout).performClick();
        confirm();
        assertTrue(waitUntil(() -> !ota(12, 3).isEmpty()));
        return d;
    }

    /** OTA frames the app wrote, by length (0 for any) and sub-command (1 bin info, 2 page, 3 start). */
    private static List<byte[]> ota(int length, int sub) {
        List<byte[]> l = new ArrayList<>();
        // Byte 5 of a 0x0A frame is its sub-command, for example 3 for the start frame.
        for (byte[] f : written(0x0A)) if (f[5] == sub && (length == 0 || f.length == length)) l.add(f);
        return l;
    }

    private static byte[] lastPage() {
        // The page most recently written; it fails if no page has been written yet.
        List<byte[]> pages = ota(0, 2);
        return pages.get(pages.size() - 1);
    }

    private static int index(byte[] page) {
        // Reads the page index as a big-endian 16-bit value from bytes 10 and 11. For example,
        // 0x01, 0x04 gives 260.
        return (page[10] & 0xff) << 8 | (page[11] & 0xff);
    }

    /** The device's OTA status frame. */
    private static byte[] status(int status, int b6, int b7) {
        // Through frame, the status lands at byte 5 and b6 and b7 at bytes 6 and 7, after the
        // command at byte 3.
        return frame(0x0A, 0, status, b6, b7);
    }

    private String updating(int percent) {
        return app.getString(R.string.正在更新) + percent + "%";
    }

    @Test
    public void firmwareCheckAgainstTheServersPackage() {
        OtaActivity ota = openFirmware("13900000201");
        assertEquals("V1.0.16", text(ota, com.velrivik.moduledevice.R.id.current_version_text));
        assertEquals("V1.0.17", text(ota, com.velrivik.moduledevice.R.id.new_version_text));
        assertEquals(View.VISIBLE, ota.findViewById(com.velrivik.moduledevice.R.id.new_rlt).getVisibility());
        // Counts the version checks made so far, so the wait below only passes on a new request
        // caused by this tap.
        long asked = server.requests().stream().filter(r -> r.contains("getOtaVersionByProductPlatform")).count();
        ota.findViewById(com.velrivik.moduledevice.R.id.bottom_layout).performClick();
        assertEquals(app.getString(R.string.检测中), text(ota, com.velrivik.moduledevice.R.id.bottom_text));
        assertTrue(waitUntil(() -> server.requests().stream().filter(r -> r.contains("getOtaVersionByProductPlatform")).count() > asked));
        // the answer keeps the checking state for two seconds
        assertTrue(waitUntil(() -> {
            idleFor(100);
            return app.getString(R.string.检测更新).equals(text(ota, com.velrivik.moduledevice.R.id.bottom_text));
        }));
        // a device that already runs the server's version has no newer one
        deliver(frame(0x04, 0, 1, 0, 17, 0, 0, 8, 0x12, 0x34, 0x56, 0x78));
        // A new version frame reporting 1.0.17 updates the shown current version.
        assertEquals("V1.0.17", text(ota, com.velrivik.moduledevice.R.id.current_version_text));
        assertEquals(View.GONE, ota.findViewById(com.velrivik.moduledevice.R.id.new_rlt).getVisibility());
    }

    @Test
    public void theCurrentVersionsHistory() {
        openFirmware("13900000202").findViewById(com.velrivik.moduledevice.R.id.current_rlt).performClick();
        OtaDetailActivity d = launch(next());
        // The history loads from the server, so the version text is polled until it shows the
        // current version.
        assertTrue(waitUntil(() -> text(d, com.velrivik.moduledevice.R.id.version_text).startsWith("V1.0.16")));
        assertEquals(app.getString(R.string.当前版本), text(d, R.id.title_text));
        assertEquals("V1.0.16(大小：121kb)", text(d, com.velrivik.moduledevice.R.id.version_text));
        assertEquals("1、优化蓝牙连接稳定性\n2、修复低电量提示不准确的问题", text(d, com.velrivik.moduledevice.R.id.desc_text));
        // Viewing the current version offers no update button.
        assertEquals(View.GONE, d.findViewById(com.velrivik.moduledevice.R.id.bottom_layout).getVisibility());
    }

    @Test
    public void downloadAndUpdateOverBlePageByPageThenSyncTheStatus() throws Exception {
        OtaDetailActivity d = startUpdate("13900000203");
        byte[] pkg;
        // Fetches the same package the app downloaded, with the access token, so every written
        // field and page can be compared with its bytes.
        try (InputStream in = new URL(Constants.otaInfo.data.otaDownloadUrl + "?access_token="
                + SharedHelper.getInstance().getAccessToken()).openStream()) {
            pkg = in.readAllBytes();
        }
        // The package holds two bins: one starting at byte 0 with type 0x50, and one starting at
        // byte 102400 with type 0x1E.
        int[] at = {0, 102400};
        int[] type = {0x50, 0x1E};
        for (int b = 0; b < 2; b++) {
            deliver(status(1, 0, type[b])); // update allowed: this bin next
            List<byte[]> infos = ota(24, 1);
            byte[] info = infos.get(infos.size() - 1);
            // size, page size, page count, checksum and address as the package's header gives them
            int[][] fields = {{3, 6, 4}, {11, 10, 2}, {13, 12, 2}, {7, 14, 4}, {18, 18, 4}};
            for (int[] f : fields) {
                assertArrayEquals(Arrays.copyOfRange(pkg, at[b] + f[0], at[b] + f[0] + f[2]), Arrays.copyOfRange(info, f[1], f[1] + f[2]));
            }
            assertEquals(type[b], info[22] & 0xff);
            // ByteBuffer reads big-endian by default, matching the header's byte order.
            int size = ByteBuffer.wrap(pkg, at[b] + 3, 4).getInt();
            int pageSize = ByteBuffer.wrap(pkg, at[b] + 11, 2).getShort();
            int pages = ByteBuffer.wrap(pkg, at[b] + 13, 2).getShort();
            byte[] got = new byte[size];
            deliver(status(1, 'O', 0)); // ready for pages
            boolean resent = false;
            while (true) {
                byte[] page = lastPage();
                // A page's data runs from byte 14 up to, but not including, the CRC byte at the
                // end, and is placed at index times page size in the rebuilt bin.
                System.arraycopy(page, 14, got, index(page) * pageSize, page.length - 15);
                if (index(page) == pages - 1) break;
                // In the first bin only, when page 5 has been written, the device asks once for
                // page 2 again. The loop then goes on from page 2, and page 5 is passed normally
                // the second time.
                if (b == 0 && index(page) == 5 && !resent) {
                    resent = true;
                    deliver(status(4, 0, 2)); // page 2 arrived damaged
                    assertEquals(2, index(lastPage()));
                } else {
                    deliver(status(3, 0, 0)); // next page
                }
            }
            // The rebuilt bin must equal the package's bytes after the bin's 32-byte header.
            assertArrayEquals(Arrays.copyOfRange(pkg, at[b] + 32, at[b] + 32 + size), got);
        }
        deliver(status(5, 0, 0)); // all received
        assertEquals(updating(100), text(d, com.velrivik.moduledevice.R.id.status_text));
        deliver(status(6, 0, 0)); // updated
        assertEquals(app.getString(R.string.下载完成), text(d, com.velrivik.moduledevice.R.id.status_text));
        assertEquals(app.getString(R.string.更新完成_设备自动关机_请重启后使用), toast());
        assertEquals("v1.0.17", text(firmware, com.velrivik.moduledevice.R.id.current_version_text));
        // After the update, the server is told the new version.
        assertTrue(waitUntil(() -> server.devices("13900000203").contains("\"macVersion\":\"1.0.17\"")));
        // settings opened from home stayed open through the update's page events
        assertFalse(settings.isFinishing());
        // Idles in 500 ms steps until the app drops the connection after the update.
        assertTrue(waitUntil(() -> {
            idleFor(500);
            return !BleTool.getInstance().isConnect();
        }));
        assertTrue(d.isFinishing() && settings.isFinishing());
    }

    @Test
    public void aForcedUpdateWithNothingCachedDownloadsOnceTheInfoHasCome() {
        connectedHome("13900000251");
        // With no cached update info, the screen must fetch the info before it can download.
        Constants.otaInfo = null;
        long downloads = server.requests().stream().filter(r -> r.contains("ota/download/")).count();
        DeviceStandIn.clearWritten();
        OtaDetailActivity d = launch(new Intent(app, OtaDetailActivity.class).putExtra("isForceOta", true));
        assertTrue(waitUntil(() -> !ota(12, 3).isEmpty()));
        // Exactly one download happens, and only after the info arrived.
        assertEquals(downloads + 1, server.requests().stream().filter(r -> r.contains("ota/download/")).count());
        // The version text takes its size from the info that was fetched.
        assertEquals("V1.0.17(大小：" + Constants.otaInfo.data.otaSize + "kb)", text(d, com.velrivik.moduledevice.R.id.version_text));
    }

    @Test
    public void lowBatteryBusyAndMismatchRefuseTheUpdateUntilTriedAgain() {
        long downloads = server.requests().stream().filter(r -> r.contains("ota/download/")).count();
        OtaDetailActivity d = startUpdate("13900000204");
        // Status 2, 8 and 9 each refuse the update with their own toast text and reset the button
        // to update now.
        int[] refusals = {2, 8, 9};
        String[] says = {"电量低", "正在打点工作中", "不匹配"};
        for (int i = 0; i < refusals.length; i++) {
            deliver(status(refusals[i], 0, 0));
            assertTrue(toast(), toast().contains(says[i]));
            assertEquals(app.getString(R.string.立即更新), text(d, com.velrivik.moduledevice.R.id.bottom_text));
            DeviceStandIn.clearWritten();
            d.findViewById(com.velrivik.moduledevice.R.id.bottom_layout).performClick();
            // Each retry writes one start frame again without downloading the package again.
            assertTrue(waitUntil(() -> ota(12, 3).size() == 1));
        }
        // Only one download happened across all three refusals and retries.
        assertEquals(downloads + 1, server.requests().stream().filter(r -> r.contains("ota/download/")).count());
        // the package stays downloaded for this device and version: the page opened again offers the update
        firmware.findViewById(com.velrivik.moduledevice.R.id.new_rlt).performClick();
        OtaDetailActivity again = launch(next());
        assertEquals(app.getString(R.string.立即更新), text(again, com.velrivik.moduledevice.R.id.bottom_text));
        // Reopened from the firmware screen, the package is already shown as downloaded.
        assertEquals(app.getString(R.string.下载完成), text(again, com.velrivik.moduledevice.R.id.status_text));
    }

    @Test
    public void pageToResendAndProgressComeFromTheStatusFrame() {
        OtaDetailActivity d = startUpdate("13900000205");
        deliver(status(1, 0, 0x50));
        deliver(status(1, 'O', 0));
        // page 0 of 352 pages of 128 bytes: 128 / 45056 is under 1%
        assertEquals(0, index(lastPage()));
        assertEquals(updating(0), text(d, com.velrivik.moduledevice.R.id.status_text));
        // Bytes 6 and 7 give page 0x0104, which is 260.
        deliver(status(4, 0x01, 0x04)); // resend page 0x0104
        byte[] page = lastPage();
        assertEquals(260, index(page));
        assertEquals(260 * 128, ByteBuffer.wrap(page, 6, 4).getInt()); // its offset in the bin
        assertEquals(128, ByteBuffer.wrap(page, 12, 2).getShort());
        // Progress counts pages up to and including the resent one: 261 × 128 × 100 / 45056 =
        // 3340800 / 45056, which integer division makes 74%.
        assertEquals(updating(261 * 128 * 100 / 45056), text(d, com.velrivik.moduledevice.R.id.status_text));
        deliver(status(3, 0, 0));
        // After a resend, the next page follows the resent page, so 261 comes after 260.
        assertEquals(261, index(lastPage()));
    }

    @Test
    public void pagesBuiltAllAtOnceAreThePagesTheUpdateSends() {
        // A 300-byte bin of counting bytes splits into 128-byte pages as 128, 128 and 44 bytes,
        // giving 3 pages.
        byte[] bin = new byte[300];
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) i;
        List<?> pages = ByteTool.getInstance().initOtaData(bin, 128);
        assertEquals(3, pages.size());
        for (int i = 0; i < 3; i++) {
            // The last page is shorter: 300 − 256 = 44 bytes.
            int size = Math.min(128, bin.length - i * 128);
            byte[] one = ByteTool.getInstance().initOnePageOta(size, i * 128, i, 128, bin), page = (byte[]) pages.get(i);
            // all but the random bytes (1, 2) and the sums over them (head and CRC)
            assertArrayEquals(Arrays.copyOfRange(one, 3, one.length - 1), Arrays.copyOfRange(page, 3, page.length - 1));
        }
    }
}
