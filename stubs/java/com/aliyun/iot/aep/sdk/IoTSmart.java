// Stand-in for the Aliyun IoT SDK's IoTSmart entry point (SDK not available): keeps the given config and country.
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import com.aliyun.alink.linksdk.securesigner.SecurityImpl;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;

public class IoTSmart {
    private static Application application;
    private static InitConfig initConfig;
    private static String productScope;

    public static void init(Application app) {
        init(app, new InitConfig());
    }

    /**
     * Only keeps the application and config in private fields that no method here reads, while the
     * SDK's own IoTSmart.init sets up its services from them.
     */
    public static void init(Application app, InitConfig config) {
        application = app;
        initConfig = config;
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    /**
     * Stores the country; nothing has to restart, so the callback is told false.
     */
    public static void setCountry(Country country, ICountrySetCallback callback) {
        GlobalConfig.getInstance().setCountry(country);
        if (callback != null) {
            callback.onCountrySet(false);
        }
    }

    public interface ICountrySetCallback {
        void onCountrySet(boolean needRestart);
    }

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;
    }

    public static class AppKeyConfig {
        public String appKey;
        public String appSecret;
    }

    public static class PushConfig {
        public String fcmApplicationId;
        public String fcmSendId;
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class InitConfig {
        public int regionType;
        public String productEnv;
        public boolean debug;
        public AppKeyConfig appKeyConfig;
        public SecurityImpl customSecurity;
        public PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setProductEnv(String productEnv) {
            this.productEnv = productEnv;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setAppKeyConfig(AppKeyConfig appKeyConfig) {
            this.appKeyConfig = appKeyConfig;
            return this;
        }

        public InitConfig setCustomSecurity(SecurityImpl customSecurity) {
            this.customSecurity = customSecurity;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }
    }
}
