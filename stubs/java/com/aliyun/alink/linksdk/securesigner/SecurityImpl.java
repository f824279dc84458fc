// Stand-in for the Aliyun IoT SDK's default security object handed to IoTSmart.InitConfig (the SDK is not available).
package com.aliyun.alink.linksdk.securesigner;

public class SecurityImpl {
}
