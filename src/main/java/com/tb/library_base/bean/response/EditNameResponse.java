/*
 * Base reply fields plus a device's name, Bluetooth MAC and version.
 */
package com.tb.library_base.bean.response;

public class EditNameResponse extends BaseResponeBean {

    public String macName,macBluetooth,macVersion;
}
