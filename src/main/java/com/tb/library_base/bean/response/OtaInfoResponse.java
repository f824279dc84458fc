/*
 * OTA info reply that gives current and old firmware versions, links, sizes, notes and flags.
 */
package com.tb.library_base.bean.response;

public class OtaInfoResponse extends BaseResponeBean {

    public OtaInfo data;

    /**
     * A non-static inner class, so each instance belongs to an OtaInfoResponse.
     */
    public class OtaInfo {
        public  String otaId,productPlatform,hardwareVersion,otaCurrentVersion,otaOldVersion,otaUpdateTime,otaUploadTime,otaUpgradeType,otaDownloadUrl,otaOldDownloadUrl,otaSaveUrl,otaOldSaveUrl,otaUpgradeInfo,otaOldUpgradeInfo;
        public int otaSize,otaOldSize;
        public boolean isForceUpgrade,isShowOtaVersion;
    }
}
