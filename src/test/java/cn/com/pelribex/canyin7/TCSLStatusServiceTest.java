/*
 * Checks that TCSLStatusService posts notification 124 while the app's process is reported as in
 * the background and removes it once the app is in front again. appInFront fakes the importance
 * ActivityManager reports for the app's process. runStartedServices replays the service starts the
 * activity requested, in order. The importance is set before each lifecycle step, so each service
 * run sees the state the screen has just moved into.
 */
package cn.com.pelribex.canyin7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.com.pelribex.canyin7.server.MobileMain;

@RunWith(RobolectricTestRunner.class)
public class TCSLStatusServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** What Android reports of this app's process: in front or not. */
    private void appInFront(boolean front) {
        // A single process entry with this app's package and pid; only its importance differs
        // between the two states.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        p.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Runs the status services the screens asked for, as Android would. */
    private void runStartedServices() {
        // Drains every queued service start; only those naming TCSLStatusService are run, each
        // with flags 0 and start id 1, and the rest are discarded.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TCSLStatusService.class.getName()))
                Robolectric.buildService(TCSLStatusService.class, i).create().startCommand(0, 1);
        }
    }

    @Test
    public void theNotificationShowsWhileTheAppIsInTheBackgroundAndGoesWhenItComesBack() {
        final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The login screen is built from the launch intent, so the app has gone through its normal
        // start first.
        ActivityController<MobileMain> main = Robolectric.buildActivity(MobileMain.class, AppTestSupport.launch()).setup();
        appInFront(true);
        runStartedServices();
        // The process is marked as background before pause and stop, so the service started by
        // stopping sees the app as not in front.
        appInFront(false);
        main.pause().stop();
        runStartedServices();
        // The notification may be posted asynchronously, so it is polled for with a limit of 3000.
        AppTestSupport.waitFor(() -> notes.getNotification(124) != null, 3000);
        Notification n = notes.getNotification(124);
        assertEquals("星禾点餐系统运行中", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must bring back MobileMain.
        assertEquals(MobileMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The reverse order: the process is in front again before restart and resume ask for the
        // service.
        appInFront(true);
        main.restart().resume();
        runStartedServices();
        AppTestSupport.waitFor(() -> notes.getNotification(124) == null, 3000);
        assertNull(notes.getNotification(124));
    }
}
