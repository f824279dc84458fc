/*
 * Per-device user flags keyed by serial and user id: first home visit, manual reminder, feature
 * unlock and product type.
 */
package com.tb.library_base.bean;

public class UserOperateBean {
    public long id;
    public String macSn;   //SN
    public boolean isFirstCall;   //是否为第一次进入主页面(只要进入主页，不管离开几次都只在第一次主页弹窗)
    public boolean isShowUserManual;    //当前sn设备是否需要提醒阅读新的用户手册
    public boolean isCanOpen45;   //当前设备是否可以解锁DP4D/3D点亮
    public long uid;   //用户id
    public String skuModel;  //产品类型
}
