/*
 * Holds user and record ids, a device serial and model, and a show/hide flag.
 */
package com.tb.library_base.bean.responseData;

public class OperationData {
    public long uid;
    public long id;

    public String macSn;
    public String skuModel;
    public boolean isCanOpen45; //true 为可以开放，为false隐藏
}
