/*
 * Robolectric tests cover member-card payment in settlement, built on a BillFixture whose pos
 * field is the PosFixture used for the server, session and SQL. pay() takes table 大厅1号's bill
 * through pre-settlement to a SettlementActivity, and memberCard() taps the 会员卡 pay way and
 * returns the fragment it shows. search(), card() and password() drive that fragment and its child
 * fragments and dialogs, while js() calls a web page's bridge methods by reflection, as the page
 * would. Checks read the card and payment tables, the static BaseSettlementActivity.payBill, the
 * printer output and activity results. Each test starts with server version 7 and stops the
 * fixture afterwards.
 */
package cn.com.pelribex.canyin7.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.device.MagManager;
import android.device.PrinterManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.VipActivity;
import cn.com.pelribex.canyin7.server.cardread.PutDownFeiFan;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.tablebusiness.BillFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;

/** Members' cards: looked up, checked and charged in settlement, read by the devices' card readers, CRM7 pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
    /**
     * The card found by mobile 13800000001 and swiped on both readers. Its balance starts at
     * 500.00, as the quick-read result shows.
     */
    static final String CARD = "6600000000000001";
    private BillFixture f;
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        f = new BillFixture();
        pos = f.pos;
        pos.session.setServerVersion(7); // from 7 on, a member's settlement asks for no password of its own
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 结算 on table 101's bill detail (144.00), then 支付 on the pre-settlement screen */
    private SettlementActivity pay() {
        f.open("大厅1号");
        f.act("结算");
        PreSettlementActivity pre = f.sub(PreSettlementActivity.class);
        // The amount due fills in asynchronously, and pay is tapped only after it has loaded.
        AppTestSupport.waitFor(() -> !text(pre.getWindow().getDecorView(), R.id.tv_need_pay).isEmpty(), 10000);
        pre.findViewById(R.id.btn_to_pay).performClick();
        return pos.start(shadowOf(pre).getNextStartedActivity(), SettlementActivity.class);
    }

    /** taps the pay way of that name in the grid */
    private static void way(SettlementActivity s, String name) {
        GridView grid = s.findViewById(R.id.gr_optional_payment);
        // Lets the grid build its children before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child whose name matches is clicked. If no name matches, nothing happens and
            // no error is raised.
            if (text(grid.getChildAt(i), R.id.btn_name).equals(name)) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps 会员卡 and returns the member fragment it shows */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T memberCard(SettlementActivity s) {
        way(s, "会员卡");
        // The cast is unchecked. The fragment is a CheckVipFragment in the normal flow, but in
        // CRM7 mode the caller takes a plain Fragment holding a WebView.
        return (T) s.getSupportFragmentManager().findFragmentByTag("vipFragment");
    }

    /** types a card number or mobile into the member search and searches */
    private static void search(CheckVipFragment vip, String input) {
        ((EditText) vip.getView().findViewById(R.id.et_search)).setText(input);
        vip.getView().findViewById(R.id.iv_search).performClick();
    }

    /** the card shown in the member fragment once the search has found it */
    private static CardInfoFragment card(CheckVipFragment vip) {
        // The child fragment exists before its view is created, so the wait checks both.
        AppTestSupport.waitFor(() -> vip.getChildFragmentManager().findFragmentByTag("CARD_INFO") != null
                && vip.getChildFragmentManager().findFragmentByTag("CARD_INFO").getView() != null, 10000);
        return (CardInfoFragment) vip.getChildFragmentManager().findFragmentByTag("CARD_INFO");
    }

    @Test
    public void aMemberFoundByMobilePaysWithStoredValueAndACoupon() throws Exception {
        SettlementActivity s = pay();
        CheckVipFragment vip = memberCard(s);
        search(vip, "13800000001");
        CardInfoFragment card = card(vip);
        View v = card.getView();
        assertEquals(CARD, text(v, R.id.tv_vip_card_no));
        // the gold card's member discount: 144.00 at 90%, all of it from the stored value first
        AppTestSupport.waitFor(() -> text(v, R.id.et_pay_stored).equals("129.60"), 10000);
        RecyclerView coupons = v.findViewById(R.id.rv_coupon);
        assertEquals(3, coupons.getAdapter().getItemCount());
        // A detached RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition needs them.
        coupons.measure(0, 0);
        coupons.layout(0, 0, 480, 1000);
        coupons.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The third coupon is worth 20, so the stored-value part drops from 129.60 to 109.60. That
        // 20 is the CRM coupon money asserted next.
        assertEquals("109.60", text(v, R.id.et_pay_stored));
        v.findViewById(R.id.btn_commit).performClick();
        assertEquals("20.0", BaseSettlementActivity.payBill.getCRMSumTicketMoney());
        vip.getView().findViewById(R.id.titlebar_iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns from the member fragment to the settlement screen before committing the bill.
        Thread.sleep(1600); // not a repeated tap of the pay way grid

        s.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitFor(s::isFinishing, 10000);
        // The balance goes from 500.00 to 390.4, a drop of 109.60. Coupon Q0003's Used value is 1.
        assertEquals("390.4 1", pos.sql("SELECT Balance || ' ' || (SELECT group_concat(Used) FROM cardtickets WHERE"
                + " Code = 'Q0003') FROM cards WHERE CardNO = ?", CARD));
        // Payments record the whole 129.6 under 会员卡, including the coupon's share.
        assertEquals("会员卡 129.6", pos.sql("SELECT group_concat(PayWayName || ' ' || PayMoney, '|') FROM payments"));
        String printed = PrinterManager.printed.toString();
        assertTrue(printed, printed.contains("390.40"));
    }

    /** types a password into the password dialog showing and confirms it */
    private static void password(SettlementActivity s, String pwd) {
        // Same two-step wait as card(), this time for the password dialog.
        AppTestSupport.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag("PasswordDialog") != null
                && s.getSupportFragmentManager().findFragmentByTag("PasswordDialog").getView() != null, 10000);
        View d = s.getSupportFragmentManager().findFragmentByTag("PasswordDialog").getView();
        ((GridPasswordView) d.findViewById(R.id.gpsw_password)).setPassword(pwd);
        d.findViewById(R.id.btn_password_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMobileWithSeveralCardsListsThemAndAPickedCardAsksForItsPassword() throws Exception {
        SettlementActivity s = pay();
        CheckVipFragment vip = memberCard(s);
        // Neither a card nor a mobile, so the search reports that the card does not exist.
        search(vip, "6699");
        AppTestSupport.waitForMessage("会员卡不存在：6699");

        search(vip, "13800000002");
        AppTestSupport.waitFor(() -> vip.getChildFragmentManager().findFragmentByTag("CARDS_FRAGMENT") != null, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = vip.getChildFragmentManager().findFragmentByTag("CARDS_FRAGMENT").getView()
                .findViewById(R.id.rv_cards);
        assertEquals(2, cards.getAdapter().getItemCount());
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 1000);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first password is rejected and the dialog shows again, so the second call answers
        // the new dialog.
        password(s, "111111");
        password(s, "123456"); // the wrong one is asked again
        View v = card(vip).getView();
        assertEquals("6600000000000002", text(v, R.id.tv_vip_card_no));
        // The picked card is bound to the bill, and payBill keeps the password that was accepted.
        assertEquals("6600000000000002 123456", pos.sql("SELECT CardNO FROM billcards") + " "
                + BaseSettlementActivity.payBill.getCardPwd());
    }

    @Test
    public void aCardSwipedOnTheDevicesReaderIsSearched() throws Exception {
        SettlementActivity s = pay();
        CheckVipFragment vip = memberCard(s);
        vip.getView().findViewById(R.id.titlebar_iv_nfc).performClick(); // the type-9 device's reader
        PutDownFeiFan reader = f.sub(s, PutDownFeiFan.class);
        // Simulates a swipe on the device's magnetic reader. The reader screen then finishes with
        // the card number.
        MagManager.swipe(CARD);
        AppTestSupport.waitFor(reader::isFinishing, 10000);
        // Hands the reader's result back to the settlement screen, which searches for the card.
        f.back(s, reader);
        assertEquals(CARD, text(card(vip).getView(), R.id.tv_vip_card_no));
    }

    @Test
    public void theCrm7PagePricesTheCardAndItsConsumptionSettlesTheBill() throws Exception {
        pos.server.set("CRMType", "1");
        // CRMType "1" on the server and version 11 in the session select the CRM7 page in place of
        // the native member fragment.
        pos.session.setServerVersion(11);
        pos.session.getPreferences().edit().putString("Crm7PageUrl", "http://127.0.0.1:9000/#/memberCheck").commit();
        SettlementActivity s = pay();
        AppTestSupport.waitFor(() -> pos.session.getCrm7Setting() != null, 10000); // CrmLoginParams answered
        WebView web = MemberCardTest.<Fragment>memberCard(s).getView().findViewById(R.id.wv);
        assertEquals("http://127.0.0.1:9000/#/memberCheck", shadowOf(web).getLastLoadedUrl());
        // the page's own calls: its settings, a card's price, then the card's consumption
        js(web, "JsCRM7", "getData");
        shadowOf(Looper.getMainLooper()).idle();
        String data = shadowOf(web).getLastLoadedUrl();
        // The page's settings arrive as a javascript: URL calling setData. The API address uses
        // the page's host and port with the crm7tocy7api path.
        assertTrue(data, data.startsWith("javascript:setData(") && data.contains("http://127.0.0.1:9000/crm7tocy7api/"));
        js(web, "JsCRM7", "calcPrice", CARD, "01");
        // The page receives 129.60, which is 144.00 at 90%.
        AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("\"lastTotal\":\"129.60\""), 10000);
        // Reports a stored-value spend of 129.6 with no coupons, which sets the member payment on
        // the bill.
        js(web, "JsCRM7", "consumeScc", "{\"cardNo\":\"" + CARD + "\",\"cardAllMoney\":129.6,\"couponUsedJson\":\"[]\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1600); // not a repeated tap of the pay way grid

        s.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitFor(s::isFinishing, 10000);
        assertEquals("会员卡 129.6", pos.sql("SELECT group_concat(PayWayName || ' ' || PayMoney, '|') FROM payments"));
        // the page has charged the card on the CRM itself
        assertEquals("500.0", pos.sql("SELECT Balance FROM cards WHERE CardNO = ?", CARD));
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /** Calls a method of a bridge object the page reaches under that name. */
    static void js(WebView web, String bridge, String method, Object... args) throws Exception {
        Object b = shadowOf(web).getJavascriptInterface(bridge);
        // getMethods lists only public methods, and the first one with that name is used whatever
        // its parameters are. args must therefore match that method exactly, or invoke throws.
        for (Method m : b.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Lets invoke reach a public method declared in a class that is not itself public.
                m.setAccessible(true);
                m.invoke(b, args);
                return;
            }
        }
        throw new AssertionError("no " + bridge + "." + method);
    }

    /** 会员卡快速 is a pay way of the quick-service mode (run mode 1), whose settlement starts it so */
    @Test
    public void quickCardReadLooksUpTheCardSwipedOnTheDevicesReader() {
        // Equipment type 8 reads cards through MagneticStripeCardReader rather than MagManager.
        pos.session.setEquipment(8);
        // total_pay is passed as text, in the same form the settlement uses for the amount due.
        FlashReadCardActivity read = pos.start(new Intent().putExtra("total_pay", "144.00"), FlashReadCardActivity.class);
        MagneticStripeCardReader.swipe(CARD);
        AppTestSupport.waitFor(read::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        String xml = shadowOf(read).getResultIntent().getStringExtra("xml");
        // The result XML carries the card number and its remaining money to two decimals.
        assertTrue(xml, xml.contains("<CardNO>" + CARD + "</CardNO>") && xml.contains("<CardLeftMoney>500.00</CardLeftMoney>"));
    }

    @Test
    public void sideMenuMemberEntryOpensTheCrm7PageWhosePrintPagePrints() throws Exception {
        pos.server.set("CRMType", "1");
        pos.server.set("CRMAccessToken", "tk+01/a=="); // a base64 token reaches the page as sent
        HomeTableActivity map = pos.start(new Intent(), HomeTableActivity.class);
        map.findViewById(R.id.menu_sale).performClick();
        Intent next = AppTestSupport.nextScreen(map);
        String url = next.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://127.0.0.1:9000/crm7tocy7mobile/index.html?"));
        assertTrue(url, url.contains("appId=cy7app") && url.contains("shopId=01") && url.contains("ssoEmpId=E001")
                && url.contains("accessToken=tk%2B01%2Fa%3D%3D"));
        VipActivity vip = pos.start(next, VipActivity.class);
        WebView web = (WebView) vip.findViewById(R.id.wv);
        // The activity loads exactly the URL it was started with.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        js(web, "JsPrintBridge", "printPage", "{\"title\":\"充值凭证\",\"printCount\":1,\"details\":[{\"detailTitle\":"
                + "\"会员信息\",\"items\":[{\"item\":\"卡号\"}]}]}");
        AppTestSupport.waitFor(() -> PrinterManager.printed.contains("会员信息"), 10000);
        // The slip's title is printed with a leading ideographic space, U+3000.
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains("\u3000充值凭证"));
        js(web, "JsPrintBridge", "close");
        // Calling close on the print bridge finishes the activity that hosts the page.
        assertTrue(vip.isFinishing());
    }
}
