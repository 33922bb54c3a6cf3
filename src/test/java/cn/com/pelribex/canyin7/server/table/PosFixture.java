package cn.com.pelribex.canyin7.server.table;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.XmlRequest;
import cn.com.pelribex.canyin7.server.MobileMain;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

import posserver.PosServer;

/** The POS stand-in on port 9000 with the app pointed at it; logIn() logs the waiter 001 in through the login screen. */
public class PosFixture {
    public final PosServer server;
    public final AppSession session;
    public MobileMain login;
    /** the screen the login opened */
    public Intent home;

    public PosFixture() throws Exception {
        File dir = Files.createTempDirectory("pos").toFile();
        server = PosServer.start(9000, 0, dir);
        // The session comes from the application instance, so the ip, port and device id set here
        // are what the screens started later by the tests read.
        session = TCSLApplication.getInstance().getAppConfig();
        session.setServerIp("127.0.0.1");
        session.setServerPorts("9000");
        session.resolveDevId("860000000000001");
    }

    public PosFixture logIn() {
        login = AppTestSupport.start(AppTestSupport.launch(), MobileMain.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText("001");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("123");
        login.findViewById(R.id.btnLogin).performClick();
        // home is read only after the click has been handled, so it stays null on a fixture where
        // logIn() was never called.
        home = AppTestSupport.nextScreen(login);
        return this;
    }

    /** Sends a request as the app does and waits for its success. */
    public void send(XmlRequest request) {
        // A one-element array lets the anonymous listener hand the answer out, since a captured
        // local must be effectively final; the wait below polls the slot.
        final Element[] done = new Element[1];
        new ServiceClient(request, session, new Handler()).doRequest(login, new ServiceClient.ResponseListener() {
            public void onSuccess(Element e) {
                done[0] = e;
            }

            public void onError(boolean retry, Element e, IOException x) {
                // Any error fails the test at once, with the returned element's text, or "no
                // answer" when no element came back; the retry flag is ignored.
                throw new AssertionError(e == null ? "no answer" : e.getTextContent(), x);
            }
        });
        // The answer itself is dropped once it arrives, so callers check a request's effect
        // through sql() or the screens.
        AppTestSupport.waitFor(() -> done[0] != null, 10000);
    }

    public void stop() {
        // Screens are closed before the server stops; every test's @After calls this so the next
        // fixture can start a server on the fixed port 9000 again.
        AppTestSupport.closeHomes();
        server.stop();
    }

    public <T extends Activity> T start(Intent intent, Class<T> cls) {
        // Clearing the toast history lets waitForTableStates match only a toast shown by this new
        // activity, not one left over from an earlier screen.
        ShadowToast.reset();
        return AppTestSupport.start(intent, cls);
    }

    /** Waits until the table map says the states from the server are in, and lays it out again. */
    public static void waitForTableStates() {
        AppTestSupport.waitFor(() -> "餐台状态已更新".equals(ShadowToast.getTextOfLatestToast()), 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** pulls the table grid down as a finger does, which reloads the states from the server */
    public static void pullDown(ElasticScrollView grid) {
        long t = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        // The finger goes down 2 pixels below the top at mid width and lifts 2 pixels above the
        // bottom 300 ms later; on a grid 800 pixels tall that is a 796-pixel drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, grid.getHeight() - 2, 0));
    }

    /** taps the area tab showing that name */
    public static void tapArea(View areas, String name) {
        for (View v : areas.getTouchables()) {
            if (v.getId() == R.id.area_layout && ((TextView) v.findViewById(R.id.area_name)).getText().toString().equals(name)) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no area " + name);
    }

    /** taps the grid cell showing that table name */
    public static void tapTable(ElasticScrollView scroll, String name) {
        // Only cells the GridView has laid out are searched, so a table scrolled out of view
        // raises the AssertionError.
        GridView grid = (GridView) scroll.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.table_grid_name)).getText().toString().equals(name)) {
                // The adapter position comes from the view rather than the child index, because
                // the two differ once the grid has scrolled.
                int pos = grid.getPositionForView(cell);
                grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no table " + name);
    }

    /** The texts of the visible TextViews with that id under a view, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts under a GONE or
        // INVISIBLE parent are skipped as well.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The first column of the first row of a query on the server's state, null when there is none. */
    public String sql(String query, Object... args) throws Exception {
        PreparedStatement ps = server.getConnection().prepareStatement(query);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        ResultSet rs = ps.executeQuery();
        // Only the first row's first column is read and any further rows are ignored; getString
        // renders a REAL quantity such as 1 as "1.0".
        return rs.next() ? rs.getString(1) : null;
    }
}
