/*
 * A device report: level, per-send energy and count, head type and body part.
 */
package com.tb.library_base.bean;

public class DeviceReport {
    public String ultrasoundLevel;
    public float onceSendEnergy ;
    public int onceSendTimes ;
    public String headType;
    public String part;
}
