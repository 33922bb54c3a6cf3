package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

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
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;
import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PosServer server;
    private AppSession session;

    @Before
    public void startServer() throws Exception {
        File dir = Files.createTempDirectory("pos").toFile();
        server = PosServer.start(9000, 0, dir);
        session = TCSLApplication.getInstance().getAppConfig();
        session.setServerIp("127.0.0.1");
        session.setServerPorts("9000");
        session.resolveDevId("860000000000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MobileMain loginAs(String user, String password) {
        final MobileMain screen = AppTestSupport.start(new Intent(), MobileMain.class);
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.edtPassWord)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    private Intent waitForNextScreen(final MobileMain screen) {
        AppTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void loginOpensTheTableMapInRunModeZeroAndKeepsTheReply() throws Exception {
        server.set("VersionToIPOS", "11");
        server.set("IsLimitCountLessThanZero", "1");
        Intent next = waitForNextScreen(loginAs("001", "123"));
        assertEquals(HomeTableActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", session.getRunMode());
        assertEquals(11, session.getServerVersion());
        assertEquals(false, session.isCountCanLessThanZero());
        assertTrue(session.getDevCode().length() > 0);
        assertEquals("001", session.getServerCode());
    }

    @Test
    public void loginOpensQuickServiceInOtherRunModes() throws Exception {
        server.set("RunMode", "1");
        Intent next = waitForNextScreen(loginAs("001", "123"));
        assertEquals(XHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        final MobileMain screen = loginAs("001", "999");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.info) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().length() > 0, 10000);
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void anEmptyUserCodeIsRefusedBeforeAnyRequest() {
        final MobileMain screen = loginAs("", "123");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.info);
        assertEquals("请输入员工代码。", info.getText().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
