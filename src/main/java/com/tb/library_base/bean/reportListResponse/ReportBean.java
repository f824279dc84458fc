/*
 * One nursing time for a user, with its list of record summaries.
 */
package com.tb.library_base.bean.reportListResponse;

import java.util.ArrayList;

public class ReportBean {
    public long uid;
    public String nursingTime;
    public ArrayList<RecordDataInfo> nursingModelInfoList;
}
