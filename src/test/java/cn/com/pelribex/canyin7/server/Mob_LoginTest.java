/*
 * Sends a QueryBillRequest from a device that is not logged in. The test checks that the app shows
 * the not-logged-in dialog instead of calling the listener, and that confirming the dialog starts
 * Mob_Login. Logging in there must finish with RESULT_OK and record user 001 against the device's
 * DevID in the server's devices table. A fresh PosFixture is started before the test and stopped
 * after it.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.server.setting.Mob_Setting_System;
import cn.com.pelribex.canyin7.server.table.PosFixture;

@RunWith(RobolectricTestRunner.class)
public class Mob_LoginTest {
    private PosFixture pos;

    @Before
    public void startServer() throws Exception {
        pos = new PosFixture();
    }

    @After
    public void stopServer() {
        pos.stop();
    }

    @Test
    public void aCommandFromADeviceNotLoggedInOffersTheLoginScreenWhichLogsIn() throws Exception {
        // The request is sent with this screen as its context, and the login screen must be
        // started from it.
        Mob_Setting_System host = AppTestSupport.start(new Intent(), Mob_Setting_System.class);
        // Set by either listener method, so it stays false only if neither onError nor onSuccess
        // runs.
        final boolean[] told = {false};
        new ServiceClient(new QueryBillRequest("0"), pos.session, new Handler(Looper.getMainLooper()))
                .sendRequest(host, new ServiceClient.ResponseListener() {
                    public void onError(boolean retry, Element response, IOException e) {
                        told[0] = true;
                    }

                    public void onSuccess(Element element) {
                        told[0] = true;
                    }
                });
        AppTestSupport.waitForMessage("设备未登录，请先登录");
        // Confirming the dialog is what starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(Mob_Login.class.getName(), next.getComponent().getClassName());
        // The rejected request must not reach the listener as either an error or a success.
        assertTrue(!told[0]);

        // Started from the very Intent the dialog produced, so any extras it carries reach the
        // login screen.
        final Mob_Login login = AppTestSupport.start(next, Mob_Login.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText("001");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("123");
        login.findViewById(R.id.titlebar_btn_commit).performClick();
        // The screen finishes on its own after a successful login; the test waits up to 10
        // seconds.
        AppTestSupport.waitFor(login::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Reads the server-side row for this device's DevID, which proves the login reached the
        // server.
        assertEquals("001", pos.sql("SELECT UserCode FROM devices WHERE DevID = ?", pos.session.getDevId()));
    }
}
