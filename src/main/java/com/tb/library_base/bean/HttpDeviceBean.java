/*
 * A device binding record: user id, serial, Bluetooth name and MAC, firmware and hardware
 * versions, binding dates and status; only userMacMatchId is numeric.
 */
package com.tb.library_base.bean;

public class HttpDeviceBean {
    public String uid ;
    public String macSn ;
    public String macName;
    public long   userMacMatchId;//在APP端使用唯一标识
    public String macBluetooth ;//蓝牙设备MAC
    public String bluetoothName ;//蓝牙设备名称
    public String macVersion;//	设备固件版本
    public String hardwareVersion ; //		设备硬件版本
    public String userMacMatchTime;//	用户与设备绑定日期
    public String userMacMatchUpdateTime;//		用户与设备绑定更新日期
    public String matchStatus ; //	匹配状态（1:绑定 0:解绑）
}
