/*
 * Checks the whole crash path in one run: CrashService is created, then an IllegalStateException
 * is handed straight to CrashHandler's uncaughtException on the current thread. The test then
 * inspects what was left behind. The process must have been killed, and CrashDialogActivity must
 * have been started with a non-empty key_msg text. That dialog must show the same text, and its
 * confirm button must start MobileMain as a new task and finish the dialog.
 */
package cn.com.pelribex.canyin7.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.MobileMain;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void anUncaughtExceptionShowsTheCrashDialogWhichRestartsTheLoginScreen() {
        final Application app = RuntimeEnvironment.getApplication();
        // The service is built and its onCreate run through Robolectric before the exception is
        // raised, so it already exists when the handler runs.
        Robolectric.buildService(CrashService.class).create();
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // The process is killed on return, so the dialog must have been asked for by then.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashDialogActivity.class.getName(), shown.getComponent().getClassName());
        // Only a non-empty message is required; its exact wording is not fixed here.
        assertTrue(shown.getStringExtra("key_msg").length() > 0);

        CrashDialogActivity dialog = AppTestSupport.start(shown, CrashDialogActivity.class);
        // The dialog's info view must show exactly the key_msg text carried by the Intent.
        assertEquals(shown.getStringExtra("key_msg"), ((TextView) dialog.findViewById(R.id.info)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Intent restart = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MobileMain.class.getName(), restart.getComponent().getClassName());
        // Masking tests only the NEW_TASK bit, so other flags on the restart Intent may be set as
        // well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(dialog.isFinishing());
    }
}
