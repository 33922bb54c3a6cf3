/*
 * Robolectric tests drive the online-order screens against a PosFixture that supplies the server,
 * session and login. Each test seeds a reservation and its dishes with order(), opens the table
 * through an AddBill request when needed, then opens the order list, taps the customer's row and
 * starts the detail screen that row asked for. The server level given to logIn decides which
 * detail class the tests expect: "0" gives BookedDetailActivity and "6" gives
 * BookedAddDetailActivity. Checks read the shown rows, answer dialogs, query the bill tables with
 * SQL and inspect PrinterManager.printed. open() leaves the list screen and its request intent in
 * fields so that a test can later feed a result back to it.
 */
package cn.com.pelribex.canyin7.server.booked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import posserver.BookedDesk;

/** Online orders: the list, an order's dishes, editing them and submitting them to the table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class BookedOnlineActivityTest {
    /**
     * A new fixture is built for each test in setUp, and tearDown stops it.
     */
    private PosFixture pos;
    /**
     * Set by open(), together with asked. They stay null in any test that never calls open().
     */
    private BookedOnlineActivity online;
    /**
     * The intent the list screen started for a result. receiveResult must be given this same
     * intent to deliver a result to the list screen.
     */
    private Intent asked;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture();
        pos.session.setEquipment(9);
        // printed is static and shared across tests, so clearing it keeps an earlier test's slips
        // out of the contains checks.
        PrinterManager.printed.clear();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /** logs in to a server of that level (6 and above edit an order on BookedAddDetailActivity) */
    private void logIn(String level) throws Exception {
        pos.server.set("VersionToIPOS", level);
        pos.logIn();
    }

    /** an online order for a table, with its dishes: code, size, quantity, price, set-meal flag, make methods */
    private String order(String table, String man, Object[]... dishes) throws Exception {
        // Party size 2 is the "预订人数 2" in the open-table question, and the second id becomes "WX"
        // plus the table, e.g. "WX102".
        String rv = pos.server.addReservation(table, man, "13800000000", 2, "2030-01-01 18:00:00", 1223, true, "WX" + table);
        for (Object[] d : dishes) {
            // Each dish array is unpacked by position, so a wrong element type throws
            // ClassCastException. For example, {"1007", "02", 1, 26, 0, ""} is code 1007, size
            // "02", one portion at 26, no set-meal flag and no make method. Size "-1" is shown as
            // the plain dish name.
            BookedDesk.addOrderItem(pos.server, rv, (String) d[0], (String) d[1], (Integer) d[2], (Integer) d[3],
                    (Integer) d[4], (String) d[5]);
        }
        return rv;
    }

    /** opens the table as the table map's open screen does */
    private void openTable(String table) {
        // A one-element array lets the anonymous listener set the flag, because a captured local
        // cannot be reassigned.
        final boolean[] done = new boolean[1];
        // Opens the table for 2 guests with waiter "001", the same values the not-open question in
        // the second test shows.
        new ServiceClient(new AddBillRequest(table, 2, "001", "", "", "", false), pos.session, new Handler())
                .doRequest(pos.login, new ServiceClient.ResponseListener() {
                    public void onSuccess(Element e) {
                        done[0] = true;
                    }

                    public void onError(boolean retry, Element e, IOException x) {
                        // Any error fails the test with the IOException as its cause.
                        throw new AssertionError("AddBill failed", x);
                    }
                });
        // Polls for up to 10000 ms until onSuccess has run.
        AppTestSupport.waitFor(() -> done[0], 10000);
    }

    /** the list of online orders once synced, then the screen its row of that customer opens */
    private <T extends Activity> T open(String man, Class<T> cls) {
        online = pos.start(new Intent(), BookedOnlineActivity.class);
        row(online.getWindow().getDecorView(), R.id.tvName, "姓名：" + man, R.id.llList).performClick();
        // peek keeps the started intent so it can be stored in asked. getNextStartedActivity then
        // consumes it to build the detail screen.
        asked = shadowOf(online).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        T detail = pos.start(shadowOf(online).getNextStartedActivity(), cls);
        // Runs the main looper 300 ms ahead so that delayed posts from the new screen take effect
        // before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return detail;
    }

    /** the view with that id in the row showing that text, once it is shown */
    private static View row(View root, int textId, String text, int id) {
        // Lists fill asynchronously, so this waits until the text is shown before searching for
        // it.
        AppTestSupport.waitFor(() -> PosFixture.texts(root, textId).contains(text), 10000);
        View v = find(root, textId, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    private static View find(View v, int id, String text) {
        // Depth-first search that returns the first match in child order. Any view carrying that
        // id is assumed to be a TextView.
        if (v.getId() == id && ((TextView) v).getText().toString().equals(text)) return v;
        if (!(v instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), id, text);
            if (f != null) return f;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(String message, int button) {
        AppTestSupport.waitForMessage(message);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Drains the main looper so the button's handler, and anything it posts, runs before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lines() throws Exception {
        // Each bill line becomes name, size, a space, quantity, a space and the make method, with
        // lines joined by '|'. For example, "扬州炒饭大份 1.0 " keeps a trailing space when there is no
        // make method.
        return pos.sql("SELECT group_concat(ItemName || SizeName || ' ' || Qty || ' ' || MakeMethText, '|') FROM billlines");
    }

    @Test
    public void anOrdersDishesAreShownAndSubmittingPutsThemOnTheBillPrintsTheSlipAndTakesTheOrder() throws Exception {
        logIn("0");
        String rv = order("102", "王先生", new Object[]{"1001", "-1", 2, 38, 0, ""}, new Object[]{"1007", "02", 1, 26, 0, ""});
        openTable("102");
        BookedDetailActivity detail = open("王先生", BookedDetailActivity.class);
        View dishes = detail.findViewById(R.id.rv_dish_info);
        row(dishes, R.id.tv_name, "扬州炒饭_大份", R.id.tv_name);
        assertEquals(Arrays.asList("宫保鸡丁", "扬州炒饭_大份"), PosFixture.texts(dishes, R.id.tv_name));

        detail.findViewById(R.id.tv_submit).performClick();
        answer(detail.getString(R.string.addorder_success_print_bill), R.id.confirm);
        AppTestSupport.waitForMessage(detail.getString(R.string.print_success));
        // On the bill the size name follows the dish name with no separator, while the detail list
        // showed "扬州炒饭_大份".
        assertEquals("宫保鸡丁 2.0 |扬州炒饭大份 1.0 ", lines());
        // The reservation id in reservetakes shows the order was taken.
        assertEquals(rv, pos.sql("SELECT RvID FROM reservetakes"));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("留台单") && printed.contains("扬州炒饭(大份)"));

        // Once RESULT_OK reaches the list screen, the taken order's row disappears.
        shadowOf(online).receiveResult(asked, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> PosFixture.texts(online.getWindow().getDecorView(), R.id.tvName).isEmpty(), 10000);
    }

    @Test
    public void submittingToATableNotOpenOpensItWithTheReservationAndSendsTheOrdersOwnDishes() throws Exception {
        logIn("0");
        // BookedMode "2" is written before any screen starts. Table 103 is never opened here, so
        // submitting asks whether to open it.
        pos.session.getPreferences().edit().putString("BookedMode", "2").commit();
        // Flag 1 marks the set meal and flag 2 marks its parts. The parts are listed below it with
        // a ">" prefix.
        String rv = order("103", "赵女士", new Object[]{"1008", "-1", 1, 58, 1, ""},
                new Object[]{"1001", "-1", 1, 0, 2, ""}, new Object[]{"1002", "-1", 1, 10, 2, ""});
        BookedDetailActivity detail = open("赵女士", BookedDetailActivity.class);
        View dishes = detail.findViewById(R.id.rv_dish_info);
        row(dishes, R.id.tv_name, ">水煮鱼", R.id.tv_name);
        assertEquals(Arrays.asList("商务套餐", ">宫保鸡丁", ">水煮鱼"), PosFixture.texts(dishes, R.id.tv_name));
        // The detail shows only the set meal's 58.00, while the bill's LastTotal below is 68.0,
        // which is 58 + 0 + 10 from all three lines.
        assertEquals("￥58.00", text(detail, R.id.tv_total));

        detail.findViewById(R.id.tv_submit).performClick();
        answer("预订客位 103 未开台。\n预订人数 2\n服务员 001\n是否开台？", R.id.confirm);
        // Declining to print still finishes the detail screen.
        answer(detail.getString(R.string.addorder_success_print_bill), R.id.cancel);
        assertTrue(detail.isFinishing());
        assertEquals(rv, pos.sql("SELECT RvID FROM bills WHERE PointCode = '103' AND State = 1"));
        assertEquals("商务套餐 1.0 |宫保鸡丁 1.0 |水煮鱼 1.0 ", lines());
        assertEquals("68.0", pos.sql("SELECT LastTotal FROM bills WHERE PointCode = '103'"));
    }

    @Test
    public void anEditedOrderIsSentAsModified() throws Exception {
        logIn("6");
        order("101", "孙先生", new Object[]{"1004", "-1", 1, 12, 0, ""}, new Object[]{"1001", "-1", 1, 38, 0, "03"});
        openTable("101");
        BookedAddDetailActivity detail = open("孙先生", BookedAddDetailActivity.class);
        View dishes = detail.findViewById(R.id.rv_dish_info);
        assertEquals("打包(费用￥2.00)", ((TextView) row(dishes, R.id.tvName, "宫保鸡丁", R.id.tvRequest)).getText().toString());
        // The total is 12 + 38 for the two dishes, plus the 2.00 packing fee of make method "03",
        // which gives 52.0.
        assertEquals("￥52.0", text(detail, R.id.tv_total));
        row(dishes, R.id.tvName, "宫保鸡丁", R.id.btnDelete).performClick();
        answer("确定要删除 菜品[宫保鸡丁]吗？", R.id.confirm);

        // The commit button opens the menu screen for adding dishes, and its result comes back to
        // the detail screen.
        detail.findViewById(R.id.titlebar_btn_commit).performClick();
        Intent more = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddOrderActivity menu = pos.start(shadowOf(detail).getNextStartedActivity(), AddOrderActivity.class);
        // Waits for the menu's loading dialog to close before tapping a dish.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row(menu.getWindow().getDecorView(), R.id.tv_name, "鱼香肉丝", R.id.btn_add_first).performClick();
        menu.findViewById(R.id.add_order_submit).performClick();
        assertTrue(menu.isFinishing());
        shadowOf(detail).receiveResult(more, Activity.RESULT_OK, null);
        row(dishes, R.id.tvName, "鱼香肉丝", R.id.tvName);
        assertEquals(Arrays.asList("拍黄瓜", "鱼香肉丝"), PosFixture.texts(dishes, R.id.tvName));

        Thread.sleep(1000); // the submit drops a tap within a second of the last one
        detail.findViewById(R.id.tv_submit).performClick();
        answer(detail.getString(R.string.addorder_success_print_bill), R.id.cancel);
        assertEquals("拍黄瓜 1.0 |鱼香肉丝 1.0 ", lines());
        // RvType "2" records that the order was sent after being edited.
        assertEquals("2", pos.sql("SELECT RvType FROM reservetakes"));
    }

    @Test
    public void aDishWhoseMakeMethodHasAnApostropheSplitsInTwo() throws Exception {
        logIn("6");
        // The doubled quote stores the name as Chef's. This tests that a make method containing an
        // apostrophe survives the split.
        pos.server.getConnection().createStatement().executeUpdate("UPDATE TCB_MO SET cName = 'Chef''s' WHERE cCode = '03'");
        order("101", "钱先生", new Object[]{"1001", "-1", 3, 38, 0, "03"});
        openTable("101");
        BookedAddDetailActivity detail = open("钱先生", BookedAddDetailActivity.class);
        View dishes = detail.findViewById(R.id.rv_dish_info);
        row(dishes, R.id.tvName, "宫保鸡丁", R.id.btnSplit).performClick();
        Dialog split = ShadowDialog.getLatestDialog();
        ((EditText) split.findViewById(R.id.input_content)).setText("1");
        // Splitting off 1 of the 3 portions leaves two rows of the same dish.
        split.findViewById(R.id.input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("宫保鸡丁", "宫保鸡丁"), PosFixture.texts(dishes, R.id.tvName));
    }

    @Test
    public void anOrderWithADishMissingFromTheMenuIsSentToTheFrontDesk() throws Exception {
        logIn("6");
        // Code 9999 is not on the menu. The table is not opened, because the screen stops at the
        // front-desk message.
        order("101", "周先生", new Object[]{"9999", "-1", 1, 20, 0, ""});
        BookedAddDetailActivity detail = open("周先生", BookedAddDetailActivity.class);
        answer("菜品存在问题，请去前台结算", R.id.confirm);
        assertTrue(detail.isFinishing());
    }
}
