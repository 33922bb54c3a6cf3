/*
 * Exercises the older pay screens one at a time against a logged-in PosFixture: the box password,
 * the other pay way, coupons, the member card fragment, the member pay screen, online pay,
 * scan-code pay and settling in cash. Most screens are started with pos.start and the extras their
 * caller would pass. Their results come back either as a result Intent or in the static
 * Mob_Pay_Bill.payBill, which setUp replaces so each test starts with no settled pay ways.
 * table101 opens table 101 on the server with two of item 1001 and selects it in the session. The
 * online and scan tests then mark it paid on the server and drive the main looper until the
 * screens notice.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.device.PrinterManager;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.pay.PayCashActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import posserver.OldPayDesk;
import posserver.ScanPayDesk;

/** The older pay screens, each started by the Intent its caller builds (a plain one where nothing starts it). */
@RunWith(RobolectricTestRunner.class)
public class OldPayScreensTest {
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
        // payBill is static and shared across screens and tests, so each test gets a fresh one.
        Mob_Pay_Bill.payBill = new PayBill();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void boxPasswordChangesOnlyWithTheOldOneAndTwoEqualNewOnes() {
        // The stored password that the old-password field must match.
        pos.session.setHeziPermission("123456");
        Mob_Hezi_Permission p = pos.start(new Intent(), Mob_Hezi_Permission.class);
        type(p, R.id.old_edit, "111111");
        type(p, R.id.new_edit, "654321");
        type(p, R.id.new_again_edit, "654321");
        p.findViewById(R.id.btn_complete).performClick();
        // The old password is checked first, so a wrong one is refused even though the two new
        // ones agree.
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
        type(p, R.id.old_edit, "123456");
        type(p, R.id.new_again_edit, "654320");
        p.findViewById(R.id.btn_complete).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A refused attempt leaves the stored password unchanged.
        assertEquals("123456", pos.session.getHeziPermission());
        type(p, R.id.new_again_edit, "654321");
        p.findViewById(R.id.btn_complete).performClick();
        // Only a matching old password plus two equal new ones changes it, and the screen then
        // finishes.
        assertEquals("654321", pos.session.getHeziPermission());
        assertTrue(p.isFinishing());
    }

    @Test
    public void otherPayWayTakesASubWayAndNoMoreThanIsDue() {
        // Amount 50 is what is due, which sets the upper limit on the typed money.
        Mob_Pay_Orders o = pos.start(new Intent().putExtra("amount", 50f).putExtra("name", "其他")
                .putExtra("PayWayTypeID", "511").putExtra("PayWayID", "06"), Mob_Pay_Orders.class);
        assertEquals("还需支付：50.00", text(o, R.id.tv_info));
        ListView list = (ListView) o.findViewById(R.id.lv_others);
        // Idling the main looper lets the list lay out its rows before its count and children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        // Chooses the second sub-way, which the result must report as ID 02.
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        type(o, R.id.edt_money, "60");
        o.findViewById(R.id.btn_complete).performClick();
        // 60 is above the 50 due and is refused.
        AppTestSupport.waitForMessage("输入金额已超过还需支付金额！");
        // 30 of 50 is accepted, so a partial payment is allowed.
        type(o, R.id.edt_money, "30");
        type(o, R.id.edt_remark, "张总签单");
        o.findViewById(R.id.btn_complete).performClick();
        Intent result = shadowOf(o).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertEquals("02", result.getStringExtra("SubPayWayID"));
        assertEquals("团购券", result.getStringExtra("SubPayWayName"));
        assertEquals(30f, result.getFloatExtra("pay", 0f), 0.001f);
        assertEquals("张总签单", result.getStringExtra("Remark"));
    }

