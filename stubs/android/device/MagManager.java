package android.device;

/**
 * Stand-in for the vendor framework magnetic stripe reader (android.device.MagManager, not part of the Android
 * SDK). A card is swiped only when a test calls {@link #swipe(String)}; getAllStripInfo hands it out once, laid out
 * as [track 1 status, track 1 length, track 1, track 2 status, track 2 length, track 2].
 */
public class MagManager {
    private static String track2;

    /** a test swipes a card with this track 2 */
    public static synchronized void swipe(String track) {
        track2 = track;
    }

    public int open() {
        return 0;
    }

    public void close() {
    }

    /** 0 when a swiped card is waiting to be read */
    public int checkCard() {
        synchronized (MagManager.class) {
            return track2 != null ? 0 : -1;
        }
    }

    public int getAllStripInfo(byte[] info) {
        synchronized (MagManager.class) {
            if (track2 == null) {
                return 0;
            }
            byte[] track = track2.getBytes();
            track2 = null;
            int length = Math.min(track.length, info.length - 4);
            info[0] = 0;
            info[1] = 0;
            info[2] = 0;
            info[3] = (byte) length;
            System.arraycopy(track, 0, info, 4, length);
            return length + 4;
        }
    }
}
