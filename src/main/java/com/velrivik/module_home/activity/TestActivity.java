/*
 * Starts local device discovery on creation and logs each batch found: first the count, then for
 * each device its name, product key and discovery type. It reuses the home layout without binding
 * any of its views.
 */
package com.velrivik.module_home.activity;

import android.os.Bundle;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LKDeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.tool.MyLog;
import com.velrivik.module_home.R;

import java.util.EnumSet;

public class TestActivity extends BaseAlertActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // allOf includes every DiscoveryType constant, so discovery runs over all of them.
        EnumSet<DiscoveryType> discoveryTypeList = EnumSet.allOf(DiscoveryType.class);

        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypeList, null, (type, list) -> {
            MyLog.http("onDeviceFound----发现台数:" + list.size());
            for (DeviceInfo deviceInfo : list) {
                // Each DeviceInfo is cast to LKDeviceInfo to read deviceName and productKey.
                MyLog.http("onDeviceFound发现设备:" + ((LKDeviceInfo) deviceInfo).deviceName);
                MyLog.http("onDeviceFoundPK:" + ((LKDeviceInfo) deviceInfo).productKey);
                MyLog.http("onDeviceFound--Type:" + type.type);
                MyLog.http("onDeviceFoundgetType:" + type.getType());
            }
        });
    }
}
