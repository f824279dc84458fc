// Stand-in for the Aliyun IoT SDK's device info base class (the SDK is not available).
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
}
