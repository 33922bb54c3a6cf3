package cn.weipass.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WangPOS (weipass) printer, under the obfuscated name the callers use. It keeps each text it is
 * given in {@link #printed}; once no text has come for 100 ms it reports the job printed (event 3) to the listener,
 * on the main thread.
 */
public class g {
    /** everything printed, one entry per text */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private cn.weipass.a.a.c.b_2 listener;
    private final Runnable done = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.a(3, "");
            }
        }
    };

    /** font family */
    public enum a_2 {
        SONG
    }

    /** font size */
    public enum b_2 {
        MEDIUM, EXTRALARGE
    }

    /** font style */
    public enum c {
        NORMAL
    }

    /** sets the event listener */
    public void a(cn.weipass.a.a.c.b_2 listener) {
        this.listener = listener;
    }

    /** prints one text */
    public void a(String text, a_2 family, b_2 size, c style, cn.weipass.a.a.c.a_2 gravity) {
        printed.add(text);
        handler.removeCallbacks(done);
        handler.postDelayed(done, 100);
    }
}
