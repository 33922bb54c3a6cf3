/*
 * Covers the cash-box bill screen. A card payment started through PaymentFactory must appear in
 * the screen's list as fetched from a HeziBillServer, and clicking that row must reverse it. setUp
 * starts the bill server with PayConfig.signKey and points the session at it through the
 * HeziBillHost preference, with equipment 4 and merchant M-HEZI-1. tearDown resets the static
 * CashboxProxy trade flag and card number and stops the server, so no later test inherits them.
 * rows renders each laid-out list row as its card, money and state texts.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.iboxpay.cashbox.minisdk.CashboxProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.pay.PayListener;
import cn.com.pelribex.canyin7.pay.PaymentFactory;
import cn.com.pelribex.canyin7.pay.utils.PayConfig;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import heziserver.HeziBillServer;

/** The box bill: the day's trades of the cash box as its provider lists them, and their reversal. */
@RunWith(RobolectricTestRunner.class)
public class Mob_Hezi_BillTest {
    private HeziBillServer provider;

    @Before
    public void setUp() throws Exception {
        // Signed with the same PayConfig.signKey the app uses.
        provider = HeziBillServer.start(PayConfig.signKey);
        AppSession session = TCSLApplication.getInstance().getAppConfig();
        session.setEquipment(4);
        session.setHeziMerchantNum("M-HEZI-1");
        // commit() writes the preference synchronously, so the host is in place before the screen
        // is built.
        session.getPreferences().edit().putString("HeziBillHost", provider.getHost()).commit();
    }

    @After
    public void tearDown() {
        // CashboxProxy settings are static and outlive this test, hence the reset here.
        CashboxProxy.setTradeSucceeds(false);
        CashboxProxy.setCardNumber(null);
        provider.stop();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Only children currently laid out are read, so a row scrolled off the list would be
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(PosFixture.texts(row, R.id.card_num) + " " + PosFixture.texts(row, R.id.money)
                    + " " + PosFixture.texts(row, R.id.state));
        }
        return out;
    }

    @Test
    public void theBoxBillListsACardPaymentOfTheBoxAndReversesIt() {
        // setup() takes the screen through create, start and resume, so its list exists before the
        // payment starts.
        ActivityController<Mob_Hezi_Bill> c = Robolectric.buildActivity(Mob_Hezi_Bill.class, new Intent()).setup();
        final Mob_Hezi_Bill bill = c.get();
        // Makes the box report success with this card number, which the first row must then show.
        CashboxProxy.setTradeSucceeds(true);
        CashboxProxy.setCardNumber("6222000011112222");
        final String[] paid = new String[1];
        // 12.5 is shown in the row as 12.50 with two decimals; the merchant number matches the one
        // set in setUp.
        PaymentFactory.create(bill).startPay(12.5f, "B0001", "M-HEZI-1", new PayListener() {
            public void onSuccess(String msg, String ref) {
                paid[0] = msg;
            }

            public void onFail(String msg) {
            }

            public void onCancel() {
            }
        });
        final ListView list = bill.findViewById(R.id.listview);
        // The payment's row is fetched asynchronously, so the test waits up to 10 seconds for one
        // child.
        AppTestSupport.waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals("盒子支付成功", paid[0]);
        assertEquals("[[刷卡卡号-6222000011112222] [12.50元] [消费成功]]", rows(list).toString());

        // Clicking the only row starts the reversal of that trade.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> "撤销交易成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The reversal only has to appear after the screen is paused and resumed, which is what
        // reloads the list here.
        c.pause().resume();
        AppTestSupport.waitFor(() -> list.getChildCount() == 2, 10000);
        // The original trade stays in the list, with the reversal listed after it.
        assertEquals("[[刷卡卡号-6222000011112222] [12.50元] [消费成功], [刷卡卡号-6222000011112222] [12.50元] [撤销成功]]",
                rows(list).toString());
    }
}
