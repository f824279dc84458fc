// Stand-in for the Aliyun account SDK's ConfigManager (the SDK is not available): keeps the client id it is given.
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private String googleClientId;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }
}
