package com.tesla.tunguska.cpos.device;

/**
 * Stand-in for the Tesla CPOS magnetic stripe card reader. A card is swiped only when a test calls
 * {@link #swipe(String)}; waitForCard blocks until then, until the timeout or until the reader is closed.
 */
public class MagneticStripeCardReader extends Device {

    private static final CardSlot<String> slot = new CardSlot<String>();
    private String track2;

    /** a test swipes a card with this track 2 */
    public static void swipe(String track2) {
        slot.present(track2);
    }

    /** 0 when a card was swiped within timeout ms */
    public int waitForCard(int timeout) {
        track2 = slot.take(this, timeout);
        return track2 != null ? 0 : -1;
    }

    /** track 0, 1 or 2 of the last card; only track 2 (index 1) is recorded */
    public byte[] getTrackData(int index) {
        return index == 1 && track2 != null ? track2.getBytes() : null;
    }

    @Override
    public int close() {
        super.close();
        slot.wake();
        return 0;
    }
}
