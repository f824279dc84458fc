/*
 * Reply carrying current and old server version strings in an inner VersionInfo.
 */
package com.tb.library_base.bean.response;

public class AppNewVersionBean extends BaseResponeBean {

    public VersionInfo data;

    public class VersionInfo {
        public String serverVersion,serverOldVersion;
    }
}
