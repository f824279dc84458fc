// Stand-in for the Aliyun IoT SDK's discovery types (the SDK is not available).
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_DEVICE(1),
    CLOUD_DEVICE(2);

    public final int type;

    DiscoveryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
