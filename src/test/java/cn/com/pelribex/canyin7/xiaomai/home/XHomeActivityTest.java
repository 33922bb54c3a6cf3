package cn.com.pelribex.canyin7.xiaomai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.settledorders.SettledOrdersActivity;
import cn.com.pelribex.canyin7.server.table.PosFixture;

/** Quick-service mode: the home screen's menu, the sign plate, the order on the quick-service table, settlement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class XHomeActivityTest {
    private PosFixture pos;
    private XHomeActivity home;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture();
        // the server runs quick service on its table 104 and is at level 5 (refresh, settled bills in the menu)
        pos.server.set("RunMode", "1");
        pos.server.set("PointID", "104");
        pos.server.set("VersionToIPOS", "5");
        pos.server.set("Versions", "1.1.50.0");
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    private XHomeActivity home() {
        assertEquals(XHomeActivity.class.getName(), pos.logIn().home.getComponent().getClassName());
        home = pos.start(pos.home, XHomeActivity.class);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the login's start of this screen
        }
        return home;
    }

    /** every view under root with that id */
    static List<View> all(View root, int id, List<View> out) {
        if (root.getId() == id && root.isShown()) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        }
        return out;
    }

    /** taps the view with that id in the row whose textId view shows that text, once it shows */
    static void tap(View root, int textId, String text, int id) {
        View[] row = new View[1];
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
        home.findViewById(R.id.add_order_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SignPlateDialogFragment");
        return d.getDialog().getWindow().getDecorView();
    }

    @Test
    public void anEmptySignPlateIsRefused() throws Exception {
        home();
        tap(home.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        View plate = signPlate();
        plate.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入正确的牌号", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pos.sql("SELECT count(*) FROM bills"));
    }

    /** the custom keyboard's keys on screen, null when none shows */
    private static KeyboardLayoutImpl keyboard(View root) {
        if (root instanceof KeyboardLayoutImpl && root.isShown()) return (KeyboardLayoutImpl) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                KeyboardLayoutImpl k = keyboard(((ViewGroup) root).getChildAt(i));
                if (k != null) return k;
            }
        }
        return null;
    }

    /** taps the key of the keyboard on screen with that code (a character, or -2 Switch, -3 Clear, -4 Done, -5 Delete) */
    private void key(int code) {
        KeyboardLayoutImpl k = keyboard(home.getWindow().getDecorView());
        for (View v : k.getTouchables()) {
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
        return (EditText) home.findViewById(R.id.actionbar_search_input);
    }

    @Test
    public void theNumberPadTypesIntoTheSearchAndSwitchesToLetters() throws Exception {
        home();
        EditText search = openSearch();
        for (int c : new int[]{'7', '9', '9', '9', -5}) key(c);
        assertEquals("799", search.getText().toString());
        assertEquals("[水煮鱼]", PosFixture.texts(home.findViewById(R.id.lv_search), R.id.tv_name).toString());
        key(-3);
        key(-2);
        for (int c : new int[]{'g', 'b'}) key(c);
        assertEquals("gb", search.getText().toString());
        assertEquals("[宫保鸡丁]", PosFixture.texts(home.findViewById(R.id.lv_search), R.id.tv_name).toString());
        key(-4);
        assertNull(keyboard(home.getWindow().getDecorView()));
        search.performClick();
        assertTrue(keyboard(home.getWindow().getDecorView()) != null);
    }

    @Test
    public void withTheSettingOffTheSearchTakesTheSystemKeyboard() throws Exception {
        pos.session.setNumKeyBoard(false);
        home();
        openSearch();
        assertNull(keyboard(home.getWindow().getDecorView()));
    }

    @Test
    public void theSideMenuOpensSettledBillsAndLogoutDropsTheUnsentCart() throws Exception {
        pos.session.setShowAudit(false);
        home();
        tap(home.getWindow().getDecorView(), R.id.tv_name, "宫保鸡丁", R.id.btn_add_first);
        home.findViewById(R.id.actionbar_menu).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.menu_booked).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_check).getVisibility());
        home.findViewById(R.id.menu_bills).performClick();
        assertEquals(SettledOrdersActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(600); // the menu drops a tap within 500 ms of the last one
        assertEquals(1, cartLines());
        home.findViewById(R.id.menu_logout).performClick();
        assertTrue(home.isFinishing());
        assertEquals(0, cartLines());
    }

    /** the lines of the unsent order in the app's database */
    private int cartLines() {
        android.database.Cursor c = pos.session.getDataDb(home).query("SELECT count(*) FROM TCB_SOLDItem", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