    @Test
    public void couponsPayWhatIsDueAndKeepTheRestAsNoChange() {
        // With 120 due and 50 per coupon, one coupon leaves 120 - 50 = 70 due, as the first
        // assertion shows.
        Mob_Pay_Coupon c = pos.start(new Intent().putExtra("amount", 120f).putExtra("PayWayTypeID", "506")
                .putExtra("PayWayID", "03").putExtra("name", "代金券").putExtra("TicketMoney", 50f), Mob_Pay_Coupon.class);
        assertEquals("还需支付：70.00", text(c, R.id.tv_info));
        c.findViewById(R.id.btn_count_inc).performClick();
        // Three coupons are worth 150, so the remaining due drops to 0.00.
        c.findViewById(R.id.btn_count_inc).performClick();
        assertEquals("3", text(c, R.id.tv_count));
        assertEquals("还需支付：0.00", text(c, R.id.tv_info));
        c.findViewById(R.id.btn_complete).performClick();
        Intent result = shadowOf(c).getResultIntent();
        // The payment is capped at the 120 due, and the excess 150 - 120 = 30 is returned as
        // mNoGiveChange rather than as change.
        assertEquals(120f, result.getFloatExtra("pay", 0f), 0.001f);
        assertEquals(30f, result.getFloatExtra("mNoGiveChange", 0f), 0.001f);
        assertEquals(3, result.getIntExtra("TicketCount", 0));
    }

    /** Hosts the member card fragment as the member pay screen does. */
    public static class CardHost extends TCSLActivity implements Fragment_Card_Info.FragmentCallback {
        /**
         * Set by the fragment through onFragmentReady, so it shows the fragment has called back
         * into its host.
         */
        boolean ready;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the member pay layout, so fl_card and the fields the fragment fills exist.
            setContentView(R.layout.mob_pay_vip);
        }

