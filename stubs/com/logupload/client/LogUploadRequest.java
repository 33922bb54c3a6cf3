package com.logupload.client;

/**
 * Stand-in for the log-upload service client's request (com.logupload.client), which is not served:
 * what is uploaded and for whom.
 */
public class LogUploadRequest {
    final String appId;
    final String shopId;
    final String shopName;
    final String deviceId;
    final String info;
    final String zipFile;

    public LogUploadRequest(String appId, String shopId, String shopName, String deviceId, String info,
                            String zipFile) {
        this.appId = appId;
        this.shopId = shopId;
        this.shopName = shopName;
        this.deviceId = deviceId;
        this.info = info;
        this.zipFile = zipFile;
    }
}
