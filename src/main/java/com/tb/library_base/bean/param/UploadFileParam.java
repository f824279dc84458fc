/*
 * File upload request with a device serial and a nullable uid; bucketName starts with a fixed
 * name.
 */
package com.tb.library_base.bean.param;

public class UploadFileParam {
    public String macSn;
    public Long uid;
    public String bucketName = "meirongyi";
}
