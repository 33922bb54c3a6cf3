/*
 * Tests opening a table from the table map. openFromMap builds HomeTableActivity through a
 * controller kept in home, taps a table, checks that OpenTableActivity comes next and waits for
 * its reservation list. The tests fill the form and commit, then check the order screen that
 * follows, the bills and reserves rows on the server, and the map's counts. tearDown destroys the
 * map before the server stops.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

@RunWith(RobolectricTestRunner.class)
public class OpenTableActivityTest {
    private PosFixture pos;
    /**
     * A controller rather than a started activity, so the test can pause and resume the map to
     * make it load the states again.
     */
    private ActivityController<HomeTableActivity> home;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
    }

    @After
    public void tearDown() {
        // home is null when a test never reached openFromMap.
        if (home != null) home.destroy();
        pos.stop();
    }

    /** taps the table on the map and shows the screen that opens it, with its reservation list loaded */
    private OpenTableActivity openFromMap(String table, int reservations) {
        home = Robolectric.buildActivity(HomeTableActivity.class, new Intent()).setup();
        PosFixture.waitForTableStates();
        PosFixture.tapTable((ElasticScrollView) home.get().findViewById(R.id.table_state_grid), table);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(OpenTableActivity.class.getName(), next.getComponent().getClassName());
        final OpenTableActivity open = pos.start(next, OpenTableActivity.class);
        final ListView list = open.findViewById(R.id.lv_member_infos);
        // The adapter must be set as well as the count matched, so an expected count of 0 only
        // passes once the list has loaded.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == reservations, 10000);
        return open;
    }

    private static void type(OpenTableActivity open, int id, String text) {
        ((EditText) open.findViewById(id)).setText(text);
    }

    private static View row(OpenTableActivity open, String rvMan) {
        ListView list = open.findViewById(R.id.lv_member_infos);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_table_name)).getText().toString().equals(rvMan))
                return list.getChildAt(i);
        }
        throw new AssertionError("no reservation of " + rvMan);
    }

    private static boolean ticked(OpenTableActivity open, String rvMan) {
        return ((RadioButton) row(open, rvMan).findViewById(R.id.rb_item)).isChecked();
    }

    @Test
    public void openingAFreeTableSendsAddBillAndTheMapShowsItOpen() throws Exception {
        // With this setting on, the waiter field starts filled with the logged-in waiter's code,
        // 001.
        pos.session.setKeepEmployeeCode(true);
        OpenTableActivity open = openFromMap("大厅1号", 0);
        assertEquals("001", ((EditText) open.findViewById(R.id.et_waitress_no)).getText().toString());
        type(open, R.id.et_people_count, "3");
        type(open, R.id.et_waitress_no, "002");
        type(open, R.id.et_marketer_no, "001");
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        Intent next = AppTestSupport.nextScreen(open);
        assertEquals(AddOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("iType", 0));
        assertTrue(open.isFinishing());
        // The empty field after the last bar is RvID: no reservation was taken up.
        assertEquals("101|3|002|001|", pos.sql("SELECT PointCode || '|' || PeopQty || '|' || UserCode || '|' || SellEmpCode"
                + " || '|' || RvID FROM bills WHERE State = 1"));

        // Pausing and resuming the map makes it fetch the states again, so its occupied count can
        // be polled until it reads 1.
        home.pause().resume();
        final TextView occupied = (TextView) home.get().findViewById(R.id.table_state_occupy_count);
        AppTestSupport.waitFor(() -> occupied.getText().toString().equals("1"), 10000);
        home.get().findViewById(R.id.table_state_occupy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("大厅1号"),
                PosFixture.texts(home.get().getWindow().getDecorView(), R.id.table_grid_name));
    }

    @Test
    public void aReservedTableOffersItsReservationTickedAndOpeningTakesItUp() throws Exception {
        // Reservations on 101 and 102 are both listed for table 101, and the one on 101 starts
        // ticked.
        String rv = pos.server.addReservation("101", "李女士", "13900000001", 4, "2030-01-01 18:00:00", 0, false, "");
        pos.server.addReservation("102", "张先生", "13900000002", 2, "2030-01-01 19:00:00", 0, false, "");
        OpenTableActivity open = openFromMap("大厅1号", 2);
        assertTrue(ticked(open, "李女士"));
        assertTrue(!ticked(open, "张先生"));
        // Ticking another row moves the tick, so at most one is ticked; the test then ticks 101's
        // reservation again before committing.
        row(open, "张先生").findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked(open, "张先生") && !ticked(open, "李女士"));
        row(open, "李女士").findViewById(R.id.rl_item).performClick();
        type(open, R.id.et_people_count, "4");
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        AppTestSupport.nextScreen(open);
        assertEquals(rv, pos.sql("SELECT RvID FROM bills WHERE PointCode = '101'"));
        // Ordered by RvID, the taken reservation's State becomes 1 while the other stays 0.
        assertEquals("1|0", pos.sql("SELECT group_concat(State, '|') FROM (SELECT State FROM reserves ORDER BY RvID)"));
    }

    @Test
    public void anEmptyPeopleCountOrATableTakenMeanwhileIsRefused() throws Exception {
        OpenTableActivity open = openFromMap("大厅1号", 0);
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        AppTestSupport.waitForMessage("请输入人数");
        type(open, R.id.et_people_count, "2");
        // The table changes on the server after the form has loaded. The commit is then refused
        // with the table's message, no order screen starts and no bill row is written.
        pos.server.setTableState("101", 2);
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        AppTestSupport.waitForMessage("台位101已开台");
        assertNull(shadowOf(open).getNextStartedActivity());
        assertEquals("0", pos.sql("SELECT count(*) FROM bills"));
    }
}
