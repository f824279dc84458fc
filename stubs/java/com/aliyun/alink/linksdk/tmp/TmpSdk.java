// Stand-in for the Aliyun IoT SDK's TmpSdk (the SDK is not available): keeps the ability settings it is given.
package com.aliyun.alink.linksdk.tmp;

import java.util.HashMap;
import java.util.Map;

public class TmpSdk {
    private static final Map<String, String> abilityConfig = new HashMap<>();

    public static void setTmpAbilityConfigMap(String key, String value) {
        abilityConfig.put(key, value);
    }
}
