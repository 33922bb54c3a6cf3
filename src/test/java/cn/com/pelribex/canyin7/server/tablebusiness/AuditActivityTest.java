/*
 * Checks the audit screen. It groups the payments recorded on the server by pay way, for the
 * logged-in waiter only. It shows one row per pay way with a grand total and prints them on the
 * device printer.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.PosFixture;

@RunWith(RobolectricTestRunner.class)
public class AuditActivityTest {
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
    public void theAuditShowsAndPrintsTheWaitersTotalsPerPayWay() throws Exception {
        // Waiter 001 paid 100 and 20.5 by 01 and 66 by 04, so the rows are 120.50 and 66.00,
        // totalling 186.50; the 999 of waiter 002 must stay out.
        pos.server.recordPayment("1", "01", 100, "001");
        pos.server.recordPayment("2", "04", 66, "001");
        pos.server.recordPayment("3", "01", 20.5, "001");
        pos.server.recordPayment("4", "01", 999, "002");
        // Equipment type 9 is set before the screen starts, and the printed buffer is emptied so
        // only this test's output is checked.
        pos.session.setEquipment(9);
        PrinterManager.printed.clear();
        final AuditActivity audit = pos.start(new Intent(), AuditActivity.class);
        final ListView list = audit.findViewById(R.id.slv_dining_bill);
        // Two rows mean both pay ways have arrived; the two-second idle then runs delayed
        // main-looper work before the texts are read.
        AppTestSupport.waitFor(() -> list.getChildCount() == 2, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("现金", "微信支付"), PosFixture.texts(list, R.id.tv_payment_type));
        assertEquals(Arrays.asList("￥120.50", "￥66.00"), PosFixture.texts(list, R.id.tv_amount));
        assertEquals("￥186.50", ((TextView) audit.findViewById(R.id.nat_account)).getText().toString());

        audit.findViewById(R.id.btn_print_audit).performClick();
        // The printed buffer is read only after the done message, so the print step has finished.
        AppTestSupport.waitForMessage("打印完成");
        String printed = PrinterManager.printed.toString();
        // Besides the amounts, the printout must carry the waiter's name as the server records it.
        assertTrue(printed, printed.contains("王芳"));
        assertTrue(printed, printed.contains("现金") && printed.contains("120.50") && printed.contains("186.50"));
    }
}
