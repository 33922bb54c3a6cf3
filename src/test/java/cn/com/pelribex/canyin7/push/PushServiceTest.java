/*
 * Checks the push link between the table map screen and the POS server run by PosFixture. Opening
 * HomeTableActivity adds an open row for the device in pushlinks, destroying the activity closes
 * that row, and a dropped link is reopened as a new row. Pushed messages are judged by their
 * AckCode in pushes and by the MediaPlayer shadows the create listener records, one for each sound
 * played.
 */
package cn.com.pelribex.canyin7.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.push.voice.VoiceManager;
import cn.com.pelribex.canyin7.server.table.PosFixture;
import cn.com.pelribex.canyin7.server.table.activity.HomeTableActivity;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PosFixture pos;
    private String dev;
    private ActivityController<HomeTableActivity> home;
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws Exception {
        // logIn supplies the device id that link rows and pushes are keyed by.
        pos = new PosFixture().logIn();
        dev = pos.session.getDevId();
        home = Robolectric.buildActivity(HomeTableActivity.class, new Intent()).setup();
        // Every MediaPlayer the app creates is recorded in creation order, so index 0 is the first
        // sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each test starts only after exactly one link exists and it is open.
        waitForLinks(1, 1);
    }

    @After
    public void tearDown() {
        // One test destroys the activity itself, so here it is destroyed only if it is still
        // alive.
        if (!home.get().isDestroyed()) home.destroy();
        pos.stop();
    }

    /** Waits until the stand-in has seen that many links of this device, that many of them open. */
    private void waitForLinks(int all, int open) {
        // Counts come back as text, so they are compared as strings; polling gives up after 25000
        // ms.
        AppTestSupport.waitFor(() -> String.valueOf(all).equals(sql("SELECT count(*) FROM pushlinks WHERE DevID = ?", dev))
                && String.valueOf(open).equals(sql("SELECT count(*) FROM pushlinks WHERE DevID = ? AND CloseTime IS NULL", dev)),
                25000);
    }

    private String sql(String query, String arg) {
        try {
            return pos.sql(query, arg);
        } catch (Exception e) {
            // Rethrows unchecked so the helper can be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private String ack(String messageId) {
        // Null when the message has no row in pushes, which is what a message for another device
        // yields.
        return sql("SELECT AckCode FROM pushes WHERE MessageID = ?", messageId);
    }

    /** a sound file in the folder the voice queue reads (fixed when the app first runs), lasting 100 ms */
    private DataSource sound(String name) throws Exception {
        // basePath is private and static, read by reflection so the file is created where the
        // voice queue looks.
        Field dir = VoiceManager.class.getDeclaredField("basePath");
        dir.setAccessible(true);
        File f = new File((String) dir.get(null), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        DataSource source = DataSource.toDataSource(f.getAbsolutePath());
        // Registers the empty file as media lasting 100 ms with no preparation delay, so playback
        // can run to END.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
        return source;
    }

    @Test
    public void theTableMapConnectsAsTheDeviceAndLeavingItCloses() throws Exception {
        assertEquals("001", sql("SELECT ServerCode FROM pushlinks WHERE DevID = ?", dev));
        home.destroy();
        waitForLinks(1, 0);
    }

    @Test
    public void aMessageForThisDeviceIsAcknowledgedAndItsSoundsPlayInOrder() throws Exception {
        DataSource table = sound("101.wav");
        DataSource paid = sound("116.wav");
        String id = pos.server.push.push(dev, "101", "101.wav", "116.wav");
        // Done once the message is acknowledged with 1 and the second player has reached END, so
        // both sounds played through.
        AppTestSupport.waitFor(() -> "1".equals(ack(id)) && players.size() > 1
                && players.get(1).getState() == ShadowMediaPlayer.State.END, 10000);
        assertEquals(Arrays.asList(table, paid), Arrays.asList(players.get(0).getDataSource(), players.get(1).getDataSource()));
    }

    @Test
    public void aMessageForAnotherDeviceOrForATableNotHereIsNotPlayed() throws Exception {
        sound("101.wav");
        sound("999.wav");
        String other = pos.server.push.push("860000000000002", "101", "101.wav");
        String unknownTable = pos.server.push.push(dev, "999", "999.wav");
        // Once the message for a table not on this device is acknowledged with 1, nothing has
        // played, and the message for another device has no acknowledgement at all.
        AppTestSupport.waitFor(() -> "1".equals(ack(unknownTable)), 10000);
        assertNull(ack(other));
        assertTrue(players.isEmpty());
    }

    @Test
    public void aDroppedConnectionIsReopened() throws Exception {
        pos.server.push.drop(dev);
        // The drop closes the first row and the reconnect adds a second, so two rows exist and one
        // of them is open.
        waitForLinks(2, 1);
    }
}
