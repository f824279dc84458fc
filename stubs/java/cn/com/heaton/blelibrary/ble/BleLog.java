// Stand-in for the BLE library's logger (cn.com.heaton.blelibrary is not available): logs when enabled.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    static volatile boolean enabled = true;

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
