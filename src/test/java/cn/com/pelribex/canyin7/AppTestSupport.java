/*
 * Test helpers for Robolectric. waitFor alternates between advancing the paused main looper and
 * sleeping the real thread, so work from background threads can reach the looper, and it fails
 * after a timeout. launch, nextScreen and waitForMessage build on waitFor. start opens an activity
 * after clearing the static repeat-tap timestamps and records home screens; call closeHomes
 * between tests so those screens do not carry over into the next test.
 */
package cn.com.pelribex.canyin7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelribex.canyin7.server.table.BaseHomeSlidingActivity;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;

/** Drives the main looper while background threads of the app finish their work. */
public class AppTestSupport {
    public interface Condition {
        boolean met();
    }

    public static void waitFor(Condition condition, long millis) {
        // The deadline is wall-clock time, not the looper's fake clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // This moves the shadow main looper's clock ahead 20 ms and runs the tasks now due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.met()) {
                return;
            }
            try {
                // A real sleep gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Each round sleeps at least 20 ms, so 10000 ms allows at most 500 rounds.
        throw new AssertionError("condition not met in " + millis + " ms");
    }

    /** Runs SplashActivity as the launcher does and returns the Intent it starts next. */
    public static Intent launch() {
        // setup takes the activity through create, start and resume.
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Waits until the screen starts another one and returns the Intent it started. */
    public static Intent nextScreen(final Activity from) {
        // The peek does not consume the Intent; the get then removes it, so the next call sees the
        // following one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until a message dialog shows that text. */
    public static void waitForMessage(final String text) {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View info = d.findViewById(R.id.info);
                // Only showing dialogs with an R.id.info view count, and the text must match
                // exactly.
                if (d.isShowing() && info != null && ((TextView) info).getText().toString().equals(text)) return true;
            }
            return false;
        }, 10000);
    }

    /**
     * The list is static, so it holds controllers until closeHomes clears it.
     */
    private static final List<ActivityController<?>> HOMES = new ArrayList<ActivityController<?>>();

    /** Closes the home screens opened by start(), as leaving them does: their push link ends and tries no more. */
    public static void closeHomes() {
        for (ActivityController<?> c : HOMES) {
            // Screens already destroyed are skipped.
            if (!c.get().isDestroyed()) c.destroy();
        }
        HOMES.clear();
    }

    /** Opens a screen; a tap in an earlier test does not count as a repeated tap here. */
    public static <T extends Activity> T start(Intent intent, Class<T> cls) {
        try {
            for (String name : new String[] {"lastTimeA", "lastTimeB"}) {
                Field last = RepeatCallGuard.class.getDeclaredField(name);
                last.setAccessible(true);
                // The fields are static, so a null instance is passed and each is set to 0.
                last.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Only home screens are recorded for closeHomes.
        if (c.get() instanceof BaseHomeSlidingActivity) HOMES.add(c);
        return c.get();
    }
}
