// Stand-in for the Aliyun IoT SDK's local device discovery (the SDK is not available): there is no
// local network of devices here, so discovery finds nothing and the listener is never called.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import java.util.EnumSet;
import java.util.Map;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr instance = new LocalDeviceMgr();

    public static LocalDeviceMgr getInstance() {
        return instance;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
    }
}
