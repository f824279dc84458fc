/*
 * Carries a user id, a device serial and a head type for the safety setting.
 */
package com.tb.library_base.bean.param;

public class SafetyPrecautionsSettingParam {
    public long uid;
    public String macSn,headType;
}
