/*
 * Plain holder for one settings entry's title, subtitle and OTA flag.
 */
package com.velrivik.moduledevice.bean;

public class SettingModel {

    public String title;
    public String subTitle;
    public boolean hasOta;
}
