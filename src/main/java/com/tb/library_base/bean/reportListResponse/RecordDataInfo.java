/*
 * Summary times, mode and index of one record, plus a showDelete flag that starts false.
 */
package com.tb.library_base.bean.reportListResponse;

public class RecordDataInfo {

    public String startTime,endTime;
    public String ultrasoundMode, workTime;
    public String reportIndex;
    public boolean showDelete;
}
