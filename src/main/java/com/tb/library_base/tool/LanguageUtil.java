package com.tb.library_base.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's three languages. The choice is saved through SharedHelper as the locale's
 * toString ("zh_CN"); with none saved, the system language is mapped to one of the three.
 */
public class LanguageUtil {
    public static final Locale MAINLAND = Locale.SIMPLIFIED_CHINESE;      //简体中文 zh_CN
    public static final Locale HK = new Locale("zh", "HK");               //繁体中文 zh_HK
    public static final Locale ENGLISH = Locale.US;                       //英文 en_US

    /**
     * 获取App当前语言
     */
    public static Locale getLanguage() {
        String setting = SharedHelper.getInstance().getLanguageSetting();
        for (Locale locale : new Locale[]{MAINLAND, HK, ENGLISH}) {
            if (locale.toString().equals(setting)) {
                return locale;
            }
        }
        // Resources.getSystem keeps the device's own locale, whatever the app's contexts use.
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (!"zh".equals(system.getLanguage())) {
            return ENGLISH;
        }
        // Chinese without a traditional script or region counts as mainland.
        boolean traditional = "Hant".equals(system.getScript())
                || "HK".equals(system.getCountry()) || "TW".equals(system.getCountry()) || "MO".equals(system.getCountry());
        return traditional ? HK : MAINLAND;
    }

    /**
     * 保存语言，并更新传入context的资源语言
     */
    public static void setLanguage(Context context, Locale locale) {
        SharedHelper.getInstance().setLanguage(locale.toString());
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 返回使用App语言的context，供Activity的attachBaseContext使用
     */
    public static Context attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLanguage());
        return context.createConfigurationContext(configuration);
    }

    /**
     * 请求头content-language的值: zh-CN, zh-HK or en-US
     */
    public static String getSystemLanguage() {
        return getLanguage().toLanguageTag();
    }
}
