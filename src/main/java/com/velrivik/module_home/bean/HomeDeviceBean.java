/*
 * Pairs an HttpDeviceBean with an isConnectedBle flag in one mutable holder.
 */
package com.velrivik.module_home.bean;

import com.tb.library_base.bean.HttpDeviceBean;

public class HomeDeviceBean {

    public HttpDeviceBean device;
    public boolean isConnectedBle;

}