        public void onFragmentReady() {
            ready = true;
        }
    }

    @Test
    public void memberCardShowsItsBalanceAndPaysFromIt() {
        CardHost host = Robolectric.buildActivity(CardHost.class).setup().get();
        Bundle args = new Bundle();
        // the CRMCard reply the member pay screen hands on
        args.putString("xml", "<Response Result=\"1\"><RetType>0</RetType><CardNO>8001</CardNO><CardLeftMoney>500</CardLeftMoney>"
                + "<CardLeftIntegral>120</CardLeftIntegral><MaxTicketCount>1</MaxTicketCount><TicketList>"
                + "<Ticket Code=\"T1\" Name=\"满百减十\" Money=\"10\" Marking=\"\" MaxCount=\"1\"/></TicketList></Response>");
        // 88 is due, so the remaining-due text below is 88 minus the typed stored-value amount.
        args.putFloat("mNeedPay", 88f);
        args.putString("PayWayID", "05");
        args.putString("PayWayTypeID", "508");
        Fragment_Card_Info card = Fragment_Card_Info.newInstance(args);
        // commitNow attaches the fragment synchronously, so ready and the filled fields can be
        // checked right away.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fl_card, card).commitNow();
        assertTrue(host.ready);
        assertEquals("8001", text(host, R.id.tv_card_no));
        assertEquals("500.00", text(host, R.id.tv_stored_value));
        assertEquals("120.00", text(host, R.id.tv_integral_balance));
        type(host, R.id.edt_stored_value, "600");
        // 600 is above both the card's 500 balance and the 88 due, and submitPayment returns
        // false.
        assertFalse(card.submitPayment());
        type(host, R.id.edt_stored_value, "80");
        // 88 - 80 = 8.0 remains due.
        assertEquals("还需支付：8.0", text(host, R.id.tv_info));
        // An accepted payment is added to payBill as its first settle pay way, under pay way 05
        // with 80, and also sets the CRM real money.
        assertTrue(card.submitPayment());
        PayBill.SettlePayWay pay = Mob_Pay_Bill.payBill.getSettlePayWayList().get(0);
        assertEquals("05", pay.PayWayID);
        assertEquals(80f, Float.valueOf(pay.PayMoney), 0.001f);
        assertEquals("80.0", Mob_Pay_Bill.payBill.getCRMRealMoney());
    }

    @Test
    public void memberPayScreenLooksTheTypedCardUpAndShowsItsBalance() {
        // 76 is due; the card typed next is looked up when query is clicked.
        Mob_Pay_VIP vip = pos.start(new Intent().putExtra("amount", 76f).putExtra("PayWayTypeID", "508")
                .putExtra("PayWayID", "05"), Mob_Pay_VIP.class);
        type(vip, R.id.edt_card_no, "6600000000000001");
        vip.findViewById(R.id.btn_query).performClick();
        // The wait allows for the balance view being absent while the lookup is still running.
        AppTestSupport.waitFor(() -> vip.findViewById(R.id.tv_stored_value) != null
                && text(vip, R.id.tv_stored_value).equals("500.00"), 10000);
        assertEquals("6600000000000001", text(vip, R.id.tv_card_no));
    }


    /** Table 101 open with two 宫保鸡丁 (76.00), chosen in the app. */
    private void table101() {
        // Opens table 101 on the server before the order is added to it.
        pos.send(new AddBillRequest("101", 2, "001", "", "", "", false));
        // Adds two of item 1001 to table 101 in the same DevID's name.
        pos.send(new RawXmlRequest("<Request CMD=\"AddOrder\" DevID=\"" + pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><ItemList><Item ItemCode=\"1001\" ItemSizeID=\"-1\" Quantity=\"2\" /></ItemList></Request>"));
        // Selects the table in the session, as choosing it in the app would.
        pos.session.setTableCode("101");
        pos.session.setTableName("101-大厅1号");
    }

    /** Table 101 as table101(); the online-pay list locks it for 微信支付. */
    private Mob_Pay_Online onlinePayOfTable101() {
        table101();
        Mob_Pay_List list = pos.start(new Intent(), Mob_Pay_List.class);
        // The table has exactly one online pay way, and confirming picks it.
        assertEquals(1, ((ListView) list.findViewById(R.id.lvList)).getCount());
        list.findViewById(R.id.btnConfirm).performClick();
        Intent next = AppTestSupport.nextScreen(list);
        assertEquals(Mob_Pay_Online.class.getName(), next.getComponent().getClassName());
        final Mob_Pay_Online online = pos.start(next, Mob_Pay_Online.class);
        // The amount is loaded asynchronously, so the test waits for the 76.00 total.
        AppTestSupport.waitFor(() -> text(online, R.id.tvPayMoney).equals("￥76.00"), 10000);
        assertEquals("微信支付", text(online, R.id.tvSoft));
        return online;
    }

    @Test
    public void onlinePayListLocksTheTableAndTheOnlinePageSeesItPaid() throws Exception {
        final Mob_Pay_Online online = onlinePayOfTable101();
        // While the online payment is pending, the table's state flag is 5.
        assertEquals("5", pos.sql("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = '101'"));
        // Sixteen simulated seconds plus a real second let the page poll against an unpaid bill;
        // its pay block must stay hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, online.findViewById(R.id.llPay).getVisibility());
        // Returns true because a pending online payment exists for table 101.
        assertTrue(OldPayDesk.markOnlinePaid(pos.server, "101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After it is marked paid, the next polls must show success.
        AppTestSupport.waitFor(() -> text(online, R.id.tvPay).equals("支付成功！"), 10000);
        assertEquals(View.VISIBLE, online.findViewById(R.id.llPay).getVisibility());
        // The bill reaches state 2, one payment of 76.0 is recorded under pay way 04, and the
        // table flag returns to 1.
        assertEquals("2", pos.sql("SELECT State FROM bills WHERE PointCode = '101'"));
        assertEquals("76.0", pos.sql("SELECT PayMoney FROM payments WHERE PayWayID = '04'"));
        assertEquals("1", pos.sql("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = '101'"));
    }

    @Test
    public void cancellingTheOnlinePageEndsThePaymentAndOpensTheTableAgain() throws Exception {
        Mob_Pay_Online online = onlinePayOfTable101();
        online.findViewById(R.id.btnServerMain).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the leave dialog ends the payment and closes the page.
        confirm.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(online::isFinishing, 10000);
        // The online payment ends with status 3, and the table flag becomes 2, not the 1 of a paid
        // bill.
        assertEquals("3", pos.sql("SELECT Status FROM onlinepays WHERE PointCode = '101'"));
        assertEquals("2", pos.sql("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = '101'"));
        // Once the payment has ended, marking it paid returns false.
        assertFalse(OldPayDesk.markOnlinePaid(pos.server, "101"));
    }

    @Test
    public void scanCodePayShowsTheCodeAndTakesThePaymentOnceMarkedPaid() throws Exception {
        table101();
        // Bill code, pay way and amount are set on payBill before the screen starts.
        Mob_Pay_Bill.payBill.setBSCODE(pos.sql("SELECT BSCode FROM bills WHERE PointCode = '101'"));
        Mob_Pay_Bill.payBill.setPayWayIDOnline("04");
        Mob_Pay_Bill.payBill.setPayMoneyOnline("76.00");
        final Mob_Pay_Scancode scan = pos.start(new Intent().putExtra("amount", "76.00").putExtra("PayWayID", "04")
                .putExtra("PayWayName", "微信支付"), Mob_Pay_Scancode.class);
        // The code image is set asynchronously, so the test waits for a drawable.
        AppTestSupport.waitFor(() -> ((ImageView) scan.findViewById(R.id.img_bar_code)).getDrawable() != null, 10000);
        // Eleven simulated seconds plus a real second of polling an unpaid bill must not finish
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());
        assertTrue(ScanPayDesk.markPaid(pos.server, "101"));
        // Ten more simulated seconds give the screen time to poll and see the payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppTestSupport.waitForMessage("支付成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Recorded as an online pay way 04 with the amount kept as the string 76.00.
        PayBill.SettlePayWay pay = Mob_Pay_Bill.payBill.getSettlePayWayList().get(0);
        assertEquals("04", pay.PayWayID);
        assertEquals("76.00", pay.PayMoney);
        assertTrue(pay.isOnline);
    }

    @Test
    public void payBillSettlesInCashFreesTheTableAndPrintsThePayBill() throws Exception {
        table101();
        pos.session.setEquipment(9);
        pos.session.setUseMoney("1"); // the cash right, which GetLoginMsg stores on the way to settling
        // Clearing the shared print list means only this settlement's output is checked.
        PrinterManager.printed.clear();
        Mob_Pay_Bill bill = pos.start(new Intent(), Mob_Pay_Bill.class);
        AppTestSupport.waitFor(() -> text(bill, R.id.tv_receivable_amount).equals("￥76.00"), 10000);
        bill.findViewById(R.id.tv_settlement).performClick();
        GridView ways = (GridView) bill.findViewById(R.id.gr_optional_payment);
        shadowOf(Looper.getMainLooper()).idle();
        // The ways are matched by their displayed name, so their order in the grid does not
        // matter.
        for (int i = 0; i < ways.getChildCount(); i++) {
            TextView way = (TextView) ways.getChildAt(i).findViewById(R.id.btn_name);
            if (way.getText().toString().equals("现金")) way.performClick();
        }
        // The cash screen is started for a result; the test starts it from that Intent and feeds
        // its result back to the bill with receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(bill).getNextStartedActivityForResult();
        PayCashActivity cash = pos.start(asked.intent, PayCashActivity.class);
        type(cash, R.id.edt_money, "100");
        cash.findViewById(R.id.btn_commit).performClick();
        shadowOf(bill).receiveResult(asked.intent, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        // 100 taken minus 76 due gives 24 change.
        assertEquals("￥24.00", text(bill, R.id.tv_give_change_amount));
        bill.findViewById(R.id.btn_complete).performClick();
        // This question comes only after settling, so by then the server rows below are written.
        AppTestSupport.waitForMessage("是否打印第二张结账单？");
        // One joined row: bill state 2, table flag 1, 100 taken and 24 given back.
        assertEquals("2 1 100.0 24.0", pos.sql("SELECT b.State || ' ' || p.iCurrStateFlg || ' ' || s.TakeMoney || ' '"
                + " || s.GiveChange FROM bills b JOIN TCB_Point p ON p.cCode = b.PointCode JOIN settles s ON s.BSID = b.BSID"));
        // Exactly one payment, cash for 76.0.
        assertEquals("现金 76.0", pos.sql("SELECT group_concat(PayWayName || ' ' || PayMoney, '|') FROM payments"));
        String printed = PrinterManager.printed.toString();
        // The printed text must contain the bill title, the dish and the pay way.
        assertTrue(printed, printed.contains("结账单") && printed.contains("宫保鸡丁") && printed.contains("现金"));
    }
}
