// Stand-in for the BLE library's connect callback (cn.com.heaton.blelibrary is not available).
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onConnectCancel(T device) {
    }

    public void onConnectFailed(T device, int errorCode) {
    }

    public void onReady(T device) {
    }
}
