/*
 * Drives PrintDispatcher through every print job and checks the text that reaches a printer. Each
 * test builds a job the way its caller does and hands it to a dispatcher made by dispatcherFor,
 * which is initialized on a live Activity. The test then waits in printed() for the shared Outcome
 * callback and searches the collected lines with assertLine. The static printed lists of the
 * device classes and MasterControllerService.available outlive a single test, so setUp resets them
 * first. Drivers that start another activity only call back after that activity's answer is passed
 * to handleActivityResult.
 */
package cn.com.pelribex.canyin7.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.tesla.tunguska.cpos.device.Printer;
import com.zalratec.sdk.core.service.MasterControllerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.bean.Page;
import cn.com.pelribex.canyin7.print.bean.ChargePrintBean;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.MinPayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.SalePrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Each print job of PrintDispatcher, fed as its callers feed it (POS replies parsed by XmlPrintParser, the CRM
 * screens' beans, the web page's JSON), printed on the built-in printer (Equipment 9).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintDispatcherTest {
    /**
     * Two dishes in the attribute form the minimal-bill parser is fed (LastQty, ServeWayName,
     * MethodText), embedded in MIN_PAY.
     */
    static final String ITEMS_MIN = "<Item PkgFlg=\"\" ItemName=\"宫保鸡丁\" LastQty=\"2\" Price=\"28.00\" Total=\"56.00\""
            + " ServeWayName=\"打包\" MethodText=\"微辣\"/><Item PkgFlg=\"\" ItemName=\"米饭\" LastQty=\"3\" Price=\"2.00\""
            + " Total=\"6.00\" ServeWayName=\"\" MethodText=\"\"/>";
    /**
     * A complete reply for parseMinPayBill; both minimal-bill tests parse their own bean from it,
     * so setting printTime in one cannot reach the other.
     */
    static final String MIN_PAY = "<Response Result=\"1\"><Msg>ok</Msg><BSCODE>B0001</BSCODE><TSCODE>T0009</TSCODE>"
            + "<PeopleQty>4</PeopleQty><OrderCode>A12</OrderCode><Remark>少盐</Remark><EmpName>张三</EmpName>"
            + "<EmpCode>001</EmpCode><PrintDate>2024-05-01 12:00</PrintDate><ItemList>" + ITEMS_MIN + "</ItemList>"
            + "<DisInfo Content=\"会员折扣6.00\"/><PayWayList><PayWay PaywayName=\"现金\" Money=\"60.00\"/></PayWayList>"
            + "<OrigTotal>62.00</OrigTotal><DiscTotal>6.00</DiscTotal><LastTotal>56.00</LastTotal>"
            + "<TakeMoney>60.00</TakeMoney><GiveChange>4.00</GiveChange></Response>";

    private AppSession session;
    private Activity activity;
    private PrintDispatcher dispatcher;
    /**
     * One callback object per test instance; printGuestBillOn clears its result so it can be
     * reused for several printer types in one test.
     */
    final Outcome outcome = new Outcome();

    /** what the callback was told */
    static class Outcome implements PrintCallback {
        /**
         * Null until a callback arrives; every wait polls it, so a result left over from an
         * earlier print would satisfy the wait at once.
         */
        String result;
        /**
         * Set only in onError, recording whether the error callback ran on the main looper, which
         * the last test requires.
         */
        boolean onMainThread;

        public void onError(BasePrinter printer, String message) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = "error " + message;
        }

        public void onSuccess() {
            result = "success";
        }

        public void onCancel() {
            result = "cancel";
        }
    }

    @Before
    public void setUp() {
        // Shared app state; dispatcherFor writes the printer type into it before each dispatcher
        // is built.
        session = TCSLApplication.getInstance().getAppConfig();
        // The built-in printer collects lines in a static list, so it is emptied here or lines
        // from an earlier test could satisfy assertLine.
        PrinterManager.printed.clear();
        // Static flag that the last test turns off, so it is turned back on before every test.
        MasterControllerService.available = true;
        // setup() takes the activity through create, start and resume, so initialize gets a
        // running Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 9 is the built-in printer whose PrinterManager.printed list printed() returns.
        dispatcher = dispatcherFor(9);
    }

    PrintDispatcher dispatcherFor(int equipment) {
        // The type is stored in the session and read back, so the dispatcher receives whatever the
        // session keeps, as it does in the app.
        session.setEquipment(equipment);
        // as SettlementActivity and most screens do
        PrintDispatcher d = new PrintDispatcher(session.getEquipment());
        // initialize must run before any print call; printGuestBillOn idles the main looper after
        // it so bound services connect.
        d.initialize(activity);
        return d;
    }

    /**
     * Parses the XML text and returns its root element, the form the XmlPrintParser methods take.
     */
    static Element reply(String xml) {
        return XmlUtils.parse(xml).getDocumentElement();
    }

    /** waits for the callback and returns what the built-in printer printed */
    List<String> printed() {
        // Printing finishes asynchronously; this polls for up to 5000 ms, then requires success,
        // so an error or cancel fails with its message shown in the assertion.
        AppTestSupport.waitFor(() -> outcome.result != null, 5000);
        assertEquals("success", outcome.result);
        // Copies the static list so later printing cannot change what the test inspects.
        return new ArrayList<>(PrinterManager.printed);
    }

    /** asserts one printed line holds the given parts in this order */
    static void assertLine(List<String> lines, String... parts) {
        // Passes if any single line holds the parts in order. Each search starts after the
        // previous match, and -1 sticks once a part is missing. For the line "2 28.00 56.00" with
        // parts 2, 28.00, 56.00: at goes from 0 to 1; 28.00 is found at 2, so at becomes 7; 56.00
        // is found at 8, giving 13, and the line matches.
        for (String line : lines) {
            int at = 0;
            for (String part : parts) {
                at = at < 0 ? -1 : line.indexOf(part, at);
                if (at >= 0) {
                    at += part.length();
                }
            }
            if (at >= 0) {
                return;
            }
        }
        // Reached only when no line matched, including when lines is empty; the message lists
        // every printed line.
        throw new AssertionError("no line with " + String.join(" ", parts) + " in " + lines);
    }

    @Test
    public void payBillPrintsDishesPaymentsAndTotals() {
        Element root = reply("<Response Result=\"1\"><Msg>ok</Msg><TopInfo Content=\"台号:A01\"/><ItemList>"
                + "<Item ItemName=\"宫保鸡丁\" CQty=\"2\" Price=\"28.00\" Total=\"56.00\"/>"
                + "<Item ItemName=\"米饭\" CQty=\"3\" Price=\"2.00\" Total=\"6.00\"/></ItemList>"
                + "<DisInfo Content=\"会员折扣6.00\"/><Pay Name=\"现金\" Money=\"60.00\"/>"
                + "<BottomInfo AllMoney=\"62.00\" Discont=\"6.00\" AR=\"56.00\" AA=\"60.00\" GiveChange=\"4.00\""
                + " Phone=\"010-5550100\"/></Response>");
        dispatcher.printPayBill(XmlPrintParser.parsePayBill(root, 1), outcome);
        List<String> lines = printed();
        assertLine(lines, "台号:A01");
        assertLine(lines, "宫保鸡丁");
        // Quantity, price and total must sit on one row in this order, not merely appear somewhere
        // in the output.
        assertLine(lines, "2", "28.00", "56.00");
        assertLine(lines, "米饭");
        assertLine(lines, "3", "2.00", "6.00");
        assertLine(lines, "会员折扣6.00");
        assertLine(lines, "现金", "60.00");
        // The reply has no labels, so these labelled totals show that the printed layout adds the
        // labels to the BottomInfo amounts.
        assertLine(lines, "合计", "62.00");
        assertLine(lines, "应收", "56.00");
        assertLine(lines, "找零", "4.00");
        assertLine(lines, "010-5550100");
    }

    @Test
    public void minPayBillPrintsTheOrderWithDishesAndRemarks() {
        MinPayBillPrintBean bean = XmlPrintParser.parseMinPayBill(reply(MIN_PAY), "现金");
        dispatcher.printMinPayBill(bean, outcome);
        List<String> lines = printed();
        assertLine(lines, "A12");
        // Employee code and name are joined with a hyphen, and serving way and cooking method are
        // joined with no separator, as the expected lines show.
        assertLine(lines, "001-张三");
        assertLine(lines, "少盐");
        assertLine(lines, "宫保鸡丁", "2");
        assertLine(lines, "打包微辣");
        assertLine(lines, "米饭", "3");
    }

    @Test
    public void minPayBillDetailPrintsDishesPaymentsAndTotals() {
        MinPayBillPrintBean bean = XmlPrintParser.parseMinPayBill(reply(MIN_PAY), "现金");
        bean.setPrintTime("1");
        dispatcher.printMinPayBillDetail(bean, outcome);
        List<String> lines = printed();
        assertLine(lines, "B0001");
        assertLine(lines, "T0009");
        assertLine(lines, "宫保鸡丁");
        assertLine(lines, "2", "28.00", "56.00");
        assertLine(lines, "3", "2.00", "6.00");
        assertLine(lines, "会员折扣6.00");
        assertLine(lines, "现金", "60.00");
        assertLine(lines, "合计", "62.00");
        // Unlike the short bill, the detail print shows the TakeMoney amount with its own label.
        assertLine(lines, "实收", "60.00");
        assertLine(lines, "找零", "4.00");
    }

    @Test
    public void crmInfoPrintsTheCardAndItsMoney() {
        // The reply keeps the tag spellings BusiTickert and LeftMonry, the names the parser is
        // fed.
        CrmInfoPrintBean bean = XmlPrintParser.parseCrmInfo(reply("<Response Result=\"1\"><Msg>ok</Msg>"
                + "<CardNO>800123</CardNO><BusiMoney>50.00</BusiMoney><GiftMoney>6.00</GiftMoney>"
                + "<BusiTickert>10.00</BusiTickert><BusiIntegral>0</BusiIntegral><AddIntegral>56</AddIntegral>"
                + "<LeftMonry>144.00</LeftMonry><LeftIntegral>356</LeftIntegral></Response>"));
        // Card holder and card name are not in the reply; the CRM screen sets them on the bean
        // before printing.
        bean.setVipName("李四");
        bean.setCardName("金卡");
        dispatcher.printCrmInfo(bean, outcome);
        List<String> lines = printed();
        assertLine(lines, "800123");
        assertLine(lines, "金卡");
        assertLine(lines, "李四");
        assertLine(lines, "56.00");
        assertLine(lines, "10.00");
        assertLine(lines, "144.00");
        assertLine(lines, "356");
    }

    @Test
    public void orderListPrintsTableDishesQuantitiesAndRemarks() {
        Element root = reply("<Response Result=\"1\"><Msg>ok</Msg><TopInfo Content=\"加单\"/>"
                + "<TopInfo Content=\"服务员:张三\"/><ItemList>"
                + "<Item ItemName=\"宫保鸡丁\" CQty=\"2\" ServWayID=\"打包\" MakeMethText=\"微辣\"/>"
                + "<Item ItemName=\"米饭\" CQty=\"3\" ServWayID=\"\" MakeMethText=\"\"/></ItemList>"
                + "<BottomInfo Content=\"共5份\"/></Response>");
        // parseOrderList takes the order kind and the table code as arguments, which is why A01 is
        // printed although the reply never contains it.
        dispatcher.printOrderList(XmlPrintParser.parseOrderList(root, "加单", "A01"), outcome);
        List<String> lines = printed();
        assertLine(lines, "A01");
        assertLine(lines, "服务员:张三");
        assertLine(lines, "宫保鸡丁", "2");
        assertLine(lines, "打包微辣");
        assertLine(lines, "米饭", "3");
        assertLine(lines, "共5份");
    }

    @Test
    public void auditPrintsEachPayWayWithItsAmount() {
        // Each SettlePayWay element should print as one row of name and amount.
        Element root = reply("<Response Result=\"1\"><Msg>ok</Msg><TopInfo Content=\"结班稽核单\"/>"
                + "<TopInfo Content=\"服务员:张三\"/><SettlePayWay PayWayName=\"现金\" PayMoney=\"300.00\"/>"
                + "<SettlePayWay PayWayName=\"会员卡\" PayMoney=\"120.50\"/><BottomInfo Content=\"合计:420.50\"/>"
                + "</Response>");
        dispatcher.printAudit(XmlPrintParser.parseAudit(root), outcome);
        List<String> lines = printed();
        assertLine(lines, "服务员:张三");
        assertLine(lines, "现金", "300.00");
        assertLine(lines, "会员卡", "120.50");
        assertLine(lines, "合计:420.50");
    }

    @Test
    public void guestBillPrintsDishesQuantitiesAndAmounts() {
        Element root = reply("<Response Result=\"1\"><Msg>ok</Msg><TopInfo Content=\"台号:A01\"/><ItemList>"
                + "<Item PkFlgName=\"\" ItemName=\"宫保鸡丁\" CQty=\"2\" Price=\"28.00\" SubTotal=\"56.00\" Discont=\"\"/>"
                + "<Item PkFlgName=\"套\" ItemName=\"午餐\" CQty=\"1\" Price=\"30.00\" SubTotal=\"30.00\" Discont=\"折\"/>"
                + "</ItemList><BottomInfo Content=\"合计:86.00\"/></Response>");
        dispatcher.printGuestBill(XmlPrintParser.parseGuestBill(root), outcome);
        List<String> lines = printed();
        assertLine(lines, "台号:A01");
        assertLine(lines, "宫保鸡丁");
        assertLine(lines, "2", "28.00", "56.00");
        // The package flag is printed directly in front of the dish name, and the discount mark
        // follows the amounts on the same row.
        assertLine(lines, "套午餐");
        assertLine(lines, "1", "30.00", "30.00", "折");
        assertLine(lines, "合计:86.00");
    }

    @Test
    public void preBillPrintsDishesQuantitiesAmountsAndMemberPrices() {
        Element root = reply("<Response Result=\"1\"><Msg>ok</Msg><TopInfo Content=\"预结单\"/>"
                + "<TopInfo Content=\"台号:A01\"/><ItemList><Item PkgFlg=\"\" ItemName=\"宫保鸡丁\" LastQty=\"2\""
                + " Price=\"28.00\" DiscountPrice=\"25.00\" Total=\"56.00\" DiscFlg=\"\"/></ItemList>"
                + "<BottomInfo Content=\"应付:56.00\"/></Response>");
        dispatcher.printPreBill(XmlPrintParser.parsePreBill(root), outcome);
        List<String> lines = printed();
        assertLine(lines, "台号:A01");
        assertLine(lines, "宫保鸡丁");
        // The member price from DiscountPrice comes after the total on the same row.
        assertLine(lines, "2", "28.00", "56.00", "25.00");
        assertLine(lines, "应付:56.00");
    }

    @Test
    public void pagePrintsTheWebPagesLines() {
        // as VipActivity's JsPrintBridge.printPage hands it over
        Page page = new Gson().fromJson("{\"title\":\"营业报表\",\"printCount\":1,\"details\":[{\"detailTitle\":"
                + "\"销售\",\"items\":[{\"item\":\"宫保鸡丁^ x2 56.00\"},{\"item\":\"合计 62.00\"}]}]}", Page.class);
        dispatcher.printPage(page, outcome);
        List<String> lines = printed();
        assertLine(lines, "营业报表");
        assertLine(lines, "销售");
        // The expected line has no caret, so the caret in the item text does not appear between
        // the dish name and the rest of the line.
        assertLine(lines, "宫保鸡丁 x2 56.00");
        assertLine(lines, "合计 62.00");
    }

    @Test
    public void saleSlipPrintsTheNewCard() {
        // as Mob_CRM_Sale fills it
        SalePrintBean bean = new SalePrintBean();
        // Owner and mobile are already masked when the sale screen fills the bean, and the test
        // expects them on the slip as they are.
        bean.setOperator("S01");
        bean.setOwner("李*");
        bean.setMobile("138****0000");
        bean.setDate("2024-05-01 12:00:00");
        bean.setCardNo("800123");
        dispatcher.printSale(bean, outcome);
        List<String> lines = printed();
        assertLine(lines, "S01");
        assertLine(lines, "800123");
        assertLine(lines, "李*");
        assertLine(lines, "138****0000");
    }

    @Test
    public void chargeSlipPrintsTheAmounts() {
        // as ChargeFragment fills it
        ChargePrintBean bean = new ChargePrintBean();
        bean.setCardNo("800123");
        bean.setCustomName("李*");
        bean.setOperator("S01");
        bean.setChargeType("现金");
        bean.setChargeMoney("100.00");
        bean.setSerialNo("SN77");
        bean.setDate("2024-05-01 12:00:00");
        bean.setLeftMoney("244.00");
        bean.setGiftMoney("20.0");
        dispatcher.printCharge(bean, outcome);
        List<String> lines = printed();
        assertLine(lines, "800123");
        assertLine(lines, "SN77");
        assertLine(lines, "100.00");
        assertLine(lines, "现金");
        assertLine(lines, "20.0");
        assertLine(lines, "244.00");
    }

    @Test
    public void anUnsupportedTypePrintsNothingAndReportsThroughOnCancel() {
        // Type 10 has no driver: isSupported is false, and a print call ends in onCancel with
        // nothing sent to the built-in printer.
        PrintDispatcher unsupported = dispatcherFor(10);
        assertEquals(false, unsupported.isSupported());
        unsupported.printGuestBill(XmlPrintParser.parseGuestBill(reply("<Response Result=\"1\"><ItemList>"
                + "<Item ItemName=\"米饭\" CQty=\"1\" Price=\"2.00\" SubTotal=\"2.00\"/></ItemList></Response>")), outcome);
        AppTestSupport.waitFor(() -> outcome.result != null, 5000);
        assertEquals("cancel", outcome.result);
        assertTrue(PrinterManager.printed.isEmpty());
    }

    /**
     * A one-dish guest bill that every printer type in everyOtherPrinterTypeReachesItsDevice
     * prints.
     */
    static final String GUEST_BILL = "<Response Result=\"1\"><ItemList><Item PkFlgName=\"\" ItemName=\"宫保鸡丁\" CQty=\"2\""
            + " Price=\"28.00\" SubTotal=\"56.00\" Discont=\"\"/></ItemList></Response>";

    /** prints the guest bill on the given printer type and waits for the callback */
    PrintDispatcher printGuestBillOn(int equipment, boolean waitForResult) {
        // Clears the previous type's result; otherwise the wait below would pass on it.
        outcome.result = null;
        PrintDispatcher d = dispatcherFor(equipment);
        shadowOf(Looper.getMainLooper()).idle(); // bound services connect
        d.printGuestBill(XmlPrintParser.parseGuestBill(reply(GUEST_BILL)), outcome);
        // Drivers that hand the job to another activity only call back after handleActivityResult,
        // so startedPrintIntent passes false and answers that activity itself.
        if (waitForResult) {
            AppTestSupport.waitFor(() -> outcome.result != null, 5000);
            assertEquals("type " + equipment, "success", outcome.result);
        }
        return d;
    }

    void assertReaches(int equipment, List<String> device) {
        // The device list is cleared first because types 11 and 12 both write to
        // MasterControllerService.printed.
        device.clear();
        printGuestBillOn(equipment, true);
        // Each search works on a copy, so the list cannot change while it is read.
        assertLine(new ArrayList<>(device), "宫保鸡丁");
        assertLine(new ArrayList<>(device), "2", "28.00", "56.00");
    }

    /** the print Intent the driver started, after the other app answered it */
    Intent startedPrintIntent(int equipment, int answer) {
        PrintDispatcher d = printGuestBillOn(equipment, false);
        // Waits until the driver has started an activity for a result; the next line takes that
        // Intent off the queue.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer is passed with request code 32767, and handleActivityResult must claim it by
        // returning true; only after that does the callback report success.
        assertTrue(d.handleActivityResult(32767, answer, null));
        AppTestSupport.waitFor(() -> outcome.result != null, 5000);
        assertEquals("success", outcome.result);
        return intent;
    }

    @Test
    public void everyOtherPrinterTypeReachesItsDevice() {
        // Bindings and the system service are registered before any dispatcher of these types
        // exists, because each dispatcher is initialized, and the looper idled so services
        // connect, inside printGuestBillOn.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("lkl_cloudpos_mid_service").setPackage("com.lklcloudpos.midservice"),
                new ComponentName("com.lklcloudpos.midservice", "MidService"), new AidlDeviceService.Stub());
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                new ComponentName("woyou.aidlservice.jiuiv5", "IWoyouService"), new IWoyouService.Stub());
        app.setSystemService("iboxpay_print", new com.iboxpay.print.PrintManager());
        ShadowBuild.setProduct("full_z501");

        assertReaches(1, AidlPrinter.printed);
        assertReaches(2, cn.weipass.a.a.g.printed);
        assertReaches(4, com.iboxpay.print.PrintManager.printed);
        assertReaches(5, IWoyouService.printed);
        assertReaches(7, com.ums.upos.sdk.printer.PrinterManager.printed);
        assertReaches(8, Printer.printed);
        // Types 11 and 12 both print through the same service list.
        assertReaches(11, MasterControllerService.printed);
        assertReaches(12, MasterControllerService.printed);

        // Type 3 sends the job as an Intent whose print_all_data extra holds Bundles; joining each
        // Bundle's bytes rebuilds the text, decoded with the platform default charset.
        Intent yunnex = startedPrintIntent(3, Activity.RESULT_OK);
        assertEquals("yunnex.intent.action.print", yunnex.getAction());
        StringBuilder text = new StringBuilder();
        for (Bundle cell : yunnex.<Bundle>getParcelableArrayListExtra("print_all_data")) {
            text.append(new String(cell.getByteArray("print_byte_data")));
        }
        assertLine(Collections.singletonList(text.toString()), "宫保鸡丁", "2", "28.00", "56.00");

        // Type 6 is answered with -1, the same value as Activity.RESULT_OK, and its job travels as
        // one string in the lines extra.
        Intent meituan = startedPrintIntent(6, -1);
        assertEquals("com.sankuai.poscashier", meituan.getComponent().getPackageName());
        assertLine(Collections.singletonList(meituan.getStringExtra("lines")), "宫保鸡丁", "2", "28.00", "56.00");
    }

    @Test
    public void aCommandPrinterWithoutItsServiceReportsTheFailureOnTheMainThread() {
        // With the service unavailable, type 11 cannot print and must report through onError
        // instead of success.
        MasterControllerService.available = false;
        printGuestBillOn(11, false);
        AppTestSupport.waitFor(() -> outcome.result != null, 5000);
        assertTrue(outcome.result, outcome.result.startsWith("error "));
        // callers show a dialog from onError, and the printing dialog closes
        assertTrue(outcome.onMainThread);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
