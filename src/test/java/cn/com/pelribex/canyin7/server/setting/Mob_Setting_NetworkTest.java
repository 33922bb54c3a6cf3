/*
 * Robolectric tests of Mob_Setting_Network run against a PosFixture, which supplies the AppSession
 * and an SQL helper for reading the server's device rows. startServer builds a new fixture before
 * each test and stopServer stops it afterwards, so a device registered in one test is never
 * counted in the next. Both tests share connectTo, which starts the screen, types an address and
 * presses connect. The effects arrive later, so the tests check them by polling with waitFor or
 * waitForMessage.
 */
package cn.com.pelribex.canyin7.server.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.PosFixture;

@RunWith(RobolectricTestRunner.class)
public class Mob_Setting_NetworkTest {
    private PosFixture pos;
    private AppSession session;

    @Before
    public void startServer() throws Exception {
        pos = new PosFixture();
        session = pos.session;
    }

    @After
    public void stopServer() {
        pos.stop();
    }

    /**
     * Returns as soon as connect has been clicked. Callers must poll for the outcome, allowing up
     * to 10000 ms, rather than asserting straight away.
     */
    private Mob_Setting_Network connectTo(String ip) throws InterruptedException {
        Mob_Setting_Network screen = AppTestSupport.start(new Intent(), Mob_Setting_Network.class);
        ((EditText) screen.findViewById(R.id.et_ip)).setText(ip);
        screen.findViewById(R.id.bt_connect).performClick();
        return screen;
    }

    @Test
    public void onAFreshInstallConnectRegistersOnTheStoredPortAndLoginGoesThere() throws Exception {
        session.setServerIp(""); // a fresh install: neither address nor port stored
        session.setServerPorts("");
        final Mob_Setting_Network screen = connectTo("127.0.0.1");
        final TextView devInfo = screen.findViewById(R.id.tv_devinfo);
        // The device code starts out empty, so a non-empty value marks the end of registration.
        AppTestSupport.waitFor(() -> session.getDevCode().length() > 0, 10000);
        // The code the app stored must equal the DevCode the server recorded for the same DevID.
        assertEquals(pos.sql("SELECT DevCode FROM devices WHERE DevID = ?", session.getDevId()), session.getDevCode());
        assertEquals("设备号：" + session.getDevCode(), devInfo.getText().toString());
        assertEquals("127.0.0.1", session.getServerIp());
        // The port was emptied above, yet after connecting the stored port is "36002", so
        // connecting fills the port in on its own.
        assertEquals("36002", session.getServerPorts());
        // Logging in after registration must reach the same device row, which then holds UserCode
        // "001".
        pos.logIn();
        assertEquals("001", pos.sql("SELECT UserCode FROM devices WHERE DevID = ?", session.getDevId()));
    }

    @Test
    public void anInvalidIpIsRefusedAndNothingIsSent() throws Exception {
        // 256 lies outside the 0 to 255 range of an IPv4 octet, so the address must be refused.
        final Mob_Setting_Network screen = connectTo("127.0.0.256");
        assertEquals("设备未授权", ((TextView) screen.findViewById(R.id.tv_devinfo)).getText().toString());
        AppTestSupport.waitForMessage("请输入正确的IP地址或端口号。");
        // This pause gives a wrongly sent request time to reach the server before the device rows
        // are counted.
        Thread.sleep(300);
        assertEquals("0", pos.sql("SELECT count(*) FROM devices"));
        // The address stored earlier is kept, which shows a refused entry is never saved.
        assertEquals("127.0.0.1", session.getServerIp());
    }
}
