/*
 * Top of a report detail: user id, device versions and one DetailRecordInfo.
 */
package com.tb.library_base.bean.reportDetail;

public class ReportDetail {
    public long uid;
    public String macSn,macVersion,hardwareVersion;
    public DetailRecordInfo recordInfo;
}
