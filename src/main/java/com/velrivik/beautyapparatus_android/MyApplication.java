/*
 * Application start-up: after the framework's own setup it stores the application context for the
 * app's global helpers, prepares toasts, then fills ARouter's route table before calling
 * ARouter.init. Route groups come from the app's root index plus the separate arouter group, and
 * each is instantiated by reflection and added one by one.
 */
package com.velrivik.beautyapparatus_android;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.tool.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：在任何页面之前准备全局上下文、Toast 与路由
 */
public class MyApplication extends AApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.Companion.initContext(this);
        ToastUtil.init(this);
        registerRoutes();
        ARouter.init(this);
    }

    /**
     * 路由表在编译时生成；这里直接登记，不依赖 dex 扫描
     */
    private void registerRoutes() {
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            new ARouter$$Root$$app().loadInto(groups);
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                // newInstance requires each group class to have a public no-argument constructor.
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
        } catch (Exception e) {
            // Any failure aborts application start-up rather than leaving routes missing.
            throw new IllegalStateException(e);
        }
    }
}
