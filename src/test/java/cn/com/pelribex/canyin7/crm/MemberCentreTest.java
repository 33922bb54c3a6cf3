/*
 * Exercises the member centre end to end against a PosFixture whose server also hosts a CRM
 * database. setUp logs in, sets server version 3 and equipment 9, and empties
 * PrinterManager.printed so each test's slip checks see only its own printing. Each test reaches
 * Mob_CRM_Home through the table map's side menu, then waits for the rights toast before tapping
 * entries. Screens are driven through the shared dialog and list helpers. Outcomes are read
 * straight from the CRM tables through crm() or polled with waitForCrm, since the app's calls
 * finish in the background.
 */
package cn.com.pelribex.canyin7.crm;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;

/** The member centre from the side menu's 会员 entry, against the POS stand-in and the CRM stand-in beside it. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
    /**
     * The card the tests rely on in the CRM seed data; the assertions expect it to start with
     * balance 500.0 and to carry coupons T001 and T002.
     */
    static final String CARD = "8800000000000001";
    private PosFixture pos;
    private Mob_CRM_Home home;

    @Before
    public void setUp() throws Exception {
        // logIn() returns the fixture itself, so the session and server are ready before any
        // screen starts.
        pos = new PosFixture().logIn();
        pos.session.setServerVersion(3);
        pos.session.setEquipment(9);
        // Cleared so contains() on printed text cannot match a slip from an earlier test.
        PrinterManager.printed.clear();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /** taps 会员 in the table map's side menu and opens the member centre it starts */
    private void openHome() {
        HomeTableActivity map = pos.start(new Intent(), HomeTableActivity.class);
        map.findViewById(R.id.menu_sale).performClick();
        home = pos.start(AppTestSupport.nextScreen(map), Mob_CRM_Home.class);
        // Waits for the 获取权限成功 (rights fetched) toast, so the entries are enabled or refused
        // according to the operator's rights before any tap.
        AppTestSupport.waitFor(() -> "获取权限成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** taps a home entry and opens the screen it starts */
    private <T extends Activity> T tap(int id, Class<T> cls) {
        home.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap is checked against
        // the screen it started and no other.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return pos.start(next, cls);
    }

    /** the CRM stand-in's state */
    private String crm(String query, Object... args) throws Exception {
        // Binds args to 1-based positions and returns the first column of the first row, or null
        // when no row matches.
        PreparedStatement ps = pos.server.crm.getConnection().prepareStatement(query);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    private void waitForCrm(String expected, String query, Object... args) {
        // Wraps checked exceptions so the query fits the polling lambda; null never equals
        // expected, so a missing row keeps it waiting.
        AppTestSupport.waitFor(() -> {
            try {
                return expected.equals(crm(query, args));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10000);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** waits until a member-centre dialog shows that text */
    private static void waitForMessage(String text) {
        // The text must match exactly, and the dialog must be showing and contain crm_dialog_msg,
        // so an older dialog or another kind is not taken.
        AppTestSupport.waitFor(() -> latest() != null && latest().isShowing()
                && latest().findViewById(R.id.crm_dialog_msg) != null
                && text.equals(((TextView) latest().findViewById(R.id.crm_dialog_msg)).getText().toString()), 10000);
    }

    /** picks a row of the list dialog showing */
    private static void pick(String row) {
        // Waits until the latest dialog is a showing com.flyco.dialog.d.a_2, whose content's first
        // child is taken as the list.
        AppTestSupport.waitFor(() -> latest() instanceof com.flyco.dialog.d.a_2 && latest().isShowing(), 10000);
        ListView list = (ListView) ((ViewGroup) latest().findViewById(android.R.id.content)).getChildAt(0);
        // Each row is built fresh through the adapter, and the first row whose text contains the
        // given text is clicked; "金卡" matches any row that contains it. No match raises
        // AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(row)) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /**
     * Sets the text directly, so any text watcher on the field runs just as it would for typed
     * input.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** searches a card on a charge or consume screen and waits until it shows */
    private static void search(Activity a, String card) {
        type(a, R.id.crm_charge_search_input, card);
        a.findViewById(R.id.crm_charge_search).performClick();
        // The card panel becomes visible only for a card that was found; an unknown card leaves it
        // GONE, as in anUnknownCardIsRefused.
        AppTestSupport.waitFor(() -> a.findViewById(R.id.crm_cardinfor).getVisibility() == View.VISIBLE, 10000);
    }

    /** a full consumption of that total on the card, its first coupon chosen and its points in use */
    private Mob_CRM_Consume consumeWithCouponAndPoints(String total) {
        openHome();
        Mob_CRM_Consume consume = tap(R.id.crm_home_consume_full, Mob_CRM_Consume.class);
        search(consume, CARD);
        type(consume, R.id.crm_consume_total, total);
        ListView tickets = consume.findViewById(R.id.crm_consume_ticket_list);
        // Runs pending main-thread work so the ticket adapter has its rows before position 0 is
        // built and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tickets.getAdapter().getView(0, null, tickets).performClick();
        consume.findViewById(R.id.crm_consume_use_score).performClick();
        return consume;
    }

    @Test
    public void theOperatorsRightsHideAnEntryUntilARefreshBringsThemIn() throws Exception {
        // With SaleCard at '0' for every operator, the sale entry must be refused.
        pos.server.crm.getConnection().createStatement().executeUpdate("UPDATE operators SET SaleCard = '0'");
        openHome();
        home.findViewById(R.id.crm_home_sale).performClick();
        // 没有此操作的权限 is the "no permission for this operation" message, and no screen may start.
        waitForMessage("没有此操作的权限");
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        pos.server.crm.getConnection().createStatement().executeUpdate("UPDATE operators SET SaleCard = '1'");
        // Resetting toasts makes the wait below see the toast from the refresh, not the one from
        // opening the screen.
        ShadowToast.reset();
        home.onRefresh();
        AppTestSupport.waitFor(() -> "获取权限成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        tap(R.id.crm_home_sale, Mob_CRM_Sale.class);
        // Logging off must finish the home screen.
        home.findViewById(R.id.crm_home_logoff).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aVirtualCardOfAChosenKindOpensPrintsItsSlipAndGoesOnToCharge() throws Exception {
        openHome();
        Mob_CRM_Sale sale = tap(R.id.crm_home_sale, Mob_CRM_Sale.class);
        type(sale, R.id.crm_sale_mobile, "13900000002");
        type(sale, R.id.crm_sale_name, "李丽");
        sale.findViewById(R.id.crm_sale_virtual).performClick();
        sale.findViewById(R.id.crm_sale_type_group).performClick();
        pick("金卡");
        sale.findViewById(R.id.crm_sale_submit).performClick();
        // The wait ends when the dialog's first option button is visible, which marks the sale as
        // finished.
        AppTestSupport.waitFor(() -> latest().findViewById(R.id.crm_dialog_btn_option1) != null
                && latest().findViewById(R.id.crm_dialog_btn_option1).getVisibility() == View.VISIBLE, 10000);
        // Finds the card just created by its mobile number and name, with card kind '02' as stored
        // for the kind picked above.
        String cardNo = crm("SELECT CardNo FROM cards WHERE Mobile = '13900000002' AND Name = '李丽' AND CardKindId = '02'");
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains(cardNo));
        // The slip shows the name masked after its first character.
        assertTrue(PrinterManager.printed.contains("李*"));

        latest().findViewById(R.id.crm_dialog_btn_option1).performClick();
        Intent next = shadowOf(sale).getNextStartedActivity();
        assertEquals(Mob_CRM_Charge.class.getName(), next.getComponent().getClassName());
        // The first option carries the new card number on to the charge screen in charge_cardno.
        assertEquals(cardNo, next.getStringExtra("charge_cardno"));
    }

    /** searches the card, types the amount and the pay way, and taps 完成 */
    private Mob_CRM_Charge charge(String payWay) {
        openHome();
        Mob_CRM_Charge charge = tap(R.id.crm_home_charge, Mob_CRM_Charge.class);
        search(charge, CARD);
        // Every charge is 100.
        type(charge, R.id.crm_charge_funds, "100");
        charge.findViewById(R.id.crm_charge_type_group).performClick();
        pick(payWay);
        charge.findViewById(R.id.crm_btn_done).performClick();
        return charge;
    }

    @Test
    public void aCashChargeRaisesTheBalanceAndPrintsTheSlip() throws Exception {
        charge("现金");
        waitForMessage("充值成功");
        // 500 at the start plus the 100 cash charge gives 600.0.
        assertEquals("600.0", crm("SELECT Balance FROM cards WHERE CardNo = ?", CARD));
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains("充值金额:100"));
        assertTrue(PrinterManager.printed.contains("余额:600"));
    }

    @Test
    public void aScannedCodeChargesOnlyOnceTheCustomerHasPaid() throws Exception {
        Mob_CRM_Charge charge = charge("微信");
        // Paying by 微信 (WeChat) opens the scanner first, and its result carries the customer's
        // code back in barCode.
        Intent scan = AppTestSupport.nextScreen(charge);
        assertEquals(Mob_Zxing_Scancode.class.getName(), scan.getComponent().getClassName());
        shadowOf(charge).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", "134500000000000001"));
        // State 1 on the scanpays row shows the scanned payment was recorded.
        waitForCrm("1", "SELECT State FROM scanpays WHERE BarCode = '134500000000000001'");
        // After 5 more seconds of main-looper time, the balance still shows 500.0 because the
        // payment is not yet marked paid.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("500.0", crm("SELECT Balance FROM cards WHERE CardNo = ?", CARD));

        // Only once the order is marked paid does the balance rise to 600.0 and the success
        // message show.
        pos.server.crm.markPaid(crm("SELECT OrderId FROM scanpays"));
        waitForCrm("600.0", "SELECT Balance FROM cards WHERE CardNo = ?", CARD);
        waitForMessage("充值成功");
    }

    @Test
    public void aFullConsumptionTakesACouponPointsAndTheRestFromTheBalanceAndPrintsItsSlip() throws Exception {
        Mob_CRM_Consume consume = consumeWithCouponAndPoints("150");
        // 150 minus the 20 coupon and 60 from points leaves 70.00 to take from the balance.
        assertEquals("¥ 70.00", ((TextView) consume.findViewById(R.id.crm_consume_real)).getText().toString());
        consume.findViewById(R.id.crm_consume_submit).performClick();
        // 500 minus 70 gives 430.0; all points are spent, and only the first coupon, T001, is
        // used.
        waitForCrm("430.0", "SELECT Balance FROM cards WHERE CardNo = ?", CARD);
        assertEquals("0", crm("SELECT Score FROM cards WHERE CardNo = ?", CARD));
        assertEquals("1", crm("SELECT Used FROM tickets WHERE TicketNo = 'T001'"));
        assertEquals("0", crm("SELECT Used FROM tickets WHERE TicketNo = 'T002'"));
        waitForMessage("消费成功");
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains("券消费:20"));
        assertTrue(PrinterManager.printed.contains("积分消费:60"));
    }

    @Test
    public void pointsTypedAfterACouponPayNoMoreThanTheRestOfTheBill() throws Exception {
        // 2000 points are more than the bill can take, so the cap below comes into play.
        pos.server.crm.getConnection().createStatement().executeUpdate("UPDATE cards SET Score = 2000");
        Mob_CRM_Consume consume = consumeWithCouponAndPoints("100");
        type(consume, R.id.crm_consume_score_edit, "1000");
        // A total of 100 less the 20 coupon leaves 80, and the typed 1000 is cut to 800 points for
        // that rest.
        assertEquals("800", ((TextView) consume.findViewById(R.id.crm_consume_score_edit)).getText().toString());
        consume.findViewById(R.id.crm_consume_submit).performClick();
        waitForMessage("消费成功");
        // 2000 minus the 800 points spent leaves 1200.
        assertEquals("1200", crm("SELECT Score FROM cards WHERE CardNo = ?", CARD));
    }

    @Test
    public void aFastConsumptionAsksThePasswordOnlyWhenTheCrmRefusesIt() throws Exception {
        // This test uses equipment 8 instead of the 9 from setUp, and gives every card the stored
        // password value below.
        pos.session.setEquipment(8);
        pos.server.crm.getConnection().createStatement().executeUpdate(
                "UPDATE cards SET Pwd = 'e3ceb5881a0a1fdaad01296d7554868d'");
        openHome();
        Mob_CRM_Consume consume = tap(R.id.crm_home_consume_fast, Mob_CRM_Consume.class);
        type(consume, R.id.crm_consume_total, "30");
        consume.findViewById(R.id.crm_consume_submit).performClick();
        // Submitting without a card opens a reader screen; its result hands back CARD as the code
        // read.
        Intent read = AppTestSupport.nextScreen(consume);
        shadowOf(consume).receiveResult(read, Activity.RESULT_OK, new Intent().putExtra("barCode", CARD));
        AppTestSupport.waitFor(() -> latest().findViewById(R.id.crm_dialog_input) != null
                && latest().findViewById(R.id.crm_dialog_input_layout).getVisibility() == View.VISIBLE, 10000);
        // The password input is showing and the balance is still 500.0, so nothing is taken before
        // the password is given.
        assertEquals("500.0", crm("SELECT Balance FROM cards WHERE CardNo = ?", CARD));
        ((EditText) latest().findViewById(R.id.crm_dialog_input)).setText("222222");
        latest().findViewById(R.id.crm_dialog_btn_positive).performClick();
        // After the password, 500 minus the 30 total gives 470.0.
        waitForCrm("470.0", "SELECT Balance FROM cards WHERE CardNo = ?", CARD);
    }

    @Test
    public void anUnknownCardIsRefused() throws Exception {
        openHome();
        Mob_CRM_Charge charge = tap(R.id.crm_home_charge, Mob_CRM_Charge.class);
        type(charge, R.id.crm_charge_search_input, "8800000000009999");
        charge.findViewById(R.id.crm_charge_search).performClick();
        // The "member card does not exist" message names the number typed.
        waitForMessage("会员卡不存在：8800000000009999");
        // The card panel stays hidden for an unknown card.
        assertEquals(View.GONE, charge.findViewById(R.id.crm_cardinfor).getVisibility());
    }

    @Test
    public void theWorkCountShowsTheOperatorsDayAndPrintsIt() throws Exception {
        // Three charges by operator cy01: 100 with PayWay 10401 and 50 with 10420 stamped now, and
        // 70 with 10420 at an older time.
        pos.server.crm.getConnection().createStatement().executeUpdate("INSERT INTO charges (CardNo, Money, TrueMoney,"
                + " PayWay, LoginId, State, Time) VALUES ('" + CARD + "', 100, 100, '10401', 'cy01', 1, datetime('now', 'localtime')),"
                + " ('" + CARD + "', 50, 50, '10420', 'cy01', 1, datetime('now', 'localtime')),"
                + " ('" + CARD + "', 70, 70, '10420', 'cy01', 1, '2020-01-01 10:00:00')");
        openHome();
        Mob_CRM_WorkCount work = tap(R.id.crm_home_work, Mob_CRM_WorkCount.class);
        TextView counts = work.findViewById(R.id.crm_work_count);
        // The total of 150 counts only today's 100 and 50; the older 70 is left out. The
        // assertions expect 10420 under 微信 and 10401 under 现金.
        AppTestSupport.waitFor(() -> counts.getText().toString().contains("充入金额合计:150"), 10000);
        assertTrue(counts.getText().toString(), counts.getText().toString().contains("微信:50"));
        work.findViewById(R.id.titlebar_btn_commit).performClick();
        // The commit button prints the shift slip, titled CRM结班单, with the per-pay-way lines.
        AppTestSupport.waitFor(() -> PrinterManager.printed.contains("现金:100"), 10000);
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains("CRM结班单"));
    }
}
