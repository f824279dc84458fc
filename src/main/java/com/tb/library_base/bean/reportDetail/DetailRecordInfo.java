/*
 * One record's times, mode and index, with per-head details held as OneDetail entries.
 */
package com.tb.library_base.bean.reportDetail;

import java.util.ArrayList;

public class DetailRecordInfo {

    public String startTime;
    public String endTime, ultrasoundMode, workTime;
    public String reportIndex;
    public ArrayList<OneDetail> nursingTypeRecordInfo;
}
