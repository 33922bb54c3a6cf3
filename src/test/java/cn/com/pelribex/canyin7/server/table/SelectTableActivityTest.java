/*
 * Tests the table picker in three modes. The server's tables 102, 103, 104 and 201 are set to
 * states 2, 5, 4 and 3. Each test starts SelectTableActivity with a Type extra, waits for the
 * states and taps tables by name. It then checks whether the picker finished and what result it
 * returned.
 */
package cn.com.pelribex.canyin7.server.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;

@RunWith(RobolectricTestRunner.class)
public class SelectTableActivityTest {
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
        // The states are set after login but before any picker starts, so the picker's first load
        // already sees them; 101 keeps the server's default.
        pos.server.setTableState("102", 2);
        pos.server.setTableState("103", 5);
        pos.server.setTableState("104", 4);
        pos.server.setTableState("201", 3);
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /** the picker in a mode, once it shows the server's states */
    private SelectTableActivity picker(String type) {
        // The mode travels in the Type extra; these tests use Choose, Cha and Tra.
        final SelectTableActivity s = pos.start(new Intent().putExtra("Type", type), SelectTableActivity.class);
        PosFixture.waitForTableStates();
        return s;
    }

    private static void tap(SelectTableActivity s, String table) {
        PosFixture.tapTable((ElasticScrollView) s.findViewById(R.id.table_state_grid), table);
    }

    @Test
    public void choosingReturnsTheTableAndALockedOneCannotBeChosen() {
        SelectTableActivity s = picker("Choose");
        assertEquals("返回", ((TextView) s.findViewById(R.id.table_select_title)).getText().toString());
        tap(s, "大厅3号");
        // A refused tap leaves the picker running, so it is not finishing; only an accepted tap
        // finishes it with RESULT_OK.
        assertFalse(s.isFinishing());
        tap(s, "大厅2号");
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("102", shadowOf(s).getResultIntent().getStringExtra("TableCode"));
        assertEquals("大厅2号", shadowOf(s).getResultIntent().getStringExtra("TableName"));
        // Choosing also writes the table into the shared session, formatted as <code-name>.
        assertEquals("<102-大厅2号>", pos.session.getTableName());
    }

    @Test
    public void changingAndTransferringRefuseTablesTheyCannotTake() {
        // In Cha mode, 牡丹厅 and 大厅4号 are refused and 大厅1号 is taken. In Tra mode, 大厅1号 and 大厅4号 are
        // refused and 牡丹厅 is taken. So the same table answers differently per mode.
        SelectTableActivity change = picker("Cha");
        tap(change, "牡丹厅");
        tap(change, "大厅4号");
        assertFalse(change.isFinishing());
        tap(change, "大厅1号");
        assertEquals("101", shadowOf(change).getResultIntent().getStringExtra("TableCode"));

        // start() reset the toasts, so this second picker waits for its own states toast and not
        // the first picker's.
        SelectTableActivity transfer = picker("Tra");
        tap(transfer, "大厅1号");
        tap(transfer, "大厅4号");
        assertFalse(transfer.isFinishing());
        tap(transfer, "牡丹厅");
        assertEquals("201", shadowOf(transfer).getResultIntent().getStringExtra("TableCode"));
    }
}
