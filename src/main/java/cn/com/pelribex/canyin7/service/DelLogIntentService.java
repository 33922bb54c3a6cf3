/*
 * Deletes old files from the log directory on IntentService's worker thread, keeping only files
 * named for today's or yesterday's date as yyyyMMdd followed by ".trace". The names come from
 * SimpleDateFormat with the default locale and time zone. When external storage is not mounted, it
 * logs a warning and deletes nothing.
 */
package cn.com.pelribex.canyin7.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;

import cn.com.pelribex.canyin7.server.LogDirectory;

import java.io.File;
import java.text.SimpleDateFormat;

public class DelLogIntentService extends IntentService {
    public DelLogIntentService() {
        super("DelLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Only logs; the log directory is left untouched.
            Log.w("DelLogIntentService", "sdcard unmounted,skip dump exception");
        }else {
            // 只保留今天和昨天的 .trace 日志
            long now = System.currentTimeMillis();
            // Names follow the local date as yyyyMMdd plus ".trace".
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            // Both kept names come from the same timestamp, so a run near midnight still keeps a
            // matching pair.
            String todayName = df.format(now) + ".trace";
            // Steps back exactly one day's worth of milliseconds and formats the result, giving
            // the previous local date.
            String yesterdayName = df.format(now - DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            String yestoday_3 = df.format(now - 2 * DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            String yestoday_4 = df.format(now - 3 * DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            // The path comes from LogDirectory; if it does not exist, the run does nothing.
            File logDir = new File(LogDirectory.logDirectory);
            if(logDir.exists()){
                File[] files = logDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    // Any other name is deleted, including non-.trace files; the delete result is
                    // ignored, and a non-empty subdirectory stays because File.delete fails on it.
                    if (!fileName.equals(todayName)
                            && !fileName.equals(yesterdayName)){
                        file.delete();
                    }
                }
            }
        }
    }

}
