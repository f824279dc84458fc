// Stand-in for the Aliyun IoT SDK's local-network device info (the SDK is not available).
package com.aliyun.alink.business.devicecenter.api.add;

public class LKDeviceInfo extends DeviceInfo {
    public String productKey;
    public String deviceName;
}
