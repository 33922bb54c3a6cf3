package cn.com.pelribex.canyin7.server.table;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.server.MobileMain;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import posserver.PosServer;

/** The POS stand-in on port 9000 and a waiter (001) logged in on this device through the login screen. */
public class PosFixture {
    public final PosServer server;
    public final AppSession session;
    public final MobileMain login;

    public PosFixture() throws Exception {
        File dir = Files.createTempDirectory("pos").toFile();
        server = PosServer.start(9000, 0, dir);
        session = TCSLApplication.getInstance().getAppConfig();
        session.setServerIp("127.0.0.1");
        session.setServerPorts("9000");
        session.resolveDevId("860000000000001");
        login = AppTestSupport.start(AppTestSupport.launch(), MobileMain.class);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the splash screen's start of the login screen
        }
        ((EditText) login.findViewById(R.id.edtUserName)).setText("001");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("123");
        login.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        shadowOf(login).getNextStartedActivity();
    }

    public void stop() {
        server.stop();
    }

    public <T extends Activity> T start(Intent intent, Class<T> cls) {
        org.robolectric.shadows.ShadowToast.reset();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the table map says the states from the server are in, and lays it out again. */
    public static void waitForTableStates() {
        AppTestSupport.waitFor(() -> "餐台状态已更新".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until a message dialog shows the given text. */
    public static void waitForMessage(final String text) {
        AppTestSupport.waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                View info = d.findViewById(R.id.info);
                if (d.isShowing() && info != null && ((TextView) info).getText().toString().equals(text)) return true;
            }
            return false;
        }, 10000);
    }

    /** pulls the table grid down as a finger does, which reloads the states from the server */
    public static void pullDown(ElasticScrollView grid) {
        long t = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, grid.getHeight() - 2, 0));
    }

    /** taps the grid cell showing that table name */
    public static void tapTable(ElasticScrollView scroll, String name) {
        GridView grid = (GridView) scroll.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.table_grid_name)).getText().toString().equals(name)) {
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
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    public static String scalar(PosServer server, String sql) throws Exception {
        java.sql.ResultSet rs = server.getConnection().createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }
}
