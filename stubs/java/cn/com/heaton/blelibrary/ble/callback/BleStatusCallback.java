// Stand-in for the BLE library's Bluetooth on/off callback (cn.com.heaton.blelibrary is not available).
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {
    void onBluetoothStatusChanged(boolean isOn);
}
