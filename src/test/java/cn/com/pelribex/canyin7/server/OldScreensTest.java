/*
 * Drives the older table, order, reservation and quick-service screens against a PosFixture that
 * is logged in before each test and stopped after it. Each test seeds data, either on the server
 * through the fixture or in the session. It then starts a screen with a hand-built Intent and
 * drives it by clicks. The next screen is followed through the Intent the current one started.
 * Results are checked in the server's tables through sql or in the session's local data database
 * through local. Server writes happen asynchronously, so such checks poll with
 * AppTestSupport.waitFor instead of asserting at once.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.dragrid.DragGridAdapter;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivityOld;

/** The older table, order and reservation screens, each started by the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * A fresh fixture per test; every helper that starts screens or runs queries goes through it.
     */
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
    }

    @After
    public void tearDown() {
        pos.stop();
    }


    /**
     * Takes the Intent that from started most recently, asserts it targets cls and starts it
     * through the fixture, so the new screen runs in the fixture's session. If from started
     * nothing, the Intent is null and the class check throws.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return pos.start(intent, cls);
    }

    /**
     * Polls until the list has an adapter whose count is exactly rows, with a limit of 10000; a
     * list that loads more rows than expected keeps waiting until the limit fails the test.
     */
    private static ListView loaded(Activity a, int id, int rows) {
        final ListView list = a.findViewById(id);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000);
        return list;
    }

    /**
     * Casts the view to TextView, so the id must belong to a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks confirm on the most recently shown dialog, then idles the main looper so work posted
     * by the click runs before the caller asserts.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the table action of that id in whichever grid of the screen holds it */
    private static void tapAction(Activity a, int actionId) {
        // userGridView is searched before otherGridView and the first item with a matching id
        // wins. Both grids must hold a DragGridAdapter.
        for (int grid : new int[] {R.id.userGridView, R.id.otherGridView}) {
            AdapterView<?> g = a.findViewById(grid);
            DragGridAdapter adapter = (DragGridAdapter) g.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getDragItem(i).getId() == actionId) {
                    // A fresh item view is built from the adapter for the click, with position and
                    // row id both set to i.
                    g.performItemClick(adapter.getView(i, null, (android.view.ViewGroup) g), i, i);
                    return;
                }
            }
        }
        // Reached only when neither grid holds the action.
        throw new AssertionError("no action " + actionId);
    }

    @Test
    public void tableScreenShowsTheBillAndItsUrgeAndPresentReachTheServer() throws Exception {
        // Opens a bill on point 101, then adds two lines by a raw AddOrder request carrying the
        // session's DevID: two of item 1001 and one of 1004.
        pos.send(new AddBillRequest("101", 2, "001", "", "", "", false));
        pos.send(new RawXmlRequest("<Request CMD=\"AddOrder\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><ItemList><Item ItemCode=\"1001\" ItemSizeID=\"-1\" Quantity=\"2\" /><Item ItemCode=\"1004\""
                + " ItemSizeID=\"-1\" Quantity=\"1\" /></ItemList></Request>"));
        // The table screen is started only after the session names table 101.
        pos.session.setTableCode("101");
        pos.session.setTableName("101-大厅1号");

        Mob_Server_Main main = pos.start(new Intent(), Mob_Server_Main.class);
        ListView bill = loaded(main, R.id.lvItemList, 2);
        View first = bill.getAdapter().getView(0, null, bill);
        // First line: 2 × 38.00 = 76.00. With a bill total of 88.00, the single 1004 line accounts
        // for 88.00 − 76.00 = 12.00.
        assertEquals("宫保鸡丁 38.00/份 2 76.00", text(first, R.id.tvName) + " " + text(first, R.id.tvPrice) + " "
                + text(first, R.id.tvCount) + " " + text(first, R.id.tvAllMoney));
        assertEquals("总金额：￥88.00", ((TextView) main.findViewById(R.id.tvAllMoney)).getText().toString());

        tapAction(main, 14); // 修改开单: the panel's own 返回 closes the panel and leaves the screen open
        View panel = (View) main.findViewById(R.id.btnPanelReturn).getParent().getParent(); // the bill's rows have an llPanel too
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.btnPanelReturn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());

        // Action 3 opens the urge screen. Checking all and completing should record one urge per
        // bill line, two in all.
        tapAction(main, 3);
        Mob_UrgeDish_RiseDish urge = next(main, Mob_UrgeDish_RiseDish.class);
        loaded(urge, R.id.lvItemList, 2);
        urge.findViewById(R.id.chkAll).performClick();
        urge.findViewById(R.id.btnComplete).performClick();
        AppTestSupport.waitFor(() -> "2".equals(sql("SELECT count(*) FROM urges")), 10000);

        // Action 5 opens the present screen. Only row 1 is selected, and 8888 is entered as the
        // reason.
        tapAction(main, 5);
        Mob_Present_Order present = next(main, Mob_Present_Order.class);
        ListView lines = loaded(present, R.id.lvItemList, 2);
        View dish = lines.getAdapter().getView(1, null, lines);
        dish.findViewById(R.id.chkSelect).performClick();
        ((EditText) present.findViewById(R.id.edtReason)).setText("8888");
        present.findViewById(R.id.btnComplete).performClick();
        confirm();
        // Presenting the 12.00 line leaves 88.00 − 12.00 = 76.00, so LastTotal reaching 76.0 shows
        // the server has applied the present. The second line then carries Present 1 and the first
        // 0.
        AppTestSupport.waitFor(() -> "76.0".equals(sql("SELECT LastTotal FROM bills WHERE PointCode = '101'")), 10000);
        assertEquals("宫保鸡丁 0|拍黄瓜 1", sql("SELECT group_concat(ItemName || ' ' || Present, '|') FROM billlines"));
    }

    /**
     * Wraps the checked exception from pos.sql so the query can be used inside waitFor lambdas.
     */
    private String sql(String query) {
        try {
            return pos.sql(query);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the session's local data database for the fixture's login. Returns the first column of
     * the first row, or null when the query returns no rows; the cursor is closed even if reading
     * fails.
     */
    private String local(String query) {
        Cursor c = pos.session.getDataDb(pos.login).query(query, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void olderOrderScreensAddADishWithASizeAndATemporaryDish() throws Exception {
        // The size screen shows the base price 18.0. Tapping size row 1 and then add sets a result
        // Intent carrying size id 02, price 26.0 and the size name.
        Intent sizes = new Intent().putExtra("ItemID", "1007").putExtra("ItemName", "扬州炒饭");
        MobAddOrderSize size = pos.start(sizes, MobAddOrderSize.class);
        AdapterView<?> grid = size.findViewById(R.id.grid_size);
        assertEquals("￥18.0", ((TextView) size.findViewById(R.id.tv_price)).getText().toString());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_size).performClick();
        size.findViewById(R.id.btn_add).performClick();
        Intent chosen = shadowOf(size).getResultIntent();
        assertEquals("02 26.0 大份", chosen.getStringExtra("id") + " " + chosen.getStringExtra("price") + " "
                + chosen.getStringExtra("sizeName"));

        // The size screen's result Intent is reused, with Type AddOrder, to start the request
        // screen. The added line is written to the local sold-item tables, not the server.
        Mob_Request request = pos.start(chosen.putExtra("Type", "AddOrder"), Mob_Request.class);
        ((EditText) request.findViewById(R.id.edtCount)).setText("2");
        ListView methods = request.findViewById(R.id.lvMethod);
        request.findViewById(R.id.radBtnCom).performClick(); // the common methods, 少辣 first
        methods.getAdapter().getView(0, null, methods).findViewById(R.id.chkRequest).performClick();
        request.findViewById(R.id.btnComplete).performClick();
        // The LEFT JOIN keeps the item row even without a make method, and ifnull turns a missing
        // method name into an empty string. Only details of iType 2 are joined in.
        assertEquals("扬州炒饭 大份 26.0 2.0 少辣", local("SELECT group_concat(i.cName || ' ' || cSizeName || ' ' || mStdPr"
                + " || ' ' || mQty || ' ' || ifnull(d.cName, ''), '|') FROM TCB_SOLDItem i LEFT JOIN TCB_SOLDItemDetails d ON"
                + " d.cSOLDID = i.cSOLDID AND d.iType = 2 WHERE cItemID = '1007'"));

        // new Intent(chosen) keeps the size extras and adds book 1 and RvID RV9. With those, the
        // line goes to Online_RVItem for reservation RV9 instead.
        Mob_Request booked = pos.start(new Intent(chosen).putExtra("book", 1).putExtra("RvID", "RV9"), Mob_Request.class);
        ((EditText) booked.findViewById(R.id.edtCount)).setText("3");
        booked.findViewById(R.id.btnComplete).performClick();
        assertEquals("扬州炒饭 大份 3.0", local("SELECT cItemName || ' ' || cSizeName || ' ' || mQty FROM Online_RVItem"
                + " WHERE cRVID = 'RV9'"));

        // The temporary dish gets a name, price and unit. Its class is then chosen from a list of
        // four item classes, taking row 0.
        Mob_Add_Interimfood temp = pos.start(new Intent(), Mob_Add_Interimfood.class);
        ((EditText) temp.findViewById(R.id.edtName)).setText("时令鲜蔬");
        ((EditText) temp.findViewById(R.id.edtPrice)).setText("22");
        ((EditText) temp.findViewById(R.id.edtUnite)).setText("份");
        temp.findViewById(R.id.edtClass).performClick();
        ListView classes = loaded(temp, R.id.lvItemClass, 4);
        View hot = classes.getAdapter().getView(0, null, classes);
        hot.findViewById(R.id.chkRequest).performClick();
        temp.findViewById(R.id.btnItemClassComplete).performClick();
        temp.findViewById(R.id.btnComplete).performClick();
        // After the message, the server's TCB_Item must hold the dish with class 01, price 22.0
        // and iTempItemFlg 1.
        AppTestSupport.waitForMessage("临时菜时令鲜蔬已添加");
        assertEquals("时令鲜蔬 份 01 22.0", sql("SELECT cName || ' ' || cUnitName || ' ' || cItemClasID || ' ' || mStdPr"
                + " FROM TCB_Item WHERE iTempItemFlg = 1"));
        // Confirming the dialog lets the dish reach the local TCB_Item, where it appears with id
        // T1. The count is polled first because that copy arrives asynchronously.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> !"0".equals(local("SELECT count(*) FROM TCB_Item WHERE iTempItemFlg = 1")), 10000);
        assertEquals("T1 时令鲜蔬 22.0", local("SELECT cItemID || ' ' || cName || ' ' || mStdPr FROM TCB_Item WHERE"
                + " iTempItemFlg = 1"));
    }

    @Test
    public void reservationFlowOpensTheReservedTableForACustomerFoundByCxhy() throws Exception {
        String rv = pos.server.addReservation("102", "赵先生", "13600000000", 4, "2026-12-15 18:00:00", 0, false, "");
        Mob_Booked booked = pos.start(new Intent(), Mob_Booked.class);
        // The reservation list is the first child of the scrollview, so it is reached by position
        // rather than by id.
        ListView list = (ListView) ((android.view.ViewGroup) booked.findViewById(R.id.scrollview)).getChildAt(0);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("姓名：赵先生", text(row, R.id.tvName));
        // Tapping the row opens the table-opening screen, prefilled with the reservation's 4
        // guests.
        row.findViewById(R.id.llList).performClick();

        Mob_Booked_OpenTable open = next(booked, Mob_Booked_OpenTable.class);
        assertEquals("4", ((EditText) open.findViewById(R.id.etPersonCount)).getText().toString());
        open.findViewById(R.id.etVIP).performClick();
        // The for-result Intent is peeked before next() takes it off the queue, because
        // receiveResult needs that same request Intent.
        Intent ask = shadowOf(open).peekNextStartedActivityForResult().intent;
        Mob_Choice_VIP choice = next(open, Mob_Choice_VIP.class);
        ((EditText) choice.findViewById(R.id.edtSearch)).setText("张");
        choice.findViewById(R.id.btnSearch).performClick();
        // Searching 张 must give exactly two customers; row 1 is the one chosen.
        ListView found = loaded(choice, R.id.lvVIP, 2);
        View zhang = found.getAdapter().getView(1, null, found);
        assertEquals("张敏 女 13700000003", text(zhang, R.id.tvVIPName) + " " + text(zhang, R.id.tvVIPSex) + " "
                + text(zhang, R.id.tvVIPMobile));
        found.performItemClick(zhang, 1, 1);
        // Robolectric does not pass results between activities by itself, so the choice screen's
        // result code and Intent are delivered to the opening screen by hand.
        shadowOf(open).receiveResult(ask, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("张敏", ((EditText) open.findViewById(R.id.etVIP)).getText().toString());

        open.findViewById(R.id.btnOpenTable).performClick();
        // Waits for a bill on point 102. It must then carry 4 people, customer C003 and the
        // reservation id returned by addReservation. The reservation's State must turn to 1.
        AppTestSupport.waitFor(() -> sql("SELECT BSID FROM bills WHERE PointCode = '102'") != null, 10000);
        assertEquals("4 C003 " + rv, sql("SELECT PeopQty || ' ' || CustomerID || ' ' || RvID FROM bills"));
        assertEquals("1", sql("SELECT State FROM reserves"));
    }

    /** taps the dish showing that name in the quick-service menu */
    private static void tapDish(Activity a, String name) {
        // Only direct children of the dish list are checked. Each child must contain an item_name
        // TextView, and the first whose text matches is clicked.
        android.view.ViewGroup dishes = a.findViewById(R.id.addorder_item_list);
        for (int i = 0; i < dishes.getChildCount(); i++) {
            View cell = dishes.getChildAt(i);
            if (text(cell, R.id.item_name).equals(name)) {
                cell.findViewById(R.id.item_layout).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dish " + name);
    }

    @Test
    public void olderQuickServiceScreenOrdersTwoDishes() throws Exception {
        // The table code and both auto-code flags are set before the screen starts.
        pos.session.setTableCode("103");
        pos.session.setTakeAutoCode(true);
        pos.session.setShopAutoCode(true);
        XHomeActivityOld home = pos.start(new Intent(), XHomeActivityOld.class);
        // Idling lets the menu lay out its dish cells before tapDish looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        tapDish(home, "宫保鸡丁");
        Thread.sleep(350); // a tap within 300 ms of the last one counts as a repeat
        tapDish(home, "水煮鱼");
        // Two dishes: 38.00 for the first, so the second accounts for 106.00 − 38.00 = 68.00.
        assertEquals("2 ¥ 106.00", ((TextView) home.findViewById(R.id.add_order_point)).getText() + " "
                + ((TextView) home.findViewById(R.id.add_order_price)).getText());

        home.findViewById(R.id.add_order_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting shows a dialog whose btn_commit sends the order.
        Dialog plate = ShadowDialog.getLatestDialog();
        plate.findViewById(R.id.btn_commit).performClick();
        // the stand-in totals the bill after its lines
        AppTestSupport.waitFor(() -> "106.0".equals(sql("SELECT LastTotal FROM bills WHERE PointCode = '103'")), 10000);
        // Each dish must reach the server as its own line of quantity 1.0.
        assertEquals("宫保鸡丁 1.0|水煮鱼 1.0", sql("SELECT group_concat(ItemName || ' ' || Qty, '|') FROM billlines"));
        assertEquals("106.0", sql("SELECT LastTotal FROM bills"));
    }
}
