/*
 * App update reply whose data gives the version, a force-upgrade flag, download and market links,
 * and notes.
 */
package com.tb.library_base.bean.response;

public class AppUpdateBean extends BaseResponeBean {
    public VersionInfo data;

    /**
     * A non-static inner class, so each new instance needs an enclosing AppUpdateBean.
     */
    public class VersionInfo {
        public String type;
        public String serverVersion;
        public int id;
        public boolean isForceUpgrade;
        public String apkDownloadUrl;
        public String apkSaveUrl;
        public String appName;
        public String upgradeTime;
        public String apkUpgradeInfo;
        public String appMarketUrl;
    }
}
