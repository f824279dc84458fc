/*
 * OTA history reply whose inner VersionInfo gives a version's file name, size, download link,
 * notes and device count.
 */
package com.tb.library_base.bean.response;

public class HistoryVersionInfo  extends BaseResponeBean{

    public VersionInfo data;

    /**
     * A non-static inner class, so each instance belongs to an enclosing HistoryVersionInfo.
     */
    public class VersionInfo {
        public long id;
        public int deviceNums;
        public int otaHistorySize;
        public String hardwareVersion, macOtaCheckCode, otaHistoryDownloadUrl, otaHistoryFileName, otaHistorySaveUrl, otaHistoryUpgradeInfo, otaHistoryUploadTime, otaHistoryVersion, productPlatform;
    }

}
