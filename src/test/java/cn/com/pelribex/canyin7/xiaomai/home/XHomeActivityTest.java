/*
 * Robolectric tests that drive the quick-service home screen (XHomeActivity) through a PosFixture,
 * which holds the server settings, the session flags and the bills database. Each test logs in,
 * starts the screen from the login's intent and waits for the refresh dialog to close. It then
 * finds views by the text they show and taps them, idling the main looper after each tap so that
 * posted work runs before the next step. Screens that the home screen starts for a result are run
 * by hand with pos.start, and their results are passed back with receiveResult. The checks read
 * the fixture's SQL tables, the app's cart table, toasts and PrinterManager.printed.
 */
package cn.com.pelribex.canyin7.xiaomai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ui.Item;
import com.ui.view.KeyboardLayoutImpl;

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

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.Mob_CRM_Home;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.pay.PayCashActivity;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.settledorders.SettledOrdersActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;

/** Quick-service mode: the home screen's menu, the sign plate, the order on the quick-service table, settlement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class XHomeActivityTest {
    /**
     * Built fresh in setUp and stopped in tearDown. A test changes pos.session before calling
     * home(), so the new values are in place when the screen starts.
     */
    private PosFixture pos;
    /**
     * Set only by home(); text() and signPlate() read it, so every test must call home() first.
     */
    private XHomeActivity home;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture();
        // the server runs quick service on its own table (104) and is at level 5 (refresh, settled bills in the menu)
        pos.server.set("RunMode", "1");
        pos.server.set("VersionToIPOS", "5");
        pos.server.set("Versions", "1.1.50.0");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        pos.stop();
    }

    private XHomeActivity home() {
        // With RunMode 1 the login must route to XHomeActivity; the assertion fails here before
        // anything is started from a wrong intent.
        assertEquals(XHomeActivity.class.getName(), pos.logIn().home.getComponent().getClassName());
        home = pos.start(pos.home, XHomeActivity.class);
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // the refresh is in
        // Advances the main looper by 300 ms so that delayed UI work after the refresh lands
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Drains every queued start-for-result, so later getNextStartedActivityForResult calls see
        // only starts the test itself caused.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the login's start of this screen
        }
        return home;
    }

    /** every view under root with that id */
    static List<View> all(View root, int id, List<View> out) {
        // Only shown views count, so hidden copies with the same id are skipped. The walk is
        // depth-first in child order, and the caller's list collects the results.
        if (root.getId() == id && root.isShown()) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        }
        return out;
    }

    /** taps the view with that id in the row whose textId view shows that text, once it shows */
    static void tap(View root, int textId, String text, int id) {
        // A one-slot array lets the lambda record the match. A later match overwrites an earlier
        // one, so with duplicate texts the last one in tree order wins.
        View[] row = new View[1];
        // Re-scans the whole tree on each poll, for up to 5 s, because lists may fill after the
        // screen starts.
        AppTestSupport.waitFor(() -> {
            for (View v : all(root, textId, new ArrayList<View>())) {
                if (((TextView) v).getText().toString().equals(text)) row[0] = v;
            }
            return row[0] != null;
        }, 5000);
        View v = row[0];
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** submits the cart and returns the sign plate dialog's view */
    private View signPlate() {
        // Submitting a non-empty cart opens the sign plate dialog. The idle lets the fragment
        // transaction commit before the fragment is looked up by its tag.
        home.findViewById(R.id.add_order_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("SignPlateDialogFragment");
        return d.getDialog().getWindow().getDecorView();
    }

    @Test
    public void anOrderWithASignPlateGoesToTheQuickServiceTableAndOnToSettlement() throws Exception {
        pos.session.setSupportVip(true);
        pos.session.setEquipment(9);
        home();
        View root = home.getWindow().getDecorView();
        // Tapping the same dish twice gives two separate lines of 宫保鸡丁 1.0, as the billlines check
        // further down shows.
        tap(root, R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        tap(root, R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        tap(root, R.id.tv_name, "扬州炒饭", R.id.btn_size);
        // btn_size opened the size picker, so the latest dialog is that picker.
        Dialog sizes = ShadowDialog.getLatestDialog();
        tap(sizes.getWindow().getDecorView(), R.id.item_btn_name, "大份", R.id.item_btn_name);
        sizes.findViewById(R.id.unit_done).performClick();
        home.findViewById(R.id.add_order_shopcart_event).performClick();
        // In the cart list the line's name joins the dish and the size with an underscore.
        tap(home.findViewById(R.id.shopcart_list), R.id.tvName, "扬州炒饭_大份", R.id.btnRequest);
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        RequestActivity methods = pos.start(asked, RequestActivity.class);
        View m = methods.getWindow().getDecorView();
        tap(m, R.id.tv_method_class_name, "加工", R.id.layout_method_class_group);
        tap(m, R.id.tv_method_name, "加蛋 （费用￥3.0）", R.id.layout_method_group);
        methods.findViewById(R.id.titlebar_btn_commit).performClick();
        // The result carries no data, yet the bill line later shows 加蛋, so the chosen method
        // reaches the cart outside the result intent.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        tap(root, R.id.tv_name, "商务套餐", R.id.btn_add_first);
        asked = shadowOf(home).getNextStartedActivityForResult().intent;
        AddOrderSetmeal setmeal = pos.start(asked, AddOrderSetmeal.class);
        // The lines that follow 商务套餐 in the billlines check are the set meal's own lines.
        tap(setmeal.findViewById(R.id.ll_list), R.id.name, "水煮鱼", R.id.btn_add_first);
        Thread.sleep(1000); // the set meal screen drops a tap within a second of the last one
        setmeal.findViewById(R.id.tv_complete).performClick();
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        // The total covers all cart lines, including the 3.0 charge of 加蛋.
        assertEquals("￥173.00", text(R.id.add_order_price));

        View plate = signPlate();
        // Keys 1 then 2 type the plate number "12".
        tap(plate, R.id.kbd_btn, "1", R.id.kbd_btn);
        tap(plate, R.id.kbd_btn, "2", R.id.kbd_btn);
        // The effect of these two taps shows only in the bills row below: PeopQty 2 and
        // IsInnerPrice 1.
        plate.findViewById(R.id.btn_plus).performClick();
        plate.findViewById(R.id.ll_vip).performClick();
        assertEquals("12", ((TextView) plate.findViewById(R.id.sign_plate_input)).getText().toString());
        plate.findViewById(R.id.btn_commit).performClick();

        // The commit writes the bill and then starts settlement, so waiting for the start also
        // waits for the rows.
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 10000);
        // One bill with State 1 on table 104, the quick-service table named in setUp, with a total
        // of 173.0.
        assertEquals("104 2 1 173.0", pos.sql("SELECT PointCode || ' ' || PeopQty || ' ' || IsInnerPrice || ' ' ||"
                + " LastTotal FROM bills WHERE State = 1"));
        // MakeMethText is appended right after the quantity, so only the 扬州炒饭 line shows 加蛋.
        // SizeName follows the item name with no separator.
        assertEquals("宫保鸡丁 1.0|宫保鸡丁 1.0|扬州炒饭大份 1.0加蛋|商务套餐 1.0|宫保鸡丁 1.0|水煮鱼 1.0", pos.sql("SELECT"
                + " group_concat(ItemName || SizeName || ' ' || Qty || MakeMethText, '|') FROM billlines"));
        Intent settle = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals("12", settle.getStringExtra("key_sign_plate"));
        assertEquals("1", settle.getStringExtra("key_type_flag"));

        // printed is static and shared across tests, so it is cleared here so that the receipt
        // check sees only this settlement.
        PrinterManager.printed.clear();
        SettlementActivity pay = pos.start(settle, SettlementActivity.class);
        AppTestSupport.waitFor(() -> ((TextView) pay.findViewById(R.id.tv_total_pay)).getText().toString()
                .equals("￥173.00"), 10000);
        GridView ways = pay.findViewById(R.id.gr_optional_payment);
        // The child index is taken from the position of 现金 among the btn_name labels that
        // PosFixture.texts returns.
        View cashWay = ways.getChildAt(PosFixture.texts(ways, R.id.btn_name).indexOf("现金"));
        ways.performItemClick(cashWay, ways.getPositionForView(cashWay), 0);
        asked = shadowOf(pay).getNextStartedActivityForResult().intent;
        PayCashActivity cash = pos.start(asked, PayCashActivity.class);
        ((EditText) cash.findViewById(R.id.edt_money)).setText("200");
        cash.findViewById(R.id.btn_commit).performClick();
        // Unlike the earlier screens, the cash screen's own result code and intent are passed
        // back, because settlement reads the tendered amount from them.
        shadowOf(pay).receiveResult(asked, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        // The change is 200 tendered minus 173 due, which gives 27.
        assertEquals("￥27.00", ((TextView) pay.findViewById(R.id.tv_give_change)).getText().toString());
        pay.findViewById(R.id.btn_commit).performClick();
        // The commit finishes SettlementActivity once the payment is stored; the test allows up to
        // 20 s for this.
        AppTestSupport.waitFor(pay::isFinishing, 20000);
        // The bill moves to State 2, with one cash payment of 173.0 and a settle row whose
        // OrderCode is the plate number 12 and whose SaleType is 1.
        assertEquals("2 现金 173.0 12 1", pos.sql("SELECT b.State || ' ' || p.PayWayName || ' ' || p.PayMoney || ' ' ||"
                + " s.OrderCode || ' ' || s.SaleType FROM bills b JOIN payments p USING (BSID)"
                + " JOIN settles s USING (BSID)"));
        String printed = PrinterManager.printed.toString();
        // The full print text is the failure message, so a missing part can be seen in it.
        assertTrue(printed, printed.contains("牌号:12") && printed.contains("堂食") && printed.contains("扬州炒饭(大份)")
                && printed.contains("现金173.00"));
        shadowOf(home).receiveResult(settle, Activity.RESULT_OK, null);
        // A RESULT_OK back from settlement clears the cart, which drops the total to ￥0.00.
        assertEquals("￥0.00", text(R.id.add_order_price));
    }

    @Test
    public void anEmptySignPlateIsRefused() throws Exception {
        home();
        tap(home.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        View plate = signPlate();
        plate.findViewById(R.id.btn_commit).performClick();
        // An empty plate gives a toast, and no bill row is written.
        assertEquals("请输入正确的牌号", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pos.sql("SELECT count(*) FROM bills"));
    }

    /** the custom keyboard's keys on screen, null when none shows */
    private static KeyboardLayoutImpl keyboard(View root) {
        // Returns the first shown keyboard, depth-first. A hidden keyboard gives null, which the
        // tests assert after Done.
        if (root instanceof KeyboardLayoutImpl && root.isShown()) return (KeyboardLayoutImpl) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                KeyboardLayoutImpl k = keyboard(((ViewGroup) root).getChildAt(i));
                if (k != null) return k;
            }
        }
        return null;
    }

    /** taps the key with that code on the keyboard shown: a character, or -2 Switch, -3 Clear, -4 Done, -5 Delete */
    private void key(int code) {
        KeyboardLayoutImpl k = keyboard(home.getWindow().getDecorView());
        for (View v : k.getTouchables()) {
            // Each key is a touchable tagged with its Item. A character key is matched by its char
            // code, so '7' arrives as 55.
            if (v.getTag() instanceof Item && ((Item) v.getTag()).getId() == code) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private EditText openSearch() {
        home.findViewById(R.id.actionbar_search_fake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the search fragment's own field (the home layout holds a hidden one of the older home screen too)
        for (View v = home.findViewById(R.id.lv_search); ; v = (View) v.getParent()) {
            EditText input = v.findViewById(R.id.actionbar_search_input);
            if (input != null) return input;
        }
    }

    @Test
    public void theNumberPadTypesIntoTheSearchAndSwitchesToLetters() throws Exception {
        home();
        EditText search = openSearch();
        // Typing 7, 9, 9, 9 gives "7999", and Delete (-5) removes the last 9, which leaves "799".
        for (int c : new int[]{'7', '9', '9', '9', -5}) key(c);
        assertEquals("799", search.getText().toString());
        assertEquals("[水煮鱼]", PosFixture.texts(home.findViewById(R.id.lv_search), R.id.tv_name).toString());
        // Clear (-3) empties the field, then Switch (-2) turns the pad to letters.
        key(-3);
        key(-2);
        for (int c : new int[]{'g', 'b'}) key(c);
        assertEquals("gb", search.getText().toString());
        assertEquals("[宫保鸡丁]", PosFixture.texts(home.findViewById(R.id.lv_search), R.id.tv_name).toString());
        // Done (-4) hides the pad; tapping the field again brings it back.
        key(-4);
        assertNull(keyboard(home.getWindow().getDecorView()));
        search.performClick();
        assertTrue(keyboard(home.getWindow().getDecorView()) != null);
    }

    @Test
    public void withTheSettingOffTheSearchTakesTheSystemKeyboard() throws Exception {
        // Set before home() so that the search starts without the custom keyboard.
        pos.session.setNumKeyBoard(false);
        home();
        openSearch();
        assertNull(keyboard(home.getWindow().getDecorView()));
    }

    @Test
    public void theSideMenuOpensSettledBillsAndTheMemberCentreAndLogoutDropsTheUnsentCart() throws Exception {
        // With this flag off, the booked and check entries are asserted GONE.
        pos.session.setShowAudit(false);
        home();
        // One line is added so that logout has an unsent cart to drop.
        tap(home.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        home.findViewById(R.id.actionbar_menu).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.menu_booked).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_check).getVisibility());
        home.findViewById(R.id.menu_bills).performClick();
        // Settled bills start as a plain activity, not for a result.
        assertEquals(SettledOrdersActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(600); // the menu drops a tap within 500 ms of the last one
        home.findViewById(R.id.menu_sale).performClick();
        // The member centre starts only after some delay, so the test polls for up to 10 s.
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        assertEquals(Mob_CRM_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Keeps the logout tap outside the menu's 500 ms tap window.
        Thread.sleep(600);
        // The cart line is still there after the other screens were opened.
        assertEquals(1, cartLines());
        home.findViewById(R.id.menu_logout).performClick();
        // Logout finishes the screen and deletes the unsent lines in TCB_SOLDItem.
        assertTrue(home.isFinishing());
        assertEquals(0, cartLines());
    }

    /** the lines of the unsent order in the app's database */
    private int cartLines() {
        // The cart table is read from the app's database through the session, not with pos.sql.
        android.database.Cursor c = pos.session.getDataDb(home).query("SELECT count(*) FROM TCB_SOLDItem", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
