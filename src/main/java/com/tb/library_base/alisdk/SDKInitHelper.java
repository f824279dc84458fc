/*
 * Configures and starts the IoT Smart SDK for the application. The public init rejects a null
 * application, then builds one init config with region, environment, debug flag, app key pair,
 * security implementation and push settings. It sets the product scope and passes the finished
 * config to IoTSmart.init.
 */
package com.tb.library_base.alisdk;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.linksdk.securesigner.SecurityImpl;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.tb.library_base.R;

public class SDKInitHelper {
    private static final String TAG = "SDKInitHelper";

    /**
     * Every setting has to be placed on config before the IoTSmart.init call at the end, since
     * init receives the finished object.
     */
    private static void onInit(final AApplication app) {
        IoTSmart.InitConfig config = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setProductEnv("production")
                .setDebug(true);

        IoTSmart.AppKeyConfig appKeyConfig = new IoTSmart.AppKeyConfig();
        appKeyConfig.appKey = "YOUR_APP_KEY";
        appKeyConfig.appSecret = "YOUR_APP_SECRET";
        config.setAppKeyConfig(appKeyConfig);

        //扩展安全接口
        config.setCustomSecurity(new SecurityImpl());

        //扩展消息推送配置
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.fcmApplicationId = "fcmid";
        pushConfig.fcmSendId = "fcmsendid";
        pushConfig.xiaomiAppId = "XiaoMiAppId";
        pushConfig.xiaomiAppkey = "XiaoMiAppKey";
        pushConfig.oppoAppKey = "oppoAppKey";
        pushConfig.oppoAppSecret = "oppoAppSecret";

        config.setPushConfig(pushConfig);

        // The product scope is set through a static call rather than on config, but it still comes
        // before init.
        IoTSmart.setProductScope("product_scope_published");
        // 初始化
        IoTSmart.init(app, config);
    }

    /**
     * 默认配置初始化
     *
     * @param app
     */
    private static void onInitDefault(final AApplication app) {
        //调试使用数据
        GlobalConfig.getInstance().setApiEnv("pre");
        //设置环境，在init初始化之前设置
        GlobalConfig.getInstance().setBoneEnv("test");
        // This overload takes no config object, so it relies only on the GlobalConfig values set
        // just above.
        IoTSmart.init(app);
    }

    /**
     * 预处理流程
     *
     * @param app
     */
    private static void preInit(AApplication app) {
        /**
         * 阿里账号相关
         */
        ConfigManager.getInstance().setGoogleClientId(app.getString(R.string.server_client_id));
        String facebookAppId = app.getString(R.string.facebook_app_id);
    }

    /**
     * 后处理流程
     *
     * @param app
     */
    private static void postInit(final AApplication app) {
    }

    /**
     * init sdk
     *
     * @param app aapplication object
     */
    public static void init(final AApplication app) {
        // A null application makes init return silently, leaving the SDK uninitialised with no
        // error.
        if (app == null) {
            return;
        }
        onInit(app);
    }
}
