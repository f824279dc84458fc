/*
 * Times, mode and per-head records of one session to upload.
 */
package com.tb.library_base.bean.reportParam;

import java.util.ArrayList;

public class RecordInfo {

    public String startTime, endTime, ultrasoundMode, workTime;
    public ArrayList<NursingTypeRecordInfo> nursingTypeRecordInfo;
}
