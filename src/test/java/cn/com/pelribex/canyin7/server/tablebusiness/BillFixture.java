/*
 * Builds the starting state for the bill detail tests, plus the helpers that move between screens.
 * The constructor sets the server's level and archive version before logIn(), then opens table 101
 * and orders items 1001 and 1002 through requests. open() goes through the table map to
 * BillDetailActivity, and act() taps an action by its label. sub() shows the screen an activity
 * started for a result and remembers its intent. back() delivers the finished screen's result with
 * that intent, so the caller's result handling runs. confirm(), row() and reason() find dialogs
 * and list rows by their text.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.dragrid.DragGridAdapter;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

/**
 * Waiter 001 logged in (server level 4, archive 1.1.50, the type-9 printer) with table 101 open, holding 2 宫保鸡丁
 * and 1 水煮鱼 (144.00); open() reaches a table's bill detail from the table map.
 */
public class BillFixture {
    public final PosFixture pos;
    public BillDetailActivity bill;
    private final Map<Activity, Intent> asked = new HashMap<Activity, Intent>();

    public BillFixture() throws Exception {
        // PosFixture is built without logIn(), so the settings below are in place before the
        // login.
        pos = new PosFixture();
        // told at login: server level 4 (weighing), archive 1.1.50 (guest bills print on the device)
        pos.server.set("VersionToIPOS", "4");
        pos.server.set("Versions", "1.1.50.0");
        // Equipment type 9 plus an emptied printed buffer let the print tests read only their own
        // output.
        pos.session.setEquipment(9);
        PrinterManager.printed.clear();
        pos.logIn();
        // The bill for 101 is opened for 2 people. The AddOrder after it puts 2 of item 1001 and 1
        // of item 1002 on that bill, each with ItemSizeID -1.
        pos.send(new AddBillRequest("101", 2, "001", "", "", "", false));
        pos.send(new RawXmlRequest("<Request CMD=\"AddOrder\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><ItemList><Item ItemCode=\"1001\" Quantity=\"2\" ItemSizeID=\"-1\"/><Item ItemCode=\"1002\""
                + " Quantity=\"1\" ItemSizeID=\"-1\"/></ItemList></Request>"));
    }


    /** taps the table on the map and waits for its bill */
    public BillDetailActivity open(String table) {
        HomeTableActivity home = pos.start(new Intent(), HomeTableActivity.class);
        PosFixture.waitForTableStates();
        PosFixture.tapTable((ElasticScrollView) home.findViewById(R.id.table_state_grid), table);
        // The bill detail is started from the intent the map recorded when the table was tapped.
        bill = pos.start(shadowOf(home).getNextStartedActivity(), BillDetailActivity.class);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // that start is listed there too
        // The bill counts as loaded once its total text begins with 总金额.
        AppTestSupport.waitFor(() -> total().startsWith("总金额"), 10000);
        return bill;
    }

    public String total() {
        List<String> money = PosFixture.texts(bill.getWindow().getDecorView(), R.id.tvAllMoney); // rows, then the bill's
        // Taking the last match gives the bill's own total; on a bill without rows it is the only
        // match.
        return money.get(money.size() - 1);
    }

    /** taps the action of that label in either grid */
    public void act(String label) {
        // The user grid is searched before dg_other, and the first item whose name equals the
        // label is clicked; only the position identifies the item, so a null view and id 0 are
        // passed.
        for (int id : new int[]{R.id.userGridView, R.id.dg_other}) {
            AdapterView<?> grid = bill.findViewById(id);
            DragGridAdapter a = (DragGridAdapter) grid.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getDragItem(i).getName().equals(label)) {
                    grid.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no action " + label);
    }

    /** the screen the bill detail started for a result */
    public <T extends Activity> T sub(Class<T> cls) {
        return sub(bill, cls);
    }

    /** the screen another one started for a result */
    public <T extends Activity> T sub(Activity from, Class<T> cls) {
        // Each call consumes the next for-result start, so successive calls take the screens in
        // the order they were started; a wrong class fails the assertion before anything starts.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 10000);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = pos.start(intent, cls);
        // The intent is kept per activity because receiveResult must be given the intent that the
        // caller started the screen with.
        asked.put(a, intent);
        return a;
    }

    /** hands the finished screen's result back to the bill detail */
    public void back(Activity a) {
        back(bill, a);
    }

    public void back(Activity to, Activity a) {
        // Only a finished screen may hand back; its result code and data reach the caller as
        // onActivityResult would receive them.
        assertTrue(a.isFinishing());
        shadowOf(to).receiveResult(asked.get(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** waits for the message and taps its confirm button */
    public static void confirm(String text) {
        // Once the message appears, the first shown dialog whose info text equals it exactly is
        // confirmed; if none matches, nothing is tapped and no error is raised.
        AppTestSupport.waitForMessage(text);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView info = d.findViewById(R.id.info);
            if (d.isShowing() && info != null && info.getText().toString().equals(text)) {
                d.findViewById(R.id.confirm).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** the view with that id in the list row showing that name */
    public static View row(ListView list, int nameId, String name, int id) {
        AppTestSupport.waitFor(() -> list.getChildCount() > 0, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Only laid-out rows are searched, and the first row whose name view matches exactly
            // supplies the view with the given id.
            if (((TextView) v.findViewById(nameId)).getText().toString().equals(name)) return v.findViewById(id);
        }
        throw new AssertionError("no row " + name);
    }

    /** picks a reason in the list dialog the reason row opens */
    public static void reason(Activity a, int rowId, int position) {
        a.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog content's first child is taken as the reason list. The child at the position
        // is clicked with the position also as its id, so this holds only while the list is not
        // scrolled.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
