/*
 * Takes one log message per intent and appends it, with a timestamp, to a file for each day.
 * IntentService hands intents to its worker one at a time, so two writes never interleave in the
 * file.
 */
package cn.com.pelribex.canyin7.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import cn.com.pelribex.canyin7.server.LogDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs on the IntentService worker thread and appends the extra "msg" as one line to today's
 * log file (yyyyMMdd.trace in the log directory that DelLogIntentService prunes).
 */
public class WriteLogIntentService extends IntentService {
    public WriteLogIntentService() {
        super("WriteLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String msg = intent == null ? null : intent.getStringExtra("msg");
        // A null intent or a missing msg extra writes nothing.
        if (msg == null) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("WriteLogIntentService", "sdcard unmounted,skip write log");
            return;
        }
        File dir = new File(LogDirectory.logDirectory);
        // The directory is created on demand; if that fails, opening the file throws and the error
        // is only logged.
        dir.mkdirs();
        // One timestamp serves both the file name and the line, so a line written just before
        // midnight goes into that day's file.
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd").format(now) + ".trace");
        Writer writer = null;
        try {
            // Append mode adds to an existing day file instead of replacing it.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + msg + "\n");
        } catch (IOException e) {
            Log.w("WriteLogIntentService", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Log.w("WriteLogIntentService", e);
            }
        }
    }
}
