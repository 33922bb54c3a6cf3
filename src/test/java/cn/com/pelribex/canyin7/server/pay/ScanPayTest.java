/*
 * Drives 微信支付 of table 101's 144.00 bill under Robolectric, covering both the code shown to the
 * customer and the customer's code scanned. pay() reaches the pay screen, and wechat() taps the
 * way and the chooser's icon and returns the screen that starts. settled() hands that screen's
 * result back and checks the bill, the table, the payment and the print. Payment is made on the
 * fixture server through ScanPayDesk.markPaid, while step() and until() advance the screens'
 * polling in one-second slices of main-looper time. Each test starts a fresh BillFixture and stops
 * its POS afterwards.
 */
package cn.com.pelribex.canyin7.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.server.tablebusiness.BillFixture;
import posserver.ScanPayDesk;

/** Table 101 (144.00) paid by 微信支付 from the pay screen: the code shown to the customer or the customer's scanned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ScanPayTest {
    /**
     * The customer's code that the scan tests feed in; the scanpays row is expected to carry it as
     * BarCode.
     */
    private static final String CODE = "134567890123456789";
    private BillFixture f;
    private SettlementActivity s;

    @Before
    public void setUp() throws Exception {
        f = new BillFixture();
        // the host plays the scan screens' beep only for a sound it is told the length of
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        f.pos.stop();
    }

    /**
     * Wraps the fixture's checked exceptions so that queries can run inside waitFor and until
     * lambdas.
     */
    private String sql(String query) {
        try {
            return f.pos.sql(query);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** the pay screen of table 101, the server telling level 10 at login when asked */
    private void pay(boolean level10) throws Exception {
        if (level10) {
            f.pos.server.set("VersionToIPOS", "10");
            f.pos.logIn();
        }
        f.open("大厅1号");
        f.act("结算");
        PreSettlementActivity pre = f.sub(PreSettlementActivity.class);
        // tv_need_pay fills in asynchronously, so 支付 is tapped only once the bill's amount is
        // shown.
        AppTestSupport.waitFor(() -> !((TextView) pre.findViewById(R.id.tv_need_pay)).getText().toString().isEmpty(), 10000);
        pre.findViewById(R.id.btn_to_pay).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        while (shadowOf(pre).getNextStartedActivityForResult() != null) ; // that start is listed there too
        // The pay screen is built from the intent taken before the for-result list was drained.
        s = f.pos.start(next, SettlementActivity.class);
    }

    /** 微信支付, then the code to show (qr) or the scan of the customer's code, and the screen that opens */
    private <T extends Activity> T wechat(boolean qr, Class<T> cls) {
        GridView grid = s.findViewById(R.id.gr_optional_payment);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.btn_name)).getText().toString().equals("微信支付"))
                grid.performItemClick(grid.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The way opens a chooser fragment: its scan-code icon leads to the screen showing a code,
        // and its payment-code icon to the scanner.
        for (Fragment chooser : s.getSupportFragmentManager().getFragments()) {
            if (chooser instanceof ScanFragment)
                chooser.getView().findViewById(qr ? R.id.iv_scan_code : R.id.iv_payment_code).performClick();
        }
        // f.sub returns the activity of that class that the pay screen started.
        return f.sub(s, cls);
    }

    /** the screen showing the code once it is drawn */
    private ScanSettleActivity qr() {
        ScanSettleActivity scan = wechat(true, ScanSettleActivity.class);
        // The code image is drawn asynchronously, so callers get the screen only once the drawable
        // is set.
        AppTestSupport.waitFor(() -> ((ImageView) scan.findViewById(R.id.iv_bar_code)).getDrawable() != null, 10000);
        return scan;
    }

    /** lets the screens poll for a second of their time */
    private static void step() throws InterruptedException {
        // One second of scheduled main-looper work runs, then a 50 ms real pause lets work off the
        // main thread catch up before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(50);
    }

    private static void until(AppTestSupport.Condition c) throws InterruptedException {
        // At most 100 steps, about 100 s of the screens' time, run before the final assert fails.
        for (int i = 0; i < 100 && !c.met(); i++) step();
        assertTrue(c.met());
    }

    /** hands the scan screen's result to the pay screen and waits until the bill is settled and printed */
    private void settled(Activity scan) throws Exception {
        // The scan screen finishes only after it sees the payment; f.back then passes its result
        // to the pay screen, which settles the bill.
        until(scan::isFinishing);
        f.back(s, scan);
        AppTestSupport.waitFor(s::isFinishing, 10000);
        // A settled bill reads state 2 with table flag 1, and has one 微信支付 payment of 144.0 and a
        // printed bill.
        assertEquals("2 1", sql("SELECT b.State || ' ' || p.iCurrStateFlg FROM bills b JOIN TCB_Point p ON"
                + " p.cCode = b.PointCode"));
        assertEquals("微信支付 144.0", sql("SELECT group_concat(PayWayName || ' ' || PayMoney, '|') FROM payments"));
        assertTrue(PrinterManager.printed.toString().contains("微信支付"));
    }

    @Test
    public void aCodeShownAndMarkedPaidSettlesTheBillAndTellsTheDevices() throws Exception {
        pay(true);
        ScanSettleActivity scan = qr();
        assertEquals("支付金额：￥144.00", ((TextView) scan.findViewById(R.id.tv_pay_money)).getText().toString());
        // A pending scanpays row, status 0, for the full 144.0 exists as soon as the code is
        // shown.
        assertEquals("0 144.0", sql("SELECT Status || ' ' || Amount FROM scanpays"));
        // markPaid succeeds because a pending payment of table 101 exists; the screen's next polls
        // then see it paid.
        assertTrue(ScanPayDesk.markPaid(f.pos.server, "101"));
        settled(scan);
        // At level 10 the settlement pushes to this device a sound file named after table 101.
        assertEquals(f.pos.session.getDevId() + " 101.wav", sql("SELECT DevID || ' ' || Files FROM pushes"));
    }

    @Test
    public void aScannedCodeMarkedPaidSettlesTheBill() throws Exception {
        pay(true);
        ScanZxingSettleActivity scan = wechat(false, ScanZxingSettleActivity.class);
        AppTestSupport.waitFor(() -> sql("SELECT BSID FROM presettles") != null, 10000); // the screen is ready
        // onScanResult is called directly with the code, as the camera would report it, and the
        // screen records it as the scanpays BarCode.
        scan.onScanResult(new Result(CODE, null, null, null), null);
        AppTestSupport.waitFor(() -> CODE.equals(sql("SELECT BarCode FROM scanpays")), 10000);
        assertTrue(ScanPayDesk.markPaid(f.pos.server, "101"));
        settled(scan);
    }

    @Test
    public void anUnpaidCodeKeepsWaitingAndCancellingLeavesTheBillOpen() throws Exception {
        pay(true);
        ScanSettleActivity scan = qr();
        // Six seconds of polling without payment leave the screen open.
        for (int i = 0; i < 6; i++) step();
        assertFalse(scan.isFinishing());
        // Checking by hand reports that the customer has not paid yet.
        scan.findViewById(R.id.btn_check).performClick();
        BillFixture.confirm("顾客尚未支付，请稍后再查");
        // Back asks for confirmation, and its cancel button ends the screen without settling.
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        AppTestSupport.waitFor(scan::isFinishing, 10000);
        f.back(s, scan);
        assertFalse(s.isFinishing());
        // The bill stays open at state 1, the scanpays row reads status 3, and no payment is
        // recorded.
        assertEquals("1 3 0", sql("SELECT b.State || ' ' || p.Status || ' ' || (SELECT count(*) FROM payments) FROM"
                + " bills b JOIN scanpays p ON p.BSID = b.BSID"));
        // With no payment pending any more, markPaid has nothing to mark.
        assertFalse(ScanPayDesk.markPaid(f.pos.server, "101"));
    }

    @Test
    public void aCancelAfterTheCustomerPaidEndsWithTheBillSettled() throws Exception {
        pay(true);
        ScanSettleActivity scan = qr();
        // The payment lands before the back key, so the cancel path still ends in settlement.
        assertTrue(ScanPayDesk.markPaid(f.pos.server, "101"));
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        settled(scan);
    }

    /** types into the auth code dialog the forced settlement opens and confirms */
    private static void authCode(ScanSettleActivity scan, String code) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first creates the view of the EditDialog that the forced settlement opened on the
        // scan screen.
        View v = ((DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("EditDialog")).getView();
        ((EditText) v.findViewById(R.id.et_input)).setText(code);
        v.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void aForcedSettlementTakesTheAuthCode() throws Exception {
        pay(true);
        ScanSettleActivity scan = qr();
        scan.findViewById(R.id.btn_force_settle).performClick();
        AppTestSupport.waitFor(() -> scan.getSupportFragmentManager().findFragmentByTag("EditDialog") != null, 10000);
        // 1234 is refused, so the button is tapped again; 8888, the same auth code the discount
        // test uses, settles the bill.
        authCode(scan, "1234");
        BillFixture.confirm("授权码错误");
        scan.findViewById(R.id.btn_force_settle).performClick();
        AppTestSupport.waitFor(() -> scan.getSupportFragmentManager().findFragmentByTag("EditDialog") != null, 10000);
        authCode(scan, "8888");
        settled(scan);
        // The forced settlement leaves the scanpays row at status 3, the same value a cancelled
        // unpaid code gets.
        assertEquals("3", sql("SELECT Status FROM scanpays"));
    }

    @Test
    public void belowLevel10TheScannedCodeMarkedPaidIsSettledByThePayScreen() throws Exception {
        // Below level 10 the scan goes to Mob_Zxing_Scancode, and it is the pay screen that
        // settles once the code is paid.
        pay(false);
        Mob_Zxing_Scancode scan = wechat(false, Mob_Zxing_Scancode.class);
        scan.onScanResult(new Result(CODE, null, null, null), null);
        AppTestSupport.waitFor(() -> CODE.equals(sql("SELECT BarCode FROM scanpays")), 10000);
        // Three seconds of polling run first, so the payment comes after the screen has started
        // waiting.
        for (int i = 0; i < 3; i++) step();
        assertTrue(ScanPayDesk.markPaid(f.pos.server, "101"));
        // The screen reports 支付成功 before settled() hands its result on.
        BillFixture.confirm("支付成功");
        settled(scan);
        // Below level 10 no sound is pushed, unlike in the shown-code test.
        assertEquals("0", sql("SELECT count(*) FROM pushes"));
    }
}
