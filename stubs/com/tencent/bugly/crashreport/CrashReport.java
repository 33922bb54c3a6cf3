package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-reporting SDK, which reports to a remote server that cannot be had here.
 * It keeps the settings it is given and sends nothing off this machine.
 */
public class CrashReport {
    private static String userId = "";
    private static String appChannel = "";

    public static class UserStrategy {
        private String appChannel;
        private long appReportDelay;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppReportDelay(long delay) {
            this.appReportDelay = delay;
        }
    }

    /**
     * Installs no crash handler, unlike Bugly; debug and the report delay are ignored.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        appChannel = strategy.appChannel;
        Log.d("CrashReport", "crash reporting kept local, app " + appId);
    }

    public static void setUserId(String id) {
        // Kept but never reported.
        userId = id;
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }
}
