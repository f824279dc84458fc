// Stand-in for the BLE device (none here): advertises under ble.device.name / ble.device.mac, records the frames
// the app writes and hands the app the frames a test or run delivers; it computes no answers.
package cn.com.heaton.blelibrary.ble;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class DeviceStandIn {
    public static final String DEFAULT_NAME = "SC_0001";
    public static final String DEFAULT_MAC = "AA:BB:CC:DD:EE:01";

    private static final List<byte[]> written = new ArrayList<>();

    private DeviceStandIn() {
    }

    public static String name() {
        return System.getProperty("ble.device.name", DEFAULT_NAME);
    }

    public static String mac() {
        return System.getProperty("ble.device.mac", DEFAULT_MAC);
    }

    static int rssi() {
        return -60;
    }

    static boolean matches(String address) {
        return address != null && address.equalsIgnoreCase(mac());
    }

    /** Advertising data: flags, then the complete local name. */
    static byte[] scanRecord() {
        byte[] name = name().getBytes(StandardCharsets.UTF_8);
        int n = Math.min(name.length, 26);
        byte[] record = new byte[5 + n];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, n);
        return record;
    }

    static void received(byte[] frame) {
        synchronized (written) {
            written.add(frame);
        }
    }

    /** Every frame the app has written to the device, oldest first. */
    public static List<byte[]> written() {
        synchronized (written) {
            List<byte[]> copy = new ArrayList<>();
            for (byte[] frame : written) {
                copy.add(frame.clone());
            }
            return copy;
        }
    }

    public static void clearWritten() {
        synchronized (written) {
            written.clear();
        }
    }

    /** Sends a notification frame to the app (dropped unless the app has notify enabled on a live link). */
    public static void deliver(byte[] frame) {
        Ble.getInstance().deliverNotify(frame.clone());
    }

    /** Power-cycles the device: recorded frames are forgotten and a link the app holds to it is lost. */
    public static void reset() {
        clearWritten();
        Ble.getInstance().deviceGone();
    }
}
