/*
 * Walks the reservation flow on a logged-in PosFixture. The table map's reservation menu opens
 * BookedActivity, which lists the server's reservations, and tapping a row opens
 * BookedOpenTableActivity for that reservation's table. After the table is opened, the bill and
 * reservation rows are checked in the fixture's database. Returning RESULT_OK to the list then
 * makes it reload without the used reservation.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.BookedOpenTableActivity;

@RunWith(RobolectricTestRunner.class)
public class BookedActivityTest {
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    @Test
    public void theReservationListShowsTheReservationsAndARowOpensItsTable() throws Exception {
        // rv is the reservation id expected later on the opened bill and in reserves.
        String rv = pos.server.addReservation("102", "张先生", "13800000000", 4, "2030-01-01 18:00:00", 0, false, "");
        pos.server.addReservation("201", "李女士", "13900000000", 6, "2030-01-01 19:00:00", 1223, false, "");
        HomeTableActivity home = pos.start(new Intent(), HomeTableActivity.class);
        // The table states must be loaded before the menu is clicked.
        PosFixture.waitForTableStates();
        home.findViewById(R.id.menu_booked).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BookedActivity.class.getName(), next.getComponent().getClassName());
        BookedActivity booked = pos.start(next, BookedActivity.class);
        ListView list = booked.findViewById(R.id.lv_book_item);
        // The list fills asynchronously; two child rows mean both reservations have arrived.
        AppTestSupport.waitFor(() -> list.getChildCount() == 2, 10000);
        assertEquals(Arrays.asList("姓名：张先生", "姓名：李女士"), PosFixture.texts(list, R.id.tvName));
        assertEquals(Arrays.asList("桌台：102-大厅2号", "桌台：201-牡丹厅"), PosFixture.texts(list, R.id.tvTabName));

        list.getChildAt(0).performClick();
        // Peeking leaves the launch queued so its Intent can receive the result at the end, while
        // getNextStartedActivity takes the same launch to start the opening screen.
        Intent asked = shadowOf(booked).peekNextStartedActivityForResult().intent;
        BookedOpenTableActivity open = pos.start(shadowOf(booked).getNextStartedActivity(), BookedOpenTableActivity.class);
        // The people count is filled in from the reservation, which was made for 4.
        assertEquals("4", ((TextView) open.findViewById(R.id.tv_people_count)).getText().toString());
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        AppTestSupport.waitForMessage("开台成功");
        assertEquals(rv, pos.sql("SELECT RvID FROM bills WHERE PointCode = '102' AND State = 1"));
        assertEquals("4", pos.sql("SELECT PeopQty FROM bills WHERE PointCode = '102' AND State = 1"));
        // The reservation's State becomes 1 once its table has been opened.
        assertEquals("1", pos.sql("SELECT State FROM reserves WHERE RvID = ?", rv));

        // Delivering the opening screen's result makes the list reload, leaving only the other
        // reservation.
        shadowOf(booked).receiveResult(asked, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals(Arrays.asList("姓名：李女士"), PosFixture.texts(list, R.id.tvName));
    }
}
