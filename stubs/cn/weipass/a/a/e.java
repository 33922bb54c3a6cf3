package cn.weipass.a.a;

/**
 * Stand-in for the WangPOS (weipass) magnetic stripe card reader, under the obfuscated name the callers use.
 * A card is swiped only when a test calls {@link #swipe(String)}; each read hands it out once.
 */
public class e {
    private static String track2;

    /** a test swipes a card with this track 2 */
    public static synchronized void swipe(String track) {
        track2 = track;
    }

    /** reads the tracks of a swiped card: [track 1, track 2, track 3], or null when no card was swiped */
    public String[] b() {
        synchronized (e.class) {
            if (track2 == null) {
                return null;
            }
            String[] tracks = {null, track2, null};
            track2 = null;
            return tracks;
        }
    }
}
