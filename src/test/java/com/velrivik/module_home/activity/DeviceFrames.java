package com.velrivik.module_home.activity;

import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

/** The device's side of the link in the home tests: the frames it sends, and the app's requests it has received. */
final class DeviceFrames {
    private static final Random RANDOM = new Random();

    private DeviceFrames() {
    }

    /** A frame as the device sends it: check-sum head, marker by the random byte's parity, random byte, command, body, CRC-8 tail. */
    static byte[] frame(int command, int... body) {
        byte[] f = new byte[5 + body.length];
        int random = RANDOM.nextInt(255);
        f[1] = (byte) (random % 2 == 0 ? 0xAA : 0x55);
        f[2] = (byte) random;
        f[3] = (byte) command;
        for (int i = 0; i < body.length; i++) {
            f[4 + i] = (byte) body[i];
        }
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[0] = (byte) ~sum;
        int crc = 0xFF;
        for (int i = 0; i < f.length - 1; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x31 : crc << 1;
            }
        }
        f[f.length - 1] = (byte) crc;
        return f;
    }

    /** The MCU version answer: firmware 1.0.17 on hardware 0.0.8. */
    static byte[] version() {
        return frame(0x04, 11, 1, 0, 17, 0, 0, 8, 0x12, 0x34, 0x56, 0x78);
    }

    /** The answer to a request (its random byte echoed), carrying tagged items: tag, high, low. */
    static byte[] answer(byte[] request, int... items) {
        int[] body = new int[2 + items.length];
        body[0] = request[2];
        System.arraycopy(items, 0, body, 2, items.length);
        return frame(0x08, body);
    }

    /** A frame the device sends on its own, carrying tagged items. */
    static byte[] report(int... items) {
        int[] body = new int[1 + items.length];
        System.arraycopy(items, 0, body, 1, items.length);
        return frame(0x09, body);
    }

    static boolean isVersionRequest(byte[] f) {
        return f[3] == 4 && f[6] == 3;
    }

    /** A setting request (command 8): the setting's tag is byte 5, its value byte 7. */
    static Predicate<byte[]> setting(int tag) {
        return f -> f.length == 9 && f[3] == 8 && f[5] == tag;
    }

    static final int ALL = 44;
    static final int VOLUME = 0x1E;
    static final int AUTO_LAUNCH = 0x22;

    /** The last frame the app wrote that matches, or null. */
    static byte[] lastWritten(Predicate<byte[]> which) {
        List<byte[]> written = DeviceStandIn.written();
        for (int i = written.size() - 1; i >= 0; i--) {
            if (which.test(written.get(i))) {
                return written.get(i);
            }
        }
        return null;
    }
}
