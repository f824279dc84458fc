// Stand-in for the BLE library's GATT request holder (cn.com.heaton.blelibrary is not available).
// There is no real BluetoothGatt here; close() drops the links without callbacks, as closing a GATT does.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGatt;

public class BleRequest {
    private final Ble ble;

    BleRequest(Ble ble) {
        this.ble = ble;
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return null;
    }

    public void close() {
        ble.closeAll();
    }
}
