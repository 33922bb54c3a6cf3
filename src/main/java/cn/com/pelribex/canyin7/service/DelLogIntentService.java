package cn.com.pelribex.canyin7.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;

import cn.com.pelribex.canyin7.server.LogDirectory;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Runs on the IntentService worker thread and prunes the log directory.
 */
public class DelLogIntentService extends IntentService {
    public DelLogIntentService() {
        super("DelLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without mounted external storage, nothing is deleted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.w("DelLogIntentService", "sdcard unmounted,skip dump exception");
        }else {
            // 只保留今天和昨天的 .trace 日志
            long now = System.currentTimeMillis();
            // Names follow the local date as yyyyMMdd plus ".trace". yestoday holds today's name
            // and yestoday_2 yesterday's.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String yestoday = df.format(now) + ".trace";
            String yestoday_2 = df.format(now - DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            String yestoday_3 = df.format(now - 2 * DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            String yestoday_4 = df.format(now - 3 * DateUtils.DAY_IN_MILLIS)
                    + ".trace";
            File file1 = new File(LogDirectory.logDirectory);
            if(file1.exists()){
                // LogDirectory.logDirectory must be a directory, because listFiles returns null
                // for a plain file.
                File[] files = file1.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    // Every other entry is deleted, including files without the .trace suffix. A
                    // failed delete is ignored.
                    if (!fileName.equals(yestoday)
                            && !fileName.equals(yestoday_2)){
                        file.delete();
                    }
                }
            }
        }
    }

}
