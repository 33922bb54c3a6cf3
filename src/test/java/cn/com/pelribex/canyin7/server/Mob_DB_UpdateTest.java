/*
 * Checks that the archive-update screen downloads a newer archive from a local PosServer, installs
 * it, and syncs its areas, points and corp address into the app's databases. setUp appends one
 * area, one point in that area and a new corp address to the default SQL. It serves the result as
 * archive version 2 on loopback. It then waits until checkDatabases runs its callback, so the
 * session's databases exist before the test starts. The test opens Mob_DB_Update, waits for
 * version 2 and the done text, and compares names read with the names helper from the manage and
 * data databases.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class Mob_DB_UpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PosServer server;
    private AppSession session;

    /** The server's archive has a terrace area with one table that the app's own databases lack, and a new address. */
    @Before
    public void startServer() throws Exception {
        // A new temp directory on every run holds the modified SQL, so PosServer.DEFAULT_SQL
        // itself is only read.
        File dir = Files.createTempDirectory("pos").toFile();
        File sql = new File(dir, "data.sql");
        // The extra rows are appended to the default SQL, so the two existing areas remain and the
        // test only has to look for the additions.
        Files.write(sql.toPath(), (new String(Files.readAllBytes(Paths.get(PosServer.DEFAULT_SQL)), "UTF-8")
                + "\nINSERT INTO TCB_Area VALUES ('09', '露台');"
                + "\nINSERT INTO TCB_Point (cPointID, cCode, cName, cAreaID) VALUES ('90', '901', '露台1号', '09');"
                + "\nUPDATE DBI_Corp SET cAddress = '新街1号';\n")
                .getBytes("UTF-8"));
        server = PosServer.start(9000, 0, dir, sql, InetAddress.getLoopbackAddress());
        // The wait in the test compares getDbVersion with this same "2".
        server.set("ArchiveVersion", "2");
        session = TCSLApplication.getInstance().getAppConfig();
        session.setServerIp("127.0.0.1");
        // A one-element array lets the lambda set the flag, because locals captured by a lambda
        // must be effectively final.
        final boolean[] copied = {false};
        session.checkDatabases(() -> copied[0] = true);
        // Gives up after 5000 ms if the callback never runs.
        AppTestSupport.waitFor(() -> copied[0], 5000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Joins column 0 of every row with single spaces and trims the last one, so two rows give "大厅
     * 包间" and no rows give an empty string. Row order comes only from the query's order by.
     */
    private static String names(DatabaseHelper db, String sql) {
        Cursor c = db.query(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(0)).append(' ');
        }
        c.close();
        return s.toString().trim();
    }

    @Test
    public void aNewArchiveIsDownloadedInstalledAndItsTablesSynced() throws Exception {
        // Before the update the data database has just the two areas, which shows that the third
        // one must come from the download.
        assertEquals("大厅 包间", names(session.getDataDb(app), "select cName from TCB_Area order by cAreaID"));

        final Mob_DB_Update screen = AppTestSupport.start(new Intent(), Mob_DB_Update.class);
        final TextView info = screen.findViewById(R.id.tv_load_info);
        // Waits up to 10 seconds for both the stored version and the screen's status text, not
        // just one of them.
        AppTestSupport.waitFor(() -> "2".equals(session.getDbVersion()) && "下载完成".equals(info.getText().toString()), 10000);

        DatabaseHelper manage = session.getManageDb();
        // Sorted by cAreaID, so the added '09' area comes after the existing two.
        assertEquals("大厅 包间 露台", names(manage, "select cName from Point_Area order by cAreaID"));
        assertEquals("露台1号", names(manage, "select cName from Point where cAreaID = '09'"));
        // the session's helper is opened again on the installed archive
        assertEquals("露台1号", names(session.getDataDb(app), "select cName from TCB_Point where cAreaID = '09'"));
        // The address comes from the UPDATE appended in setUp.
        assertEquals("新街1号", session.getCorpAddress());
        // The status text embeds the server's own ArchiveCreateTime, so the expected string is
        // built from it rather than fixed.
        assertEquals("当前档案版本：2（" + server.get("ArchiveCreateTime") + "）",
                ((TextView) screen.findViewById(R.id.tv_db_now_info)).getText().toString());
    }
}
