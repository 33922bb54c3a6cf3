/*
 * Robolectric tests of HomeTableActivity, the table map, each run against a PosFixture that is
 * logged in before the test and stopped after it. open starts the screen and waits for the table
 * states, names reads the table labels, count reads a counter label, and settle plays out the
 * sliding menu's animation. Each test first changes server data through pos.server, then
 * refreshes, taps a table or uses the side menu. It then checks counters, filtered names, the next
 * started activity, vibration, printed text or the server's device row.
 */
package cn.com.pelribex.canyin7.server.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.Mob_Hezi_Bill;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.AuditActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.BillDetailActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.OpenTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

@RunWith(RobolectricTestRunner.class)
public class HomeTableActivityTest {
    private PosFixture pos;
    private HomeTableActivity home;

    @Before
    public void setUp() throws Exception {
        // logIn returns the fixture itself, so every test starts from a logged-in session.
        pos = new PosFixture().logIn();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    private void open() {
        home = pos.start(new Intent(), HomeTableActivity.class);
        // No test reads the map before the table states have loaded.
        PosFixture.waitForTableStates();
    }

    private List<String> names() {
        // Collects the labels of the table cells across the whole window, in display order.
        return PosFixture.texts(home.getWindow().getDecorView(), R.id.table_grid_name);
    }

    private String count(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** runs the menu's slide as the frames of one second would (the test host draws no frames) */
    private void settle() {
        // 60 steps of 17 ms add up to about 1020 ms, roughly one second at 60 frames. Each step
        // calls computeScroll by hand and then advances the looper clock.
        for (int i = 0; i < 60; i++) {
            home.getSlidingMenu().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    @Test
    public void aRefreshShowsTheServersStatesAndTheMapFiltersByStateAndArea() throws Exception {
        open();
        // Before any server change, no table counts as occupied.
        assertEquals("0", count(R.id.table_state_occupy_count));
        // Tables 102 and 201 go to state 2 and table 103 to state 5. After the refresh the
        // counters read occupy 2, lock 1 and empty 4, seven tables in all.
        pos.server.setTableState("102", 2);
        pos.server.setTableState("201", 2);
        pos.server.setTableState("103", 5);
        // A pull-down on the grid starts the refresh, and polling the occupy counter shows when it
        // has landed.
        PosFixture.pullDown((ElasticScrollView) home.findViewById(R.id.table_state_grid));
        AppTestSupport.waitFor(() -> count(R.id.table_state_occupy_count).equals("2"), 10000);
        assertEquals("1", count(R.id.table_state_lock_count));
        assertEquals("4", count(R.id.table_state_empty_count));

        // The occupy filter leaves only the two state-2 tables, 102 and 201.
        home.findViewById(R.id.table_state_occupy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("大厅2号", "牡丹厅"), names());
        // Narrowing the area to "包间" leaves only "牡丹厅". The counters now cover that area alone: 3
        // tables, none locked.
        PosFixture.tapArea(home.findViewById(R.id.table_state_area), "包间");
        assertEquals(Arrays.asList("牡丹厅"), names());
        assertEquals("3", count(R.id.table_state_all_count));
        assertEquals("0", count(R.id.table_state_lock_count));
        // Going back to all states, with the area still narrowed, lists that area's three rooms.
        home.findViewById(R.id.table_state_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("牡丹厅", "玫瑰厅", "兰花厅"), names());
    }

    @Test
    public void tappingATableOpensItBillsItOrSaysItIsLocked() throws Exception {
        pos.server.setTableState("102", 2);
        pos.server.setTableState("103", 5);
        open();
        ElasticScrollView grid = (ElasticScrollView) home.findViewById(R.id.table_state_grid);
        // Table 101 is free, so tapping it starts OpenTableActivity and stores both the code and
        // the display name "<101-大厅1号>" in the session. Table 102 (state 2) starts
        // BillDetailActivity instead. Table 103 (state 5) starts nothing and shows "客位已锁定".
        PosFixture.tapTable(grid, "大厅1号");
        assertEquals(OpenTableActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", pos.session.getTableCode());
        assertEquals("<101-大厅1号>", pos.session.getTableName());
        PosFixture.tapTable(grid, "大厅2号");
        assertEquals(BillDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        PosFixture.tapTable(grid, "大厅3号");
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        AppTestSupport.waitForMessage("客位已锁定");
    }

    @Test
    public void aNewOnlineOrderRaisesTheAlert() throws Exception {
        // One reservation is seeded and every reserve row is set to State 1 before the screen
        // opens. It therefore acts as the starting point rather than as a new order.
        pos.server.addReservation("", "王先生", "13800000001", 2, "2030-01-01 11:00:00", 1221, true, "WX0000");
        pos.server.getConnection().createStatement().executeUpdate("UPDATE reserves SET State = 1");
        open();
        View tip = home.findViewById(R.id.table_state_tip);
        // Advancing 21 s of looper time lets the periodic check run. A non-empty session timestamp
        // marks the first check as done, and the tip must still be GONE at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        AppTestSupport.waitFor(() -> pos.session.getTimeStamp().length() > 0, 10000);
        assertEquals(View.GONE, tip.getVisibility());
        Thread.sleep(1100); // the server's times are to the second
        // A reservation added after that timestamp counts as new. After another 21 s the tip
        // shows, the vibrator has run for 300 ms, and the booked-checked flag reads false.
        pos.server.addReservation("", "张先生", "13800000000", 2, "2030-01-01 12:00:00", 1221, true, "WX0001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        AppTestSupport.waitFor(() -> tip.getVisibility() == View.VISIBLE, 10000);
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertFalse(pos.session.isBookedChecked());
    }

    @Test
    public void theSideMenuPrintsOrOpensTheAuditAndLogsOutToTheLoginScreen() throws Exception {
        // Sets equipment to 9 and records an 88 payment on pay way 01 for user 001. The printed
        // log is cleared first, so the later contains check sees only this test's output.
        pos.session.setEquipment(9);
        PrinterManager.printed.clear();
        pos.server.recordPayment("1", "01", 88, "001");
        open();
        // Opening the menu starts a slide, and settle must run it to the end before isMenuShowing
        // is true.
        home.findViewById(R.id.table_state_menu).performClick();
        settle();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals("001", count(R.id.menu_waiter));

        // At the fixture's server version, menu_check prints (the output contains "现金") and closes
        // the menu. At version 1 the same item opens AuditActivity instead.
        home.findViewById(R.id.menu_check).performClick();
        AppTestSupport.waitFor(() -> PrinterManager.printed.toString().contains("现金"), 10000);
        settle();
        assertFalse(home.getSlidingMenu().isMenuShowing());

        pos.session.setServerVersion(1);
        Thread.sleep(600); // the menu drops a tap within 500 ms of the last one
        home.findViewById(R.id.menu_check).performClick();
        assertEquals(AuditActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(600);
        // Logout finishes the home screen and leaves the fixture's login screen running. The
        // server then has to reach a state where no device row carries a UserCode.
        home.findViewById(R.id.menu_logout).performClick();
        assertTrue(home.isFinishing());
        assertFalse(pos.login.isFinishing());
        AppTestSupport.waitFor(() -> {
            try {
                return pos.sql("SELECT count(*) FROM devices WHERE UserCode IS NOT NULL").equals("0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10000);
    }

    @Test
    public void theBoxBillEntryAsksForTheDevicePassword() throws Exception {
        // With equipment set to 4, menu_hezi_bill opens ShowHeziCodeFragment under the tag looked
        // up below.
        pos.session.setEquipment(4);
        open();
        home.findViewById(R.id.menu_hezi_bill).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShowHeziCodeFragment codeDialog = (ShowHeziCodeFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ShowHeziCodeFragment");
        EditText code = codeDialog.getDialog().findViewById(R.id.et_hezi_code);
        // "111111" is refused with the toast "密码错误" and starts nothing. "123456" starts
        // Mob_Hezi_Bill.
        code.setText("111111");
        codeDialog.getDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        code.setText("123456");
        codeDialog.getDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals(Mob_Hezi_Bill.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
