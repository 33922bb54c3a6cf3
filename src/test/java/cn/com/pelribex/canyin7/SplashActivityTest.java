/*
 * Drives SplashActivity under Robolectric with Wi-Fi reported as connected and a local PosServer
 * answering on port 9000. One test serves a newer APK version and follows the offer dialog through
 * the download to the installer intent. The other seeds a broadcast address so the server shows up
 * in a pick list, and the chosen address lands in the shared AppSession. Each test starts its own
 * server, and @After stops it so the port is free for the next test.
 */
package cn.com.pelribex.canyin7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.pelribex.canyin7.server.MobileMain;
import posserver.PosServer;

/** The splash screen on Wi-Fi: the app-update check and the UDP discovery of the POS server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The application's single AppSession, so the server IP written or read here is the one the
     * activity uses.
     */
    private final AppSession session = TCSLApplication.getInstance().getAppConfig();
    /**
     * Fresh temporary root handed to PosServer; the APK it serves is written under
     * PosServer.APK_PATH inside it.
     */
    private File dir;
    /**
     * Stays null until a test starts a server, which is why stopServer checks it.
     */
    private PosServer server;

    @Before
    public void wifiOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network on the shadow ConnectivityManager, because both
        // tests follow the Wi-Fi path of the splash screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dir = Files.createTempDirectory("pos").toFile();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Polls until the most recent AlertDialog exists and is showing, with a limit of 10000, then
     * returns that dialog.
     */
    private static AlertDialog waitForDialog() {
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerApkIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // 4096 bytes all set to 7 give a known payload, so the downloaded copy can be compared
        // byte for byte.
        byte[] apk = new byte[4096];
        Arrays.fill(apk, (byte) 7);
        File served = new File(dir, PosServer.APK_PATH);
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        server = PosServer.start(9000, 0, dir);
        // 1.1.46 is one step above the app's own 1.1.45 named in the expected message, so the
        // splash screen offers an update.
        server.set("ApkVersion", "1.1.46");
        session.setServerIp("127.0.0.1");

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog offer = waitForDialog();
        // The message reads "current version:1.1.45, new version found:1.1.46"; contains() allows
        // other text around it.
        assertTrue(shadowOf(offer).getMessage().toString().contains("当前版本:1.1.45, 发现新版本:1.1.46"));
        // Accepting the offer starts the download; the next screen is the installer intent checked
        // below.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = AppTestSupport.nextScreen(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download goes to newTCSLMenu.apk in external storage, and the intent's data path
        // must point at that same file.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "newTCSLMenu.apk");
        assertEquals(downloaded.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void discoveryListsTheServerAndThePickIsStored() throws Exception {
        server = PosServer.start(9000, 9001, dir);
        // The broadcast address is set to loopback in the TCSLSetting preferences, so the
        // discovery request reaches the local server.
        app.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE).edit()
                .putString("BroadcastAddress", "127.0.0.1").commit();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog list = waitForDialog();
        // Exactly one entry, the address of the only server that answered.
        assertEquals(Arrays.asList("127.0.0.1"), Arrays.asList(shadowOf(list).getItems()));
        // Picking row 0 must store that address as the session's server IP.
        shadowOf(list).clickOnItem(0);
        assertEquals("127.0.0.1", session.getServerIp());

        // the server's APK is not newer: on to the login screen
        assertEquals(MobileMain.class.getName(), AppTestSupport.nextScreen(splash).getComponent().getClassName());
    }
}
