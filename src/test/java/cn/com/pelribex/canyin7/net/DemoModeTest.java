/*
 * Runs the app in demo mode, where the replies come from bundled data and not from a server.
 * @Before switches the mode on through the settings screen, and each test logs in with a demo
 * button and walks the screens through AppTestSupport.nextScreen. The helpers find views by id and
 * shown text by searching the view tree, so only rows an adapter has already created can be found.
 * The tall window set in @Config gives lists and grids room to create more rows.
 */
package cn.com.pelribex.canyin7.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.device.PrinterManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.crm.Mob_CRM_Home;
import cn.com.pelribex.canyin7.crm.Mob_CRM_Sale;
import cn.com.pelribex.canyin7.server.MobileMain;
import cn.com.pelribex.canyin7.server.OrderListActivity;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.setting.Mob_Setting_Function;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.pay.PayCashActivity;
import cn.com.pelribex.canyin7.server.pay.PreSettlementActivity;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.BillDetailActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.OpenTableActivity;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;

/** Demo mode: no server runs; the replies come from the app's assets and the member centre from its mock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class DemoModeTest {
    private final AppSession session = TCSLApplication.getInstance().getAppConfig();

    @Before
    public void demoOn() {
        Mob_Setting_Function settings = AppTestSupport.start(new Intent(), Mob_Setting_Function.class);
        // The demo-mode switch is clicked only after rl_save_code has been clicked five times.
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.rl_save_code).performClick();
        settings.findViewById(R.id.rl_demo_mode).performClick();
    }

    /** logs in with one of the two demo buttons and opens the screen it leads to */
    private <T extends android.app.Activity> T logIn(int button, Class<T> cls) {
        // The login screen is started from the launch intent, so the app has been through its
        // normal start with demo mode already on.
        MobileMain login = AppTestSupport.start(AppTestSupport.launch(), MobileMain.class);
        login.findViewById(button).performClick();
        Intent next = AppTestSupport.nextScreen(login);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return AppTestSupport.start(next, cls);
    }

    /**
     * Asserts the screen that was started is exactly cls, then starts it, so a wrong turn fails
     * here and not at a later findViewById.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent next = AppTestSupport.nextScreen(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return AppTestSupport.start(next, cls);
    }

    /** the view with that id in the row that shows that text */
    private static View in(View root, int textId, String text, int id) {
        // Waits for a view with that id showing exactly that text, then climbs its parents until
        // one contains the wanted id. When textId equals id, the found text view is returned
        // itself.
        AppTestSupport.waitFor(() -> find(root, textId, text) != null, 10000);
        View v = find(root, textId, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** taps the cell of a grid that shows that text */
    private static void tapCell(GridView grid, int textId, String text) {
        View cell = in(grid, textId, text, textId);
        // getPositionForView accepts any descendant of an item, so the text view is enough to find
        // the cell's position.
        int at = grid.getPositionForView(cell);
        grid.performItemClick(cell, at, grid.getItemIdAtPosition(at));
    }

    private static View find(View v, int id, String text) {
        // A view with a matching id is cast to TextView, so the id must belong to a text view. The
        // search is depth first and returns the first match.
        if (v.getId() == id && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id, text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void theTableMapShowsTheShippedTables() {
        HomeTableActivity home = logIn(R.id.btn_home_table, HomeTableActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The seven tables in grid order, as the demo data lists them.
        assertEquals(Arrays.asList("大厅1号", "大厅2号", "大厅3号", "大厅4号", "牡丹厅", "玫瑰厅", "兰花厅"),
                PosFixture.texts(home.getWindow().getDecorView(), R.id.table_grid_name));
        // Logging in through the demo sets the device code to "001".
        assertEquals("001", session.getDevCode());
    }

    @Test
    public void quickServiceShowsTheShippedMenu() {
        XHomeActivity home = logIn(R.id.btn_xhome, XHomeActivity.class);
        // The dish only has to appear; in() fails if 宫保鸡丁 never shows up.
        in(home.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.tv_name);
    }

    @Test
    public void aTableIsOpenedAndADishOrdered() {
        HomeTableActivity home = logIn(R.id.btn_home_table, HomeTableActivity.class);
        PosFixture.tapTable((ElasticScrollView) home.findViewById(R.id.table_state_grid), "大厅1号");
        OpenTableActivity open = next(home, OpenTableActivity.class);
        ((EditText) open.findViewById(R.id.et_people_count)).setText("2");
        open.findViewById(R.id.titlebar_btn_commit).performClick();
        AddOrderActivity menu = next(open, AddOrderActivity.class);
        in(menu.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.btn_add_first).performClick();
        menu.findViewById(R.id.add_order_submit).performClick();
        OrderListActivity list = next(menu, OrderListActivity.class);
        list.findViewById(R.id.orderlist_submit).performClick();
        // 下单成功 is the "order placed" message that ends the flow.
        AppTestSupport.waitForMessage("下单成功");
    }

    @Test
    public void aBillIsSettledInCashAndItsSlipPrinted() {
        // Equipment 9 as in the member-centre tests, with the print buffer emptied so the slip
        // check sees only this bill.
        session.setEquipment(9);
        PrinterManager.printed.clear();
        logIn(R.id.btn_home_table, HomeTableActivity.class);
        // The table is put into the session directly instead of being tapped on the map.
        session.setTableCode("101");
        session.setTableName("<101-大厅1号>");
        session.setTableNames("101-大厅1号");
        BillDetailActivity bill = AppTestSupport.start(new Intent(), BillDetailActivity.class);
        TextView total = bill.findViewById(R.id.tvAllMoney);
        // The demo bill comes to 42.00.
        AppTestSupport.waitFor(() -> total.getText().toString().endsWith("￥42.00"), 10000);
        tapCell(bill.findViewById(R.id.userGridView), R.id.text_item, "结算");
        PreSettlementActivity pre = next(bill, PreSettlementActivity.class);
        TextView due = pre.findViewById(R.id.tv_need_pay);
        AppTestSupport.waitFor(() -> due.getText().toString().contains("42"), 10000);
        pre.findViewById(R.id.btn_to_pay).performClick();
        SettlementActivity pay = next(pre, SettlementActivity.class);
        tapCell(pay.findViewById(R.id.gr_optional_payment), R.id.btn_name, "现金");
        // The for-result intent is peeked before next() takes it, because receiveResult below
        // needs it to deliver the cash screen's answer.
        Intent asked = shadowOf(pay).peekNextStartedActivityForResult().intent;
        PayCashActivity cash = next(pay, PayCashActivity.class);
        ((EditText) cash.findViewById(R.id.edt_money)).setText("50");
        cash.findViewById(R.id.btn_commit).performClick();
        // The cash screen's result intent is handed back to the settlement screen by hand, as the
        // activity result would be.
        shadowOf(pay).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        // 50 paid against 42 gives 8.00 change.
        assertEquals("￥8.00", ((TextView) pay.findViewById(R.id.tv_give_change)).getText().toString());
        pay.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitFor(pay::isFinishing, 10000);
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.toString().contains("宫保鸡丁"));
    }

    @Test
    public void theMemberCentreAnswersFromItsMock() {
        HomeTableActivity home = logIn(R.id.btn_home_table, HomeTableActivity.class);
        home.findViewById(R.id.menu_sale).performClick();
        Mob_CRM_Home crm = next(home, Mob_CRM_Home.class);
        // The rights toast comes from the member-centre mock, since no CRM server runs in demo
        // mode.
        AppTestSupport.waitFor(() -> "获取权限成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        crm.findViewById(R.id.crm_home_sale).performClick();
        next(crm, Mob_CRM_Sale.class);
    }
}
