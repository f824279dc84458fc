/*
 * Device status sync request whose constructor presets productPlatform to "A1", a value callers
 * may overwrite.
 */
package com.tb.library_base.bean.param;

public class SyncStatusParam {
    public long uid;
    public String macSn, appVersion, productPlatform, upgradeVersion, upgradeStatus;
    public String upgradeResult = "";

    public SyncStatusParam() {
        this.productPlatform = "A1";
    }
}
