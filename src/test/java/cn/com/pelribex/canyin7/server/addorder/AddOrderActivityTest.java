/*
 * Tests ordering on an already open table through AddOrderActivity and the screens it leads to, on
 * a tall 480 by 1600 dp screen. setUp sets the server values read at login and clears the printer
 * log, then logs in. It also opens a bill on table 101 through ServiceClient and waits for the
 * reply before naming that table in the session. The helpers find rows by the text they show
 * anywhere in a view tree, tap a button in that row and follow the next started activity. Results
 * from child screens are delivered by hand with receiveResult. Each test checks the cart totals on
 * screen, the server's bills and billlines through pos.sql and, where printing is involved,
 * PrinterManager.printed.
 */
package cn.com.pelribex.canyin7.server.addorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.device.PrinterManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.Result;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.OrderListActivity;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.table.PosFixture;

/** Ordering on an open table: the menu, sizes, make methods, the cart, submit and the order slip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class AddOrderActivityTest {
    private PosFixture pos;
    /**
     * The fixture's own session, kept in a field so the tests can read it without going through
     * pos.
     */
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture();
        session = pos.session;
        // told at login: server level 4 (sold-out and limit refresh), archive 1.1.50 (1.1.45 takes no set meals),
        // limits hold
        pos.server.set("VersionToIPOS", "4");
        pos.server.set("Versions", "1.1.50.0");
        pos.server.set("IsLimitCountLessThanZero", "1");
        session.setEquipment(9);
        // printed is cleared before login so each test's slip checks see only what that test
        // printed.
        PrinterManager.printed.clear();
        pos.logIn();
        // table 101 opened as OpenTableActivity does, then chosen as the table map does
        final Element[] opened = new Element[1];
        new ServiceClient(new AddBillRequest("101", 2, "001", "", "", "", false), session, new Handler())
                .doRequest(pos.login, new ServiceClient.ResponseListener() {
                    public void onSuccess(Element e) {
                        opened[0] = e;
                    }

                    // Any error, retryable or not, fails setup with the server's text when there
                    // is one.
                    public void onError(boolean retry, Element e, IOException x) {
                        throw new AssertionError("AddBill failed " + (e == null ? "" : e.getTextContent()), x);
                    }
                });
        AppTestSupport.waitFor(() -> opened[0] != null, 10000);
        // The table is chosen in the session only after the bill exists on the server.
        session.setTableCode("101");
        session.setTableName("<101-大厅1号>");
        session.setTableNames("101-大厅1号");
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** every view under root with that id */
    static List<View> all(View root, int id, List<View> out) {
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        }
        return out;
    }

    /** the TextView with that id showing that text (once the screen has laid it out) */
    static TextView shown(View root, int id, String text) {
        final List<String> seen = new ArrayList<String>();
        final TextView[] found = new TextView[1];
        try {
            AppTestSupport.waitFor(() -> {
                seen.clear();
                found[0] = null;
                for (View v : all(root, id, new ArrayList<View>())) {
                    if (found[0] == null && ((TextView) v).getText().toString().equals(text)) found[0] = (TextView) v;
                    seen.add(((TextView) v).getText().toString());
                }
                return found[0] != null;
            }, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + seen);
        }
        return found[0];
    }

    /** the view with that id in the row showing that text */
    static View in(View root, int textId, String text, int id) {
        // Climbs from the matching text view to the nearest ancestor, itself included, that
        // contains a view with id, so the button comes from the same row.
        View v = shown(root, textId, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** clicks the button of the row showing that text */
    static void tap(View root, int textId, String text, int buttonId) {
        // Idles the main looper after the click so the screen's posted updates land before the
        // caller asserts.
        in(root, textId, text, buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Waits until the latest dialog exists and is showing, with a limit of 10000.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                10000);
        return ShadowDialog.getLatestDialog();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return AppTestSupport.start(i, cls);
    }

    /** RepeatCallGuard drops a tap within a second of the last one on the same screen */
    static void later() throws InterruptedException {
        Thread.sleep(1000);
    }

    /**
     * Starts the menu with iType 1 and waits until the latest dialog is no longer showing. This
     * relies on the screen having shown a dialog while loading, as the call would fail on a null
     * otherwise.
     */
    AddOrderActivity addOrder() {
        AddOrderActivity a = AppTestSupport.start(new Intent().putExtra("iType", 1), AddOrderActivity.class);
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the reply is handed on 200 ms later
        return a;
    }

    @Test
    public void twoDishesOneSizedWithAMakeMethodReachTheBillAndTheSlip() throws Exception {
        AddOrderActivity menu = addOrder();
        View root = menu.getWindow().getDecorView();
        // Worked totals: 宫保鸡丁 38 + 扬州炒饭 大份 26 = 64. One more 宫保鸡丁 from the cart gives 102, and the
        // 加蛋 method fee of 3 brings the order list to 105.
        tap(root, R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        assertEquals("1", text(menu, R.id.add_order_point));
        tap(root, R.id.tv_name, "扬州炒饭", R.id.btn_size);
        Dialog sizes = dialog();
        // In the size dialog the size's own button carries the name, so the text view and the
        // button to tap are the same view.
        tap(sizes.getWindow().getDecorView(), R.id.item_btn_name, "大份", R.id.item_btn_name);
        sizes.findViewById(R.id.unit_done).performClick();
        assertEquals("2", text(menu, R.id.add_order_point));
        assertEquals("￥64.00", text(menu, R.id.add_order_price));
        menu.findViewById(R.id.add_order_shopcart_event).performClick();
        tap(menu.findViewById(R.id.shopcart_list), R.id.tvName, "宫保鸡丁", R.id.btnPlus);
        assertEquals("3", text(menu, R.id.add_order_point));
        assertEquals("￥102.00", text(menu, R.id.add_order_price));

        menu.findViewById(R.id.add_order_submit).performClick();
        OrderListActivity list = next(menu, OrderListActivity.class);
        View rows = list.findViewById(R.id.orderlist_listview);
        shown(rows, R.id.tvName, "扬州炒饭_大份").performClick();
        request(list, rows, "扬州炒饭_大份", "加蛋 （费用￥3.0）");
        assertEquals("￥105.00", text(list, R.id.orderlist_total));
        list.findViewById(R.id.orderlist_mark).performClick();
        // Peeked before next() takes the Intent, so the mark screen's result can be matched to
        // this request.
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        FullMarkActivity mark = next(list, FullMarkActivity.class);
        tap(mark.getWindow().getDecorView(), R.id.fullmark_item_name, "不要香菜", R.id.fullmark_item_name);
        ((EditText) mark.findViewById(R.id.fullmark_edit)).setText("少盐");
        mark.findViewById(R.id.titlebar_btn_commit).performClick();
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(mark).getResultIntent());
        // The chosen tag and the typed text are joined with a comma.
        assertEquals("不要香菜,少盐", text(list, R.id.orderlist_mark_text));

        list.findViewById(R.id.orderlist_submit).performClick();
        // Submitting shows the success prompt; confirming it prints the slip, which is awaited as
        // a second message.
        AppTestSupport.waitForMessage(list.getString(R.string.addorder_success_print_bill));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitForMessage(list.getString(R.string.print_success));
        assertEquals("105.0", pos.sql("SELECT LastTotal FROM bills WHERE PointCode = '101' AND State = 1"));
        // 宫保鸡丁 goes in as one line of quantity 2 with an empty make method, hence the space before
        // the separator. The size name follows the dish name with no space.
        assertEquals("宫保鸡丁 2.0 38.0 |扬州炒饭大份 1.0 26.0 加蛋", pos.sql("SELECT group_concat(ItemName ||"
                + " SizeName || ' ' || Qty || ' ' || Price || ' ' || MakeMethText, '|') FROM billlines"));
        // The slip must show the size in brackets after the dish, the make method and the remark
        // line.
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.toString().contains("扬州炒饭(大份)"));
        assertTrue(PrinterManager.printed.toString().contains("加蛋"));
        assertTrue(PrinterManager.printed.toString().contains("备注：不要香菜,少盐"));
    }

    @Test
    public void aSetMealTakesItsItemsWithinTheGroupLimitAndRefusesOneMore() throws Exception {
        AddOrderActivity menu = addOrder();
        tap(menu.getWindow().getDecorView(), R.id.tv_name, "商务套餐", R.id.btn_add_first);
        Intent asked = shadowOf(menu).peekNextStartedActivityForResult().intent;
        // Tapping the set meal opens its own screen for a result instead of adding to the cart
        // directly.
        AddOrderSetmeal setmeal = next(menu, AddOrderSetmeal.class);
        View groups = setmeal.findViewById(R.id.ll_list);
        assertEquals("可选1-2份", text(setmeal, R.id.tv_remark));
        tap(groups, R.id.name, "水煮鱼", R.id.btn_add_first);
        assertEquals("￥68.00", text(setmeal, R.id.tv_allprice));
        // The wait keeps the next tap on this screen from being dropped as a repeat.
        later();
        tap(groups, R.id.name, "鱼香肉丝", R.id.btn_add_first);
        AppTestSupport.waitForMessage("该分组最多点2份");
        ShadowDialog.getLatestDialog().dismiss();
        later();
        setmeal.findViewById(R.id.tv_complete).performClick();
        assertTrue(setmeal.isFinishing());
        // No data is needed in the result; the menu reloads the set meal itself, and its price
        // then shows in the cart.
        shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("￥68.00", text(menu, R.id.add_order_price));

        menu.findViewById(R.id.add_order_submit).performClick();
        OrderListActivity list = next(menu, OrderListActivity.class);
        list.findViewById(R.id.orderlist_submit).performClick();
        AppTestSupport.waitForMessage(list.getString(R.string.addorder_success_print_bill));
        assertEquals("68.0", pos.sql("SELECT LastTotal FROM bills WHERE PointCode = '101' AND State = 1"));
        // The bill ends with the meal and two member lines, so the refused 鱼香肉丝 never reaches the
        // server.
        assertEquals("商务套餐 1|宫保鸡丁 2|水煮鱼 2", pos.sql("SELECT group_concat(ItemName || ' ' || SMItemFlg, '|')"
                + " FROM billlines"));
    }

    /** picks a make method of the 加工 class for the line of that dish on its request screen */
    private void request(OrderListActivity list, View rows, String dish, String method) {
        // Taps the line's request icon, follows the for-result Intent to RequestActivity and opens
        // the 加工 class. It picks the method by its full label, fee included, and commits. It then
        // returns RESULT_OK with no data to the order list.
        tap(rows, R.id.tvName, dish, R.id.imgRequest);
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        RequestActivity methods = next(list, RequestActivity.class);
        View m = methods.getWindow().getDecorView();
        tap(m, R.id.tv_method_class_name, "加工", R.id.layout_method_class_group);
        tap(m, R.id.tv_method_name, method, R.id.layout_method_group);
        methods.findViewById(R.id.titlebar_btn_commit).performClick();
        assertTrue(methods.isFinishing());
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, null);
    }

    /** adds a dish from the menu and opens the order list */
    OrderListActivity orderOf(String dish) throws Exception {
        // The dish is added with a single tap, so the order list holds one line of quantity 1.
        AddOrderActivity menu = addOrder();
        tap(menu.getWindow().getDecorView(), R.id.tv_name, dish, R.id.btn_add_first);
        menu.findViewById(R.id.add_order_submit).performClick();
        return next(menu, OrderListActivity.class);
    }

    @Test
    public void aLineWhoseMakeMethodHasAnApostropheSplitsInTwo() throws Exception {
        // The doubled quote in the SQL literal stores Chef's, with a single apostrophe, as the
        // name of make method 04.
        session.getDataDb(pos.login).getWritableDatabase().execSQL("UPDATE TCB_MO SET cName = 'Chef''s' WHERE cCode = '04'");
        OrderListActivity list = orderOf("宫保鸡丁");
        View rows = list.findViewById(R.id.orderlist_listview);
        // The quantity is raised to 2 first, so that splitting off 1 leaves a line on each side.
        tap(rows, R.id.tvName, "宫保鸡丁", R.id.btnPlus);
        shown(rows, R.id.tvName, "宫保鸡丁").performClick();
        request(list, rows, "宫保鸡丁", "Chef's （费用￥3.0）");
        tap(rows, R.id.tvName, "宫保鸡丁", R.id.btnSplit);
        Dialog split = dialog();
        ((EditText) split.findViewById(R.id.input_content)).setText("1");
        split.findViewById(R.id.input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The split must leave two lines in the list, each with its own name view.
        assertEquals(2, all(rows, R.id.tvName, new ArrayList<View>()).size());
    }

    @Test
    public void aPresentOrderGoesWithItsAuthCodeAndPrintsInLakalaPrintMode() throws Exception {
        session.setShowPresent(true);
        // Both settings are in place before the order screen opens.
        session.getPreferences().edit().putBoolean("LklPrintMode", true).commit();
        OrderListActivity list = orderOf("宫保鸡丁");
        // The first code, 1234, is refused with an error and no line reaches the server. The
        // dialog is dismissed and the order resubmitted with 8888, which goes through. The wait
        // before each submit keeps the tap from being dropped as a repeat.
        for (String code : new String[]{"1234", "8888"}) {
            later();
            list.findViewById(R.id.orderlist_submit).performClick();
            Dialog present = dialog();
            present.findViewById(R.id.present_check_layout).performClick();
            ((EditText) present.findViewById(R.id.present_code)).setText(code);
            present.findViewById(R.id.dlg_action_ok).performClick();
            if (code.equals("1234")) {
                AppTestSupport.waitForMessage("授权码错误");
                assertEquals("0", pos.sql("SELECT count(*) FROM billlines"));
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        AppTestSupport.waitForMessage(list.getString(R.string.addorder_success_print_bill));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitForMessage(list.getString(R.string.print_success));
        // The slip marks the presented line. The server keeps its 38.0 original total but a
        // LastTotal of 0.0.
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.toString().contains("宫保鸡丁(赠)  1"));
        assertEquals("宫保鸡丁 1 38.0 0.0", pos.sql("SELECT ItemName || ' ' || Present || ' ' || OriTotal || ' ' ||"
                + " LastTotal FROM billlines JOIN bills USING (BSID)"));
    }

    @Test
    public void searchFindsADishByItsKeywordAndAddsIt() throws Exception {
        // Set before the screen starts, so the search takes ordinary typed text.
        session.setNumKeyBoard(false);
        AddOrderActivity menu = addOrder();
        menu.findViewById(R.id.actionbar_search_fake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.actionbar_search_input)).setText("szy");
        View results = menu.findViewById(R.id.lv_search);
        tap(results, R.id.tv_name, "水煮鱼", R.id.btn_add_first);
        // The keyword szy must match exactly one dish in the results.
        assertEquals(1, all(results, R.id.tv_name, new ArrayList<View>()).size());
        assertEquals("1", text(menu, R.id.add_order_point));
        assertEquals("￥68.00", text(menu, R.id.add_order_price));
    }

    @Test
    public void soldOutAndLimitedDishesFromOrderParamsAreHeldBack() throws Exception {
        // Dish 1002 is marked sold out and 1003 limited to 1. The menu must show 沽 and 限 1
        // markers, refuse any add of the sold-out dish and refuse a second portion of the limited
        // one. That leaves one portion at 32.00 in the cart.
        pos.server.setItemLimit("1002", true, null);
        pos.server.setItemLimit("1003", false, 1.0);
        AddOrderActivity menu = addOrder();
        View root = menu.getWindow().getDecorView();
        assertEquals("沽", ((TextView) in(root, R.id.tv_name, "水煮鱼", R.id.btn_marker_num)).getText().toString());
        assertEquals("限 1", ((TextView) in(root, R.id.tv_name, "鱼香肉丝", R.id.btn_marker_num)).getText().toString());
        tap(root, R.id.tv_name, "水煮鱼", R.id.btn_add_first);
        AppTestSupport.waitForMessage("该菜品已经沽清，不能进行加单！");
        ShadowDialog.getLatestDialog().dismiss();
        tap(root, R.id.tv_name, "鱼香肉丝", R.id.btn_add_first);
        tap(root, R.id.tv_name, "鱼香肉丝", R.id.btn_plus);
        AppTestSupport.waitForMessage("品项超过限制数量，不能点选");
        assertEquals("1", text(menu, R.id.add_order_point));
        assertEquals("￥32.00", text(menu, R.id.add_order_price));
    }

    @Test
    public void anEmptyCartIsNotSubmitted() throws Exception {
        AddOrderActivity menu = addOrder();
        menu.findViewById(R.id.add_order_submit).performClick();
        OrderListActivity list = next(menu, OrderListActivity.class);
        // With nothing in the cart, submitting must show no dialog and send no batch to the
        // server.
        list.findViewById(R.id.orderlist_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", pos.sql("SELECT count(*) FROM batches"));
    }

    @Test
    public void aScannedBarcodeAddsItsDish() throws Exception {
        AddOrderActivity menu = addOrder();
        // The barcode is set in the local item table after the menu has loaded, so the scan lookup
        // sees it.
        session.getDataDb(menu).getWritableDatabase().execSQL("UPDATE TCB_Item SET barcode = '6900000000016'"
                + " WHERE cItemID = '1006'");
        // a phone on silent: no beep to load
        ((AudioManager) menu.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        menu.findViewById(R.id.barcode).performClick();
        Intent asked = shadowOf(menu).peekNextStartedActivityForResult().intent;
        ScanAddOrderActivity scan = next(menu, ScanAddOrderActivity.class);
        // The scan result is handed straight to the scan screen. An unknown code shows a not-found
        // toast, and the known one adds dish 1006 at 2.00.
        scan.onScanResult(new Result("6900000000099", null, null, null), null);
        assertEquals("未查找到该品项", ShadowToast.getTextOfLatestToast());
        scan.onScanResult(new Result("6900000000016", null, null, null), null);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The scan screen's own result code is passed back, with no data, so the menu refreshes
        // its cart.
        shadowOf(menu).receiveResult(asked, shadowOf(scan).getResultCode(), null);
        assertEquals("1", text(menu, R.id.add_order_point));
        assertEquals("￥2.00", text(menu, R.id.add_order_price));
    }
}
