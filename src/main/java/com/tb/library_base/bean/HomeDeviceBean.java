/*
 * Pairs a device record with whether it is currently connected over Bluetooth.
 */
package com.tb.library_base.bean;

public class HomeDeviceBean {
    public HttpDeviceBean device;
    public boolean isConnectedBle;
}
