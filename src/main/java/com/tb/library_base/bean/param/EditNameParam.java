/*
 * Carries a user id with a device's Bluetooth MAC and its new name.
 */
package com.tb.library_base.bean.param;

public class EditNameParam {

    public long uid;
    public String macBluetooth;
    public String macName;
}
