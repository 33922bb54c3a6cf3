/*
 * Robolectric tests of ManageTableActivity, where a waiter marks tables as their own. The marks
 * are kept in the Point_Select table of the session's manage database. setUp logs in and starts
 * the screen, and tearDown stops the fixture. cell finds a laid-out grid cell by its label, tap
 * clicks it the way the grid would, and chosen reads the marked codes back as one comma-joined
 * string.
 */
package cn.com.pelribex.canyin7.server.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.activity.ManageTableActivity;

@RunWith(RobolectricTestRunner.class)
public class ManageTableActivityTest {
    private PosFixture pos;
    private ManageTableActivity manage;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
        manage = pos.start(new Intent(), ManageTableActivity.class);
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /**
     * Searches only the grid's currently laid-out children, and throws AssertionError when no
     * label matches the name.
     */
    private View cell(String name) {
        GridView grid = manage.findViewById(R.id.table_manage_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (((TextView) c.findViewById(R.id.table_grid_name)).getText().toString().equals(name)) return c;
        }
        throw new AssertionError("no table " + name);
    }

    /**
     * Goes through performItemClick with the cell's adapter position and item id, so the grid's
     * item click listener runs. The looper is then idled so the listener's follow-up work finishes
     * before the next assertion.
     */
    private void tap(String name) {
        GridView grid = manage.findViewById(R.id.table_manage_grid);
        View c = cell(name);
        int p = grid.getPositionForView(c);
        grid.performItemClick(c, p, grid.getItemIdAtPosition(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * group_concat returns a single row even when Point_Select is empty, with NULL in that case,
     * so chosen then returns null. The cursor is closed in every case.
     */
    private String chosen() {
        Cursor c = pos.session.getManageDb(manage).query("SELECT group_concat(cCode) FROM Point_Select", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void tappingATableMarksItTheWaitersOwnAndTappingAgainUnmarksIt() {
        // Records the unmarked text color, so that marking can be checked as a change of color.
        int free = ((TextView) cell("牡丹厅").findViewById(R.id.table_grid_name)).getCurrentTextColor();
        tap("牡丹厅");
        // Tapping "牡丹厅" marks code 201.
        assertEquals("201", chosen());
        assertTrue(free != ((TextView) cell("牡丹厅").findViewById(R.id.table_grid_name)).getCurrentTextColor());
        // After switching to the "大厅" area the grid lists its four tables.
        PosFixture.tapArea(manage.findViewById(R.id.table_manage_area), "大厅");
        assertEquals(Arrays.asList("大厅1号", "大厅2号", "大厅3号", "大厅4号"), PosFixture.texts(manage.findViewById(
                R.id.table_manage_grid), R.id.table_grid_name));
        tap("大厅2号");
        // The earlier mark survives the area switch, and the new code 102 comes after 201.
        assertEquals("201,102", chosen());
        // A second tap on the same table removes only its own code.
        tap("大厅2号");
        assertEquals("201", chosen());

        // Back finishes the screen with RESULT_OK.
        manage.findViewById(R.id.table_manage_back).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }
}
