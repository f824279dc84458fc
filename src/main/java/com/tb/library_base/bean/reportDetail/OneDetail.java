/*
 * Per-head totals of send counts and energy, with a PartDetail entry for each body part.
 */
package com.tb.library_base.bean.reportDetail;

import java.util.ArrayList;

public class OneDetail {

    public String headType;
    public int onceSendTimesSum;
    public int allSendTimesSum, onceSendEnergySum;
    public float allSendEnergySum;
    public String headSn;
    public ArrayList<PartDetail> nursingPartRecordInfo;
}
