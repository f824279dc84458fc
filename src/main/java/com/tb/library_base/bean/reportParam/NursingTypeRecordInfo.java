/*
 * Per-head upload record: its list of parts and a float energy total.
 */
package com.tb.library_base.bean.reportParam;

import java.util.ArrayList;

public class NursingTypeRecordInfo {
    public String headType;
    public ArrayList<PartRecoderInfo> nursingPartRecordInfo;
    public float allSendEnergySum;

}
