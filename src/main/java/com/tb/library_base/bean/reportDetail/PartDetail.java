/*
 * Send count, energy and level for one part; isEmpty starts false.
 */
package com.tb.library_base.bean.reportDetail;

public class PartDetail {


    public String part;
    public int onceSendTimes;
    public float onceSendEnergy;
    public String ultrasoundLevel;
    public boolean isEmpty = false;
}
