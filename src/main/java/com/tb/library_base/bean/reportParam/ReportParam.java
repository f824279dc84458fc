/*
 * Report upload holding a user id, the device Bluetooth MAC and serial, and one RecordInfo.
 */
package com.tb.library_base.bean.reportParam;

public class ReportParam {
    public long uid;
    public RecordInfo recordInfo;
    public String macBluetooth;
    public String macSn;
}
