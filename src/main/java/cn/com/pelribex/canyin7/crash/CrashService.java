/*
 * Keeps a static reference to its own running instance so code without a Context, such as the
 * crash handler, can open the crash dialog through it. getInstance returns null until the
 * service's onCreate has run. showCrashDialog stops the service after starting the dialog
 * activity.
 */
package cn.com.pelribex.canyin7.crash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CrashService extends Service {
    private static CrashService instance = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CrashService getInstance() {
        return instance;
    }

    public void showCrashDialog(String msg) {
        Intent intent = new Intent(this, CrashDialogActivity.class);
        // NEW_TASK is required because a Service has no task of its own to start an activity into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_msg", msg);
        this.startActivity(intent);
        this.stopSelf();
    }
}
