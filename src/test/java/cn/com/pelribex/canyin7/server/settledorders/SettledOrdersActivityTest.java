/*
 * One end-to-end test of the settled-bills flow. A Settle request sent through the fixture creates
 * a bill with two payments. The test then goes from the quick-service home to the bill list,
 * searches by BSID, and opens the bill's detail screen. The tall screen qualifier lets every row
 * be laid out, so the child counts of the lists can stand for their item counts. BillFixture
 * supplies the server, the session and the start helper; tearDown stops its server after each
 * test.
 */
package cn.com.pelribex.canyin7.server.settledorders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.tablebusiness.BillFixture;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SettledOrdersActivityTest {
    private BillFixture f;

    @Before
    public void setUp() throws Exception {
        f = new BillFixture();
    }

    @After
    public void tearDown() {
        f.pos.stop();
    }

    @Test
    public void aSettledBillIsListedFoundByItsNumberAndShowsItsLinesAndPayments() throws Exception {
        // Settles point 101 with two payments: pay way 01 for 100 and pay way 06 for 44. Together
        // these give 144, which equals the two dish prices (76 + 68) checked on the detail screen.
        f.pos.send(new RawXmlRequest("<Request CMD=\"Settle\" DevID=\"" + f.pos.session.getDevId() + "\"><PointCode>101"
                + "</PointCode><PDAIndex>20300101120000</PDAIndex><SettlePayWayList><SettlePayWay PayWayID=\"01\""
                + " PayMoney=\"100\"/><SettlePayWay PayWayID=\"06\" PayMoney=\"44\"/></SettlePayWayList><BSID>1</BSID>"
                + "</Request>"));
        f.pos.session.setServerVersion(5); // the quick-service menu lists settled bills from level 5
        XHomeActivity home = f.pos.start(new Intent(), XHomeActivity.class);
        home.findViewById(R.id.menu_bills).performClick();
        // Under Robolectric the menu click only records the intent. The test checks where the
        // intent points and then starts the activity itself through the fixture.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettledOrdersActivity.class.getName(), next.getComponent().getClassName());
        SettledOrdersActivity list = f.pos.start(next, SettledOrdersActivity.class);
        RecyclerView bills = list.findViewById(R.id.rv_list);
        AppTestSupport.waitFor(() -> bills.getChildCount() == 1, 10000);
        // The serial number is assigned by the server, so the expected row text is built from the
        // TSCode stored in settles.
        String ts = "结算流水号：" + f.pos.sql("SELECT TSCode FROM settles");
        assertEquals(Arrays.asList(ts), PosFixture.texts(bills, R.id.tv_order_bill));

        // Switches the search to BSID. The Settle request above sent BSID 1.
        list.findViewById(R.id.rb_bsid).performClick();
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // the reload this tap starts
        ((EditText) list.findViewById(R.id.actionbar_search_input)).setText("2");
        // A search for "2" must empty the list, and a search for "1" must bring back the single
        // bill. Matching is therefore on the BSID value.
        list.findViewById(R.id.actionbar_search_btn).performClick();
        AppTestSupport.waitFor(() -> bills.getChildCount() == 0, 10000);
        ((EditText) list.findViewById(R.id.actionbar_search_input)).setText("1");
        list.findViewById(R.id.actionbar_search_btn).performClick();
        AppTestSupport.waitFor(() -> bills.getChildCount() == 1, 10000);

        bills.getChildAt(0).performClick();
        // The row click also only records an intent. That intent is handed to the fixture to start
        // OrderDetailActivity.
        OrderDetailActivity detail = f.pos.start(shadowOf(list).getNextStartedActivity(), OrderDetailActivity.class);
        // Two payment rows mark the detail load as done. The main looper is then idled so that any
        // remaining posted work runs before the lists are read.
        AppTestSupport.waitFor(() -> PosFixture.texts(detail.findViewById(R.id.lv_payways), R.id.tv_money).size() == 2,
                10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("宫保鸡丁", "水煮鱼"), PosFixture.texts(detail.findViewById(R.id.lv_orders), R.id.tv_name));
        assertEquals(Arrays.asList("￥76.00", "￥68.00"),
                PosFixture.texts(detail.findViewById(R.id.lv_orders), R.id.tv_price));
        // The payment rows keep the order of the Settle request, with pay way 01 first and 06
        // second, and their amounts match the request.
        assertEquals(Arrays.asList("现金", "其他"), PosFixture.texts(detail.findViewById(R.id.lv_payways), R.id.tv_name));
        assertEquals(Arrays.asList("￥100.00", "￥44.00"),
                PosFixture.texts(detail.findViewById(R.id.lv_payways), R.id.tv_money));
    }
}
