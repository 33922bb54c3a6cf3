/*
 * Logs in through the MobileMain screen against a PosFixture that is started before each test and
 * stopped after it. The tests then check which screen opens next and what the shared AppSession
 * holds. loginAs fills in the user and password fields and clicks login without waiting. Each test
 * therefore waits for its own next screen or message. Server values such as RunMode, VersionToIPOS
 * and IsLimitCountLessThanZero are set on pos.server before the click, so the login reply carries
 * them.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;
import cn.com.pelribex.canyin7.xiaomai.home.XHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PosFixture pos;
    private AppSession session;

    @Before
    public void startServer() throws Exception {
        pos = new PosFixture();
        // Kept so the tests can read what login stored without going through any screen.
        session = pos.session;
    }

    @After
    public void stopServer() {
        pos.stop();
    }

    private MobileMain loginAs(String user, String password) {
        final MobileMain screen = AppTestSupport.start(new Intent(), MobileMain.class);
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.edtPassWord)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    @Test
    public void loginOpensTheTableMapInRunModeZeroAndKeepsTheReply() throws Exception {
        // Both values surface in the session: VersionToIPOS 11 becomes getServerVersion 11, and
        // IsLimitCountLessThanZero 1 reads back as isCountCanLessThanZero false.
        pos.server.set("VersionToIPOS", "11");
        pos.server.set("IsLimitCountLessThanZero", "1");
        Intent next = AppTestSupport.nextScreen(loginAs("001", "123"));
        assertEquals(HomeTableActivity.class.getName(), next.getComponent().getClassName());
        // No RunMode is set in this test, so the session reports mode 0, which is the mode that
        // opens the table map.
        assertEquals("0", session.getRunMode());
        assertEquals(11, session.getServerVersion());
        assertEquals(false, session.isCountCanLessThanZero());
        // A device code must have been filled in, though its value is not fixed.
        assertTrue(session.getDevCode().length() > 0);
        assertEquals("001", session.getServerCode());
    }

    @Test
    public void loginOpensQuickServiceInOtherRunModes() throws Exception {
        // Only mode 1 is tried here; with it, login leads to the quick-service home instead of the
        // table map.
        pos.server.set("RunMode", "1");
        Intent next = AppTestSupport.nextScreen(loginAs("001", "123"));
        assertEquals(XHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        final MobileMain screen = loginAs("001", "999");
        // A rejected password shows the server's message on the same screen.
        AppTestSupport.waitForMessage("员工代码或密码错误");
        // Null means no screen was started, so the user stays on login.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void anEmptyUserCodeIsRefusedBeforeAnyRequest() {
        // An empty user code produces the screen's own prompt, and no next screen starts.
        final MobileMain screen = loginAs("", "123");
        AppTestSupport.waitForMessage("请输入员工代码。");
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
