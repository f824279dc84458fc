// Stand-in for the Aliyun IoT SDK's custom signing interface (the SDK is not available).
package com.aliyun.alink.linksdk.securesigner;

public interface ISecuritySource {
    String sign(String data, String algorithm);

    String getAppKey();
}
