/*
 * Drives the card-reader screen under Robolectric. The test starts the screen and lets the main
 * looper run 300 ms of its time to show that the screen waits while no card is present. It then
 * puts a card on the reader service and checks that the screen ends with RESULT_OK and the card
 * number under barCode.
 */
package cn.com.pelribex.canyin7.server.cardread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.zalratec.sdk.core.service.MasterControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.canyin7.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PutDownCardShanDeTest {
    @Test
    public void aCardPutOnTheReaderOfTypes11And12ComesBackAsTheBarCode() {
        final PutDownCardShanDe screen = AppTestSupport.start(new Intent(), PutDownCardShanDe.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(screen.isFinishing()); // no card yet: the screen waits
        MasterControllerService.putCard("6225000012345678");
        // The reader answers off the test's own call, so the finish is polled for up to 5000 ms
        // rather than checked at once.
        AppTestSupport.waitFor(screen::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("6225000012345678", shadowOf(screen).getResultIntent().getStringExtra("barCode"));
    }
}
