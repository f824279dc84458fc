/*
 * Send count, energy and level for one part in a report list entry.
 */
package com.tb.library_base.bean.reportListResponse;

public class Report {
    public String part;
    public int onceSendTimes;
    public float onceSendEnergy;
    public String ultrasoundLevel;
}
