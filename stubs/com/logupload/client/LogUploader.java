package com.logupload.client;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the log-upload service client (com.logupload.client.LogUploader), whose remote service
 * cannot be had: the "upload" keeps everything on this machine. On a background thread it copies the
 * zip into the folder tcslLogUpload on external storage, with a text file beside it holding the
 * request's fields, then reports success, or failure when the copy fails.
 */
public class LogUploader {
    private static final LogUploader instance = new LogUploader();

    public interface UploadCallback {
        void onSuccess(UploadCallback tag);

        void onFailure(UploadCallback tag, int statusCode, String errorResponse);
    }

    public static LogUploader getInstance() {
        return instance;
    }

    public void upload(final LogUploadRequest request, final UploadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "tcslLogUpload");
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("无法创建目录 " + dir);
                    }
                    String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_"
                            + request.deviceId.replaceAll("[^\\w.-]", "_");
                    copy(new File(request.zipFile), new File(dir, name + ".zip"));
                    Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".txt")), "UTF-8");
                    try {
                        w.write("appId=" + request.appId + "\nshopId=" + request.shopId + "\nshopName="
                                + request.shopName + "\ndevice=" + request.deviceId + "\ninfo=" + request.info + "\n");
                    } finally {
                        w.close();
                    }
                    callback.onSuccess(callback);
                } catch (IOException e) {
                    callback.onFailure(callback, -1, "上传失败：" + e.getMessage());
                }
            }
        }.start();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
