package com.tb.library_base.bean;

/**
 * Command type codes compared by value. Version is 0 and None is -1, so 0 is a real code.
 */
public class BleCmdType {
    public static int None      =-1;

    public static int HeadSN    =1;//展开头SN
    public static int Version   =0;//固件版本
    public static int All       =2;//发送展开头SN，固件版本， mac地址

    public static int SetLevel  =3;//设置档位
    public static int Report    =5;//设备上报接收数据
    public static int Volume    =6;//未接激活头状态下，主板电量
    public static int Part      =7;//使用部位
    public static int StartOta  =8;//开始OTA
    public static int OTAing    =9;//OTA升级进度
    public static int DeviceSN  =10;//蓝牙名称，Mac地址，撒头SN
}
