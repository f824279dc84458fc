/*
 * A Bluetooth scan result, equal by MAC address, carrying the name, signal strength, raw
 * advertisement bytes, a selection flag and a separate sort key.
 */
package com.tb.library_base.bean;

import androidx.annotation.Nullable;

public class BleScanDevice {
    public boolean selected;
    public String name;
    public String mac;
    public int rssi;
    public byte[] scanRecord;
    public int rssiSort;

    public BleScanDevice(boolean selected, String name, String mac, byte[] scanRecord, int rssi) {
        this.selected = selected;
        this.name = name;
        this.mac = mac;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }
    /**
     * Leaves rssi at 0 and scanRecord null, for a device known without scan data.
     */
    public BleScanDevice(boolean selected, String name, String mac) {  this.selected = selected;
        this.name = name;
        this.mac = mac;
    }
    @Override
    public boolean equals(@Nullable Object obj) {
        BleScanDevice scanDevice= (BleScanDevice) obj;
        return this.getMac().equals(scanDevice.getMac());
    }
    public int getRssiSort() {
        return rssiSort;
    }

    /**
     * rssiSort is independent of rssi and changes only through this setter.
     */
    public void setRssiSort(int rssiSort) {
        this.rssiSort = rssiSort;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getRssi() {
        return rssi;
    }

}
