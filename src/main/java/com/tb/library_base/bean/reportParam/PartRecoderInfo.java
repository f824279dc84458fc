/*
 * Send count, energy and level for one part in an uploaded report.
 */
package com.tb.library_base.bean.reportParam;

public class PartRecoderInfo {
    public String part;
    public int onceSendTimes;
    public float onceSendEnergy;
    public String ultrasoundLevel;

}
