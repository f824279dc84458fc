// Stand-in for the BLE library's RSSI callback (cn.com.heaton.blelibrary is not available).
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleReadRssiCallback<T> {
    public void onReadRssiSuccess(T device, int rssi) {
    }
}
