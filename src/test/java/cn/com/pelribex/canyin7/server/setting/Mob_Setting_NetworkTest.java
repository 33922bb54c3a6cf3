package cn.com.pelribex.canyin7.server.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class Mob_Setting_NetworkTest {
    private PosServer server;
    private AppSession session;

    @Before
    public void startServer() throws Exception {
        File dir = Files.createTempDirectory("pos").toFile();
        server = PosServer.start(9000, 0, dir);
        session = TCSLApplication.getInstance().getAppConfig();
        session.setServerPorts("9000");
        session.resolveDevId("860000000000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Mob_Setting_Network connectTo(String ip) throws InterruptedException {
        Mob_Setting_Network screen = AppTestSupport.start(new Intent(), Mob_Setting_Network.class);
        ((EditText) screen.findViewById(R.id.et_ip)).setText(ip);
        screen.findViewById(R.id.bt_connect).performClick();
        return screen;
    }

    private int devices() throws Exception {
        ResultSet rs = server.getConnection().createStatement().executeQuery("SELECT count(*) FROM devices");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void connectRegistersTheDeviceAndShowsTheIssuedDevCode() throws Exception {
        final Mob_Setting_Network screen = connectTo("127.0.0.1");
        final TextView devInfo = screen.findViewById(R.id.tv_devinfo);
        AppTestSupport.waitFor(() -> session.getDevCode().length() > 0, 10000);
        ResultSet rs = server.getConnection().createStatement().executeQuery(
                "SELECT DevCode FROM devices WHERE DevID = '" + session.getDevId() + "'");
        rs.next();
        assertEquals(rs.getString(1), session.getDevCode());
        assertEquals("设备号：" + session.getDevCode(), devInfo.getText().toString());
        assertEquals("127.0.0.1", session.getServerIp());
        assertEquals("9000", session.getServerPorts());
    }

    @Test
    public void anInvalidIpIsRefusedAndNothingIsSent() throws Exception {
        session.setServerIp("127.0.0.1");
        final Mob_Setting_Network screen = connectTo("127.0.0.256");
        assertEquals("设备未授权", ((TextView) screen.findViewById(R.id.tv_devinfo)).getText().toString());
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        assertEquals("请输入正确的IP地址或端口号。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
        Thread.sleep(300);
        assertEquals(0, devices());
        assertEquals("127.0.0.1", session.getServerIp());
    }
}
