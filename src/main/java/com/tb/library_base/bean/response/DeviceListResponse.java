/*
 * Base reply fields plus a list of HttpDeviceBean devices as data.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.HttpDeviceBean;

import java.util.ArrayList;

public class DeviceListResponse extends BaseResponeBean{

    public ArrayList<HttpDeviceBean> data;

}
