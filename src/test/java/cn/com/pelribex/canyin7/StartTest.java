/*
 * Checks the app's first start: the launch sequence leaves the bundled databases copied and leads
 * to the MobileMain login screen. The device id is derived once and then kept. checkDatabases
 * copies the database files again only when one is missing or the stored version differs, and
 * calls its listener at once when nothing needs copying. The tests share the application's single
 * AppSession, whose stored version and device id carry over between calls.
 */
package cn.com.pelribex.canyin7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.pelribex.canyin7.server.MobileMain;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchCopiesDatabasesAndShowsLogin() {
        Intent next = AppTestSupport.launch();
        assertEquals(MobileMain.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getDatabasePath("TCSLData.db3").exists());
        assertTrue(app.getDatabasePath("TCSLManage.db").exists());
        AppSession session = TCSLApplication.getInstance().getAppConfig();
        // A query on TCB_Point that returns rows shows the copied file holds data, not just an
        // empty database.
        Cursor points = session.getDataDb(app).query("select cCode from TCB_Point", null);
        assertTrue(points.getCount() > 0);
        points.close();

        MobileMain login = AppTestSupport.start(next, MobileMain.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtUserName).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtPassWord).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void deviceIdIsTheScrambledShaOfTheImeiAndIsKept() {
        AppSession session = TCSLApplication.getInstance().getAppConfig();
        // The first call derives the id from the IMEI given.
        assertEquals("C37466DF9BE6D888", session.resolveDevId("860000000000001"));
        // A different input still yields the same id, showing the stored value is returned rather
        // than derived again.
        assertEquals("C37466DF9BE6D888", session.resolveDevId("another"));
    }

    @Test
    public void databasesAreCopiedOnlyWhenMissingOrOfAnotherVersion() throws Exception {
        final AppSession session = TCSLApplication.getInstance().getAppConfig();
        // A one-element array, because the listener and the lambdas can only change an effectively
        // final variable's contents.
        final boolean[] done = {false};
        AppSession.InitListener listener = new AppSession.InitListener() {
            public void onFinished() {
                done[0] = true;
            }
        };
        session.checkDatabases(listener);
        // The first check may copy in the background, so the test waits for the listener before
        // using the file size.
        AppTestSupport.waitFor(() -> done[0], 5000);
        File data = app.getDatabasePath("TCSLData.db3");
        // Size of a fresh copy, the baseline for telling whether later calls copied again.
        long copied = data.length();

        // version 3 and both files there: nothing copied, the listener is told at once
        FileOutputStream out = new FileOutputStream(data, true);
        // Appending three bytes marks the file: if it were copied again, its length would fall
        // back to the baseline.
        out.write(new byte[] {1, 2, 3});
        out.close();
        done[0] = false;
        session.checkDatabases(listener);
        // Asserted with no wait, so when nothing is copied the listener must run before
        // checkDatabases returns.
        assertTrue(done[0]);
        assertEquals(copied + 3, data.length());

        // another stored version: copied again
        session.setDataDbVersion(2);
        done[0] = false;
        session.checkDatabases(listener);
        AppTestSupport.waitFor(() -> done[0], 5000);
        // The copy replaced the marked file, so the length is back at the baseline, and the stored
        // version is updated to 3.
        assertEquals(copied, data.length());
        assertEquals(3, session.getDataDbVersion());

        // a missing file: copied again
        assertTrue(app.getDatabasePath("TCSLManage.db").delete());
        done[0] = false;
        session.checkDatabases(listener);
        // False right after the call shows that a copy caused by a missing file finishes
        // asynchronously.
        assertFalse(done[0]);
        AppTestSupport.waitFor(() -> done[0], 5000);
        assertNotEquals(0, app.getDatabasePath("TCSLManage.db").length());
    }
}
