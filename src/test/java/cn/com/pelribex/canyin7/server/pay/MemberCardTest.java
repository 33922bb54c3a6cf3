package cn.com.pelribex.canyin7.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.device.PrinterManager;
import android.webkit.WebView;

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
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;

/** Members' cards: looked up, checked and charged in settlement, read by the devices' card readers, CRM7 pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
    static final String CARD = "6600000000000001";
    private PosFixture pos;

    @Before
    public void setUp() throws Exception {
        pos = new PosFixture().logIn();
        pos.session.setEquipment(9);
        PrinterManager.printed.clear();
    }

    @After
    public void tearDown() {
        pos.stop();
    }

    /** Calls a method of a bridge object the page reaches under that name. */
    static void js(WebView web, String bridge, String method, Object... args) throws Exception {
        Object b = shadowOf(web).getJavascriptInterface(bridge);
        for (Method m : b.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(b, args);
                return;
            }
        }
        throw new AssertionError("no " + bridge + "." + method);
    }

    @Test
    public void quickCardReadLooksUpTheCardSwipedOnTheDevicesReader() {
        pos.session.setEquipment(8);
        Intent intent = new Intent().putExtra("total_pay", "76.00");
        FlashReadCardActivity read = pos.start(intent, FlashReadCardActivity.class);
        MagneticStripeCardReader.swipe(CARD);
        AppTestSupport.waitFor(read::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        String xml = shadowOf(read).getResultIntent().getStringExtra("xml");
        assertTrue(xml, xml.contains("<CardNO>" + CARD + "</CardNO>") && xml.contains("<CardLeftMoney>500.00</CardLeftMoney>"));
    }

    @Test
    public void sideMenuMemberEntryOpensTheCrm7PageWhosePrintPagePrints() throws Exception {
        pos.server.set("CRMType", "1");
        HomeTableActivity map = pos.start(new Intent(), HomeTableActivity.class);
        map.findViewById(R.id.menu_sale).performClick();
        Intent next = AppTestSupport.nextScreen(map);
        String url = next.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://127.0.0.1:9000/crm7tocy7mobile/index.html?"));
        assertTrue(url, url.contains("appId=cy7app") && url.contains("shopId=01") && url.contains("ssoEmpId=E001"));
        VipActivity vip = pos.start(next, VipActivity.class);
        WebView web = (WebView) vip.findViewById(R.id.wv);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        js(web, "JsPrintBridge", "printPage", "{\"title\":\"充值凭证\",\"printCount\":1,\"details\":[{\"detailTitle\":"
                + "\"会员信息\",\"items\":[{\"item\":\"卡号\"}]}]}");
        AppTestSupport.waitFor(() -> PrinterManager.printed.contains("会员信息"), 10000);
        assertTrue(PrinterManager.printed.toString(), PrinterManager.printed.contains("\u3000充值凭证"));
        js(web, "JsPrintBridge", "close");
        assertTrue(vip.isFinishing());
    }
}
