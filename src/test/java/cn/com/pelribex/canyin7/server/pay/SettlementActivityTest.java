/*
 * Drives settlement of table 101's 144.00 bill under Robolectric against the fixture POS. It
 * covers discounts and the pre-bill on the pre-settlement screen, then payment on the pay screen
 * by cash, coupons, card or outside cashier apps. settle() opens the bill and waits for its
 * amount, pay() starts the pay screen from the pre-settlement screen's intent, and way(), cash()
 * and dialog() tap pay ways and fill in dialogs. The device type set with setEquipment chooses the
 * payment or print path, and outside apps are answered through Robolectric's result and service
 * shadows. Each test builds a fresh BillFixture and stops its POS afterwards.
 */
package cn.com.pelribex.canyin7.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.PrinterManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.BillFixture;
import com.wangpos.cashier.service.OuterInvokeService;

/** Settling table 101 (144.00) from its bill detail: discounts, the pre-bill, paying, the settle lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SettlementActivityTest {
    private BillFixture f;
    /**
     * Set by settle() and read by pay(), so settle() must run first in each test.
     */
    private PreSettlementActivity pre;

    @Before
    public void setUp() throws Exception {
        f = new BillFixture();
    }

    @After
    public void tearDown() {
        f.pos.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 结算 on the bill detail of table 101, and the pre-settlement screen once it shows the bill */
    private PreSettlementActivity settle() {
        f.open("大厅1号");
        f.act("结算");
        pre = f.sub(PreSettlementActivity.class);
        // The amount due arrives asynchronously; callers read the screen only once tv_need_pay is
        // filled.
        AppTestSupport.waitFor(() -> !text(pre, R.id.tv_need_pay).isEmpty(), 10000);
        return pre;
    }

    /** types into the input dialog shown under that tag and confirms, with an auth code when it asks for one */
    private static void dialog(FragmentManager fm, String tag, String value, String auth) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's view exists only after the main looper has run, hence the idle before it.
        View v = ((DialogFragment) fm.findFragmentByTag(tag)).getView();
        ((EditText) v.findViewById(R.id.et_input)).setText(value);
        v.findViewById(R.id.btn_commit).performClick();
        // With an auth code, the same dialog view is expected to show et_authoNo after the first
        // commit, and a second commit confirms the code.
        if (auth != null) {
            ((EditText) v.findViewById(R.id.et_authoNo)).setText(auth);
            v.findViewById(R.id.btn_commit).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the pay screen from 支付 */
    private SettlementActivity pay() {
        pre.findViewById(R.id.btn_to_pay).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        // The test fails early if 支付 started anything other than the pay screen.
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        while (shadowOf(pre).getNextStartedActivityForResult() != null) ; // that start is listed there too
        return f.pos.start(next, SettlementActivity.class);
    }

    /** taps the pay way of that name in the grid */
    private static void way(SettlementActivity s, String name) {
        GridView grid = s.findViewById(R.id.gr_optional_payment);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.btn_name)).getText().toString().equals(name)) {
                // The loop stops at the first match, and a name missing from the grid fails the
                // test instead of tapping nothing.
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no pay way " + name);
    }

    /** pays that amount in cash or another way taking an amount */
    private void cash(SettlementActivity s, String way, String amount) {
        way(s, way);
        // PayCashActivity opens for the way, and f.back returns its result to the pay screen,
        // adding the payment.
        PayCashActivity cash = f.sub(s, PayCashActivity.class);
        ((EditText) cash.findViewById(R.id.edt_money)).setText(amount);
        cash.findViewById(R.id.btn_commit).performClick();
        f.back(s, cash);
    }

    @Test
    public void aPercentAndAFixedDiscountLowerTheBill() throws Exception {
        settle();
        assertEquals("￥144.00", text(pre, R.id.tv_need_pay));
        pre.findViewById(R.id.ll_discount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferentialFragment discounts = (PreferentialFragment) pre.getSupportFragmentManager()
                .findFragmentByTag("preferentialFragment");
        discounts.getView().findViewById(R.id.ll_percent).performClick();
        // 90 means 90%: 144.00 × 0.9 = 129.60.
        dialog(discounts.getChildFragmentManager(), "DiscDialog", "90", null);
        AppTestSupport.waitFor(() -> text(pre, R.id.tv_need_pay).equals("￥129.60"), 10000);
        assertEquals("比例优惠：90%", text(pre, R.id.tv_preferential_name));

        // above the waiter's limit of 20 only with the auth code
        pre.findViewById(R.id.tv_fix_discount).performClick();
        // 30 off 129.60 leaves 99.60, and the total discount is 14.40 + 30 = 44.40; billdisc keeps
        // both the scale and the fixed amount.
        dialog(pre.getSupportFragmentManager(), "FixDialog", "30", "8888");
        AppTestSupport.waitFor(() -> text(pre, R.id.tv_need_pay).equals("￥99.60"), 10000);
        assertEquals("￥44.40", text(pre, R.id.tv_total_discount));
        assertEquals("90.0 30.0", f.pos.sql("SELECT DiscScale || ' ' || FixDisc FROM billdisc"));
    }

    @Test
    public void thePreBillPrintsOnTheDeviceOrAtThePos() throws Exception {
        settle();
        pre.findViewById(R.id.btn_print_pre_settle).performClick();
        // With the default device the pre-bill prints on the device's own printer, and the success
        // message shows.
        AppTestSupport.waitForMessage(pre.getString(R.string.print_success));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("宫保鸡丁") && printed.contains("应付：144.00"));

        f.pos.session.setEquipment(0); // a device without a printer leaves it to the POS
        pre.findViewById(R.id.btn_print_pre_settle).performClick();
        AppTestSupport.waitForMessage("预结单已送POS打印");
        // The POS queues one 预结单 print for bill 1.
        assertEquals("预结单 1", f.pos.sql("SELECT Kind || ' ' || BSID FROM prints"));
    }

    @Test
    public void cashAndCouponsSettleTheBillFreeTheTableAndPrintThePayBill() throws Exception {
        settle();
        SettlementActivity s = pay();
        cash(s, "现金", "50");
        way(s, "代金券");
        PayCouponActivity coupons = f.sub(s, PayCouponActivity.class);
        // One increment makes the two coupons that the check below counts.
        coupons.findViewById(R.id.btn_count_inc).performClick();
        coupons.findViewById(R.id.titlebar_btn_commit).performClick();
        f.back(s, coupons);
        // 2 coupons of 50 for the 94 still due: their 6 over is not given back
        assertEquals("￥150.00", text(s, R.id.tv_already_pay));
        assertEquals("￥0.00", text(s, R.id.tv_give_change));

        s.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitFor(s::isFinishing, 10000);
        assertEquals("2 1", f.pos.sql("SELECT b.State || ' ' || p.iCurrStateFlg FROM bills b JOIN TCB_Point p ON"
                + " p.cCode = b.PointCode"));
        // The coupons are recorded at the 94.0 they cover, not at their face value of 100.
        assertEquals("现金 50.0|代金券 94.0", f.pos.sql("SELECT group_concat(PayWayName || ' ' || PayMoney, '|')"
                + " FROM payments"));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("代金券") && printed.contains("宫保鸡丁"));

        // A new table map, once its states are loaded, counts table 101 among the empty tables
        // again.
        HomeTableActivity home = f.pos.start(new Intent(), HomeTableActivity.class);
        PosFixture.waitForTableStates();
        assertEquals("7", text(home, R.id.table_state_empty_count));
    }

    @Test
    public void aShortPaymentIsRefusedByTheScreenAndByThePos() throws Exception {
        settle();
        SettlementActivity s = pay();
        cash(s, "现金", "100");
        // 100 in cash against 144.00 is refused on the screen before anything is sent.
        s.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitForMessage("已付金额不足！");
        Thread.sleep(600); // a pay way tapped within 500 ms of the last tap is dropped
        // 44 more makes 144.00, which is enough for the screen.
        cash(s, "其他", "44");
        // meanwhile another waiter adds a bowl of rice
        f.pos.send(new RawXmlRequest("<Request CMD=\"AddOrder\" DevID=\"" + f.pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><ItemList><Item ItemCode=\"1006\" Quantity=\"1\" ItemSizeID=\"-1\"/></ItemList></Request>"));
        s.findViewById(R.id.btn_commit).performClick();
        // The POS checks against the bill as it now stands, 144.00 plus the 2.00 rice = 146.00,
        // and refuses the payment.
        AppTestSupport.waitForMessage("已付金额不足，应付146.00，已付144.00");
        // Both payments stay listed on the screen, while the POS recorded none: bill state 1, no
        // payments.
        assertEquals("[现金, 其他]", PosFixture.texts(s.findViewById(R.id.lv_selected_payment), R.id.tv_name) + "");
        assertEquals("1 0", f.pos.sql("SELECT State || ' ' || (SELECT count(*) FROM payments) FROM bills"));
    }

    @Test
    public void cashNeedsTheWaitersRightAndAnAmountIsANumber() throws Exception {
        // Clearing UseMoney on every right takes the cash right away from the waiter.
        f.pos.server.getConnection().createStatement().executeUpdate("UPDATE rights SET UseMoney = '0'");
        settle();
        SettlementActivity s = pay();
        way(s, "现金");
        BillFixture.confirm("抱歉，您没有现金类结算方式的权限");
        // No payment screen is started after the refusal.
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        way(s, "其他");
        PayCashActivity other = f.sub(s, PayCashActivity.class);
        ((EditText) other.findViewById(R.id.edt_money)).setText(".");
        // A lone decimal point is not a valid amount, so the screen stays open.
        other.findViewById(R.id.btn_commit).performClick();
        BillFixture.confirm("请输入有效金额！");
        assertFalse(other.isFinishing());
    }

    @Test
    public void aCardPaymentAsksTheAmountDueToTheCent() throws Exception {
        // Equipment 11 sends 银行卡 to a terminal app by intent.
        f.pos.session.setEquipment(11);
        settle();
        SettlementActivity s = pay();
        cash(s, "现金", "139.01");
        Thread.sleep(600); // a pay way tapped within 500 ms of the last tap is dropped
        way(s, "银行卡");
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        // Only the remainder is asked: 144.00 − 139.01 = 4.99, given in cents padded to 12 digits.
        assertEquals("000000000499", asked.getStringExtra("amount"));
    }

    @Test
    public void aTableBeingSettledOnAnotherDeviceCannotBeSettledHere() throws Exception {
        String other = " DevID=\"B000000000000002\" DevCode=\"\"";
        // Another device logs in and takes the settle lock for table 101 through raw requests.
        f.pos.send(new RawXmlRequest("<Request CMD=\"Login\"" + other + "><UserCode>002</UserCode><PWD></PWD></Request>"));
        f.pos.send(new RawXmlRequest("<Request CMD=\"AddSettleLock\"" + other + "><PointCode>101</PointCode></Request>"));
        settle();
        BillFixture.confirm("台位101正在其他设备上结算");
        assertTrue(pre.isFinishing());
        // The lock stays with the other device.
        assertEquals("B000000000000002", f.pos.sql("SELECT Device FROM settlelocks"));
    }

    @Test
    public void aCardPaymentTheTerminalAppAcceptsSettlesTheBill() throws Exception {
        f.pos.session.setEquipment(11); // the bank-card app of the UnionPay terminal
        settle();
        SettlementActivity s = pay();
        way(s, "银行卡");
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        // 144.00 is passed as 12-digit cents.
        assertEquals("000000014400", asked.getStringExtra("amount"));
        // The terminal's success with a traceNo lets the pay screen settle the bill on its own.
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("traceNo", "000001"));
        AppTestSupport.waitFor(s::isFinishing, 10000);
        assertEquals("2 银行卡 144.0", f.pos.sql("SELECT b.State || ' ' || PayWayName || ' ' || PayMoney FROM bills b"
                + " JOIN payments p ON p.BSID = b.BSID"));
    }

    @Test
    public void theCashierAppOfDeviceTypeSixTakesPayWayTwentyAndAFailureLeavesTheBillOpen() throws Exception {
        f.pos.session.setEquipment(6);
        settle();
        SettlementActivity s = pay();
        way(s, "美团收银");
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        // This cashier app takes the amount as an int of cents.
        assertEquals(14400, asked.getIntExtra("amount", 0));
        // Result code -2 with a reason shows that reason and leaves the bill open.
        shadowOf(s).receiveResult(asked, -2, new Intent().putExtra("reason", "顾客取消支付"));
        BillFixture.confirm("顾客取消支付");
        assertEquals("1 0", f.pos.sql("SELECT State || ' ' || (SELECT count(*) FROM payments) FROM bills"));

        Thread.sleep(550); // a tap within 500 ms of the last one counts as a repeat
        way(s, "美团收银");
        asked = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("trace_no", "MT000001"));
        AppTestSupport.waitFor(() -> shadowOf(s).peekNextStartedActivityForResult() != null, 10000);
        Intent print = shadowOf(s).getNextStartedActivityForResult().intent; // the pay bill, printed by the cashier app
        assertEquals("com.sankuai.poscashier.activity.PrintActivity", print.getComponent().getClassName());
        shadowOf(s).receiveResult(print, Activity.RESULT_OK, new Intent());
        AppTestSupport.waitFor(s::isFinishing, 10000);
        assertEquals("2 美团收银 144.0", f.pos.sql("SELECT b.State || ' ' || PayWayName || ' ' || PayMoney FROM bills b"
                + " JOIN payments p ON p.BSID = b.BSID"));
    }

    @Test
    public void aCardPaymentTheCashierServiceAcceptsSettlesTheBill() throws Exception {
        f.pos.session.setEquipment(10); // the consume service of the device's cashier app, installed as Android has it
        // The service is registered with the package manager, and bindService for that action
        // answers with the service's binder, so the app's bind reaches OuterInvokeService.
        ComponentName cashier = new ComponentName("com.wangpos.cashier", OuterInvokeService.class.getName());
        Intent bind = new Intent("com.wangpos.cashier.service.OUTER_INVOKE");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addServiceIfNotPresent(cashier);
        apps.addIntentFilterForService(cashier, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind.setComponent(cashier), cashier, Robolectric.setupService(OuterInvokeService.class).onBind(bind));
        // An errCode of 0 with a trace_no is taken as a successful consume.
        OuterInvokeService.setResult("{\"errCode\":\"0\",\"trace_no\":\"000001\"}");
        settle();
        SettlementActivity s = pay();
        way(s, "银行卡");
        AppTestSupport.waitForMessage("结算成功"); // the device has no printer the app drives
        assertEquals("2 银行卡 144.0", f.pos.sql("SELECT b.State || ' ' || PayWayName || ' ' || PayMoney FROM bills b"
                + " JOIN payments p ON p.BSID = b.BSID"));
    }

    @Test
    public void aCardPaymentTheCashBoxDoesNotTakeLeavesTheBillOpen() throws Exception {
        f.pos.session.setEquipment(4); // the cash box answers cancelled: no test has set a trade
        settle();
        SettlementActivity s = pay();
        way(s, "银行卡");
        // The cancelled answer is shown with its code, and the bill stays open with no payment.
        AppTestSupport.waitForMessage("结算失败。cancelled[-1]");
        assertEquals("1 0", f.pos.sql("SELECT State || ' ' || (SELECT count(*) FROM payments) FROM bills"));
    }
}
