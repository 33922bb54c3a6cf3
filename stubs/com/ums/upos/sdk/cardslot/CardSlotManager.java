package com.ums.upos.sdk.cardslot;

/**
 * Stand-in for the UMS card slot. No card comes by itself: a run hands one over with {@link #putCard(int, String)}
 * (0 and the card number, or a negative code for a failed read), and it goes to the listener of the search going on.
 */
public class CardSlotManager {

    public interface OnCardListener {
        void onCard(int retCode, String data);
    }

    private static OnCardListener current;

    public void searchCard(OnCardListener listener) {
        current = listener;
    }

    public void stopSearch() {
        current = null;
    }

    /** delivers a card to the search going on; false when none is */
    public static boolean putCard(int retCode, String data) {
        OnCardListener listener = current;
        if (listener == null) {
            return false;
        }
        current = null;
        listener.onCard(retCode, data);
        return true;
    }
}
