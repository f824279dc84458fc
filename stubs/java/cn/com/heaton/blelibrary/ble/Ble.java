// Stand-in for the BLE library's Ble (cn.com.heaton.blelibrary is not available): the library's bookkeeping,
// talking to DeviceStandIn instead of a radio; callbacks are posted to the main looper.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadRssiCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble {
    /** Connect attempts ran out of time (a final failure for the callers). */
    public static final int CONNECT_TIMEOUT = 2032;
    /** A write to a device that is not connected. */
    public static final int NOT_CONNECTED = 2041;

    private static final int MAX_MTU = 517;
    private static final Ble instance = new Ble();
    private static final Options options = new Options();

    private final BleRequest bleRequest = new BleRequest(this);
    private final Map<String, BleDevice> devices = new HashMap<>();
    private final Map<String, BleConnectCallback<BleDevice>> connectCallbacks = new HashMap<>();
    private final Map<String, Integer> mtus = new HashMap<>();
    private Handler handler;
    private Context context;
    private boolean scanning;
    private BleScanCallback<BleDevice> scanCallback;
    private Runnable scanStopper;
    private BleDevice notifyDevice;
    private UUID notifyUuid;
    private BleNotifyCallback<BleDevice> notifyCallback;
    private BleStatusCallback statusCallback;
    private BroadcastReceiver stateReceiver;

    public static Ble getInstance() {
        return instance;
    }

    public static Options options() {
        return options;
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    synchronized Ble init(Context context, Options options, InitCallback callback) {
        this.context = context != null ? context.getApplicationContext() : null;
        BleLog.enabled = options.logBleEnable;
        handler();
        if (callback != null) {
            // Success is reported every time, and failed is never called. The library instead
            // checks for Bluetooth LE support and reports through failed when it is missing.
            callback.success();
        }
        return this;
    }

    public BleRequest getBleRequest() {
        return bleRequest;
    }

    // ---- scan ----

    public synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * Scans for one period: the device stand-in is reported once, and onStop follows when the period
     * ends or stopScan is called.
     */
    public synchronized void startScan(BleScanCallback<BleDevice> callback) {
        stopScan();
        scanning = true;
        scanCallback = callback;
        // Unlike the library, which reports devices found by a radio scan, this stub reports
        // exactly one device, built from DeviceStandIn's address and name, once per scan with a
        // fixed RSSI.
        BleDevice advertised = new BleDevice(DeviceStandIn.mac(), DeviceStandIn.name());
        byte[] record = DeviceStandIn.scanRecord();
        post(() -> {
            if (isScanning(callback)) {
                callback.onLeScan(advertised, DeviceStandIn.rssi(), record);
            }
        });
        scanStopper = () -> {
            synchronized (Ble.this) {
                if (!isScanning(callback)) return;
                scanning = false;
                scanCallback = null;
                scanStopper = null;
            }
            callback.onStop();
        };
        handler().postDelayed(scanStopper, options.scanPeriod);
    }

    private synchronized boolean isScanning(BleScanCallback<BleDevice> callback) {
        return scanning && scanCallback == callback;
    }

    public void stopScan() {
        BleScanCallback<BleDevice> callback;
        synchronized (this) {
            if (!scanning) return;
            scanning = false;
            callback = scanCallback;
            scanCallback = null;
            if (scanStopper != null) handler().removeCallbacks(scanStopper);
            scanStopper = null;
        }
        if (callback != null) callback.onStop();
    }

    // ---- connection ----

    /**
     * The device stand-in answers at once; any other address times out after every attempt
     * (1 + retry count, each connectTimeout long).
     */
    public synchronized void connect(String address, BleConnectCallback<BleDevice> callback) {
        BleDevice old = devices.get(address);
        if (old != null && !old.isDisconnected()) {
            return;
        }
        BleDevice device = new BleDevice(address, DeviceStandIn.matches(address) ? DeviceStandIn.name() : null);
        device.setConnectionState(BleDevice.CONNECTING);
        devices.put(address, device);
        connectCallbacks.put(address, callback);
        post(() -> callback.onConnectionChanged(device));
        if (DeviceStandIn.matches(address)) {
            post(() -> {
                synchronized (Ble.this) {
                    if (!device.isConnecting()) return;
                    device.setConnectionState(BleDevice.CONNECTED);
                    mtus.put(address, 23);
                }
                callback.onConnectionChanged(device);
                callback.onReady(device);
            });
        } else {
            long timeout = options.connectTimeout * (1L + options.connectFailedRetryCount);
            handler().postDelayed(() -> {
                synchronized (Ble.this) {
                    if (!device.isConnecting() || devices.get(address) != device) return;
                    device.setConnectionState(BleDevice.DISCONNECTED);
                    devices.remove(address);
                    connectCallbacks.remove(address);
                }
                callback.onConnectFailed(device, CONNECT_TIMEOUT);
            }, timeout);
        }
    }

    public synchronized void disconnect(BleDevice device) {
        BleDevice d = devices.get(device.getBleAddress());
        if (d != null) {
            drop(d, true);
        }
    }

    public synchronized void disconnectAll() {
        for (BleDevice d : new ArrayList<>(devices.values())) {
            drop(d, true);
        }
    }

    /** Drops every link without callbacks (GATT closed). */
    synchronized void closeAll() {
        for (BleDevice d : new ArrayList<>(devices.values())) {
            drop(d, false);
        }
    }

    /** The device stand-in went away: its link ends as a lost connection. */
    synchronized void deviceGone() {
        for (BleDevice d : new ArrayList<>(devices.values())) {
            if (DeviceStandIn.matches(d.getBleAddress())) {
                drop(d, true);
            }
        }
    }

    private void drop(BleDevice d, boolean report) {
        boolean wasConnecting = d.isConnecting();
        d.setConnectionState(BleDevice.DISCONNECTED);
        devices.remove(d.getBleAddress());
        mtus.remove(d.getBleAddress());
        BleConnectCallback<BleDevice> callback = connectCallbacks.remove(d.getBleAddress());
        if (notifyDevice == d) {
            notifyDevice = null;
            notifyCallback = null;
            notifyUuid = null;
        }
        if (report && callback != null) {
            if (wasConnecting) {
                post(() -> callback.onConnectCancel(d));
            } else {
                post(() -> callback.onConnectionChanged(d));
            }
        }
    }

    private BleDevice connected(BleDevice device) {
        if (device == null) return null;
        BleDevice d = devices.get(device.getBleAddress());
        return d != null && d.isConnected() ? d : null;
    }

    /** Releases the library: scan stopped, links closed, pending callbacks dropped. */
    public void released() {
        stopScan();
        synchronized (this) {
            closeAll();
            if (stateReceiver != null && context != null) {
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException ignored) {
                }
            }
            stateReceiver = null;
            statusCallback = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
        }
    }

    // ---- GATT operations ----

    public synchronized void setMTU(String address, int mtu, BleMtuCallback<BleDevice> callback) {
        BleDevice d = devices.get(address);
        if (d == null || !d.isConnected()) return;
        // No MTU exchange takes place here. The request, capped at 517, is granted at once with
        // GATT_SUCCESS, whereas the library calls BluetoothGatt.requestMtu and reports the size
        // the peer accepts.
        int granted = Math.min(mtu, MAX_MTU);
        mtus.put(address, granted);
        post(() -> callback.onMtuChanged(d, granted, BluetoothGatt.GATT_SUCCESS));
    }

    public synchronized void enableNotifyByUuid(BleDevice device, boolean enable, UUID serviceUuid,
                                                UUID characteristicUuid, BleNotifyCallback<BleDevice> callback) {
        BleDevice d = connected(device);
        if (d == null) return;
        if (!enable) {
            notifyDevice = null;
            notifyCallback = null;
            notifyUuid = null;
            return;
        }
        // No descriptor is written to any device. Enabling only records one device, characteristic
        // and callback for deliverNotify frames, and success is posted at once. A later call
        // replaces the earlier subscription.
        notifyDevice = d;
        notifyCallback = callback;
        notifyUuid = characteristicUuid;
        post(() -> callback.onNotifySuccess(d));
    }

    /** Hands the frame to the device stand-in, which records it. */
    public synchronized void writeByUuid(BleDevice device, byte[] data, UUID serviceUuid, UUID characteristicUuid,
                                         BleWriteCallback<BleDevice> callback) {
        BleDevice d = connected(device);
        if (d == null) {
            post(() -> callback.onWriteFailed(device, NOT_CONNECTED));
            return;
        }
        byte[] frame = data.clone();
        DeviceStandIn.received(frame);
        BluetoothGattCharacteristic characteristic = characteristic(characteristicUuid, frame);
        post(() -> callback.onWriteSuccess(d, characteristic));
    }

    public synchronized void readRssi(BleDevice device, BleReadRssiCallback<BleDevice> callback) {
        BleDevice d = connected(device);
        if (d == null) return;
        // The value is DeviceStandIn's fixed RSSI, not a reading from the link, unlike the
        // library, which reads it through BluetoothGatt.readRemoteRssi.
        int rssi = DeviceStandIn.rssi();
        post(() -> callback.onReadRssiSuccess(d, rssi));
    }

    /** A notification from the device stand-in, delivered to the enabled notify callback. */
    synchronized void deliverNotify(byte[] frame) {
        post(() -> {
            BleDevice d;
            BleNotifyCallback<BleDevice> callback;
            UUID uuid;
            synchronized (Ble.this) {
                d = notifyDevice;
                callback = notifyCallback;
                uuid = notifyUuid;
            }
            if (d == null || callback == null || !d.isConnected()) return;
            callback.onChanged(d, characteristic(uuid, frame));
        });
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        return characteristic;
    }

    // ---- Bluetooth on/off ----

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void turnOnBlueToothNo() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && !adapter.isEnabled()) adapter.enable();
        } catch (SecurityException ignored) {
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void turnOffBlueTooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && adapter.isEnabled()) adapter.disable();
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Follows BluetoothAdapter.ACTION_STATE_CHANGED: on STATE_ON the callback hears true; on STATE_OFF
     * every link is lost and the callback hears false.
     */
    public synchronized void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
        if (stateReceiver != null || context == null) return;
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                BleStatusCallback cb;
                synchronized (Ble.this) {
                    if (state == BluetoothAdapter.STATE_OFF) {
                        for (BleDevice d : new ArrayList<>(devices.values())) {
                            drop(d, true);
                        }
                    }
                    cb = statusCallback;
                }
                if (cb == null) return;
                if (state == BluetoothAdapter.STATE_ON) {
                    cb.onBluetoothStatusChanged(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    cb.onBluetoothStatusChanged(false);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static class Options {
        /**
         * logTAG, throwBleException, autoConnect, ignoreRepeat and maxConnectNum are never read in
         * this stub, so their setters change nothing, whereas the library acts on them.
         */
        boolean logBleEnable = true;
        boolean throwBleException = true;
        String logTAG = "BLE";
        boolean autoConnect;
        boolean ignoreRepeat;
        int connectFailedRetryCount;
        long connectTimeout = 10000;
        long scanPeriod = 10000;
        int maxConnectNum = 7;

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            this.throwBleException = throwBleException;
            return this;
        }

        public Options setLogTAG(String logTAG) {
            this.logTAG = logTAG;
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
            this.connectFailedRetryCount = connectFailedRetryCount;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            this.maxConnectNum = maxConnectNum;
            return this;
        }

        public Ble create(Context context, InitCallback callback) {
            return Ble.getInstance().init(context, this, callback);
        }
    }
}
