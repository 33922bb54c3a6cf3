package cn.com.pelribex.canyin7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import org.robolectric.android.controller.ActivityController;

/** Drives the main looper while background threads of the app finish their work. */
public class AppTestSupport {
    public interface Condition {
        boolean met();
    }

    public static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in " + millis + " ms");
    }

    /** Runs SplashActivity as the launcher does and returns the Intent it starts next. */
    public static Intent launch() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(new Condition() {
            public boolean met() {
                return shadowOf(splash.get()).peekNextStartedActivity() != null;
            }
        }, 10000);
        return shadowOf(splash.get()).peekNextStartedActivity();
    }

    /** Opens a screen; a tap in an earlier test does not count as a repeated tap here. */
    public static <T extends Activity> T start(Intent intent, Class<T> cls) {
        try {
            for (String name : new String[] {"lastTimeA", "lastTimeB"}) {
                Field last = RepeatCallGuard.class.getDeclaredField(name);
                last.setAccessible(true);
                last.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
