/*
 * Per-head send totals in a report list entry, with one Report per part in nursingPartRecordInfo.
 */
package com.tb.library_base.bean.reportListResponse;

import java.util.ArrayList;

public class HeadReport {
    public String headType;
    public int onceSendTimesSum;
    public int allSendTimesSum;
    public float allSendEnergySum;
    public ArrayList<Report> nursingPartRecordInfo;
}
