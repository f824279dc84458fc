package com.tb.library_base.bean;

/**
 * Plain field holder; every value is a string and stays null until set.
 */
public class BindDeviceBean {
    public String uid;          //用户标识
    public String macSn ;       //展开头SN
    public String treatmentHeadSn ;     //治疗头SN
    public String macBluetooth ;       //蓝牙Mac
    public String bluetoothName;        //蓝牙名称
    public String macVersion ;         //主板固件版本
    public String macOtaCheckCode ;     //	主板固件OTA校验码
    public String hardwareVersion ;     //	主板软件版本
}
