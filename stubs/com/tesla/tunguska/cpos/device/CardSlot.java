package com.tesla.tunguska.cpos.device;

/**
 * Part of the Tesla CPOS card reader stand-ins: holds the card a test presents to a reader until the reader
 * takes it. There is no card unless a test presents one.
 */
class CardSlot<T> {
    private T card;

    synchronized void present(T card) {
        this.card = card;
        notifyAll();
    }

    /** waits up to timeoutMs (negative: without limit) while the reader is open; null when no card came */
    synchronized T take(Device reader, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (card == null && reader.opened) {
            long left = timeoutMs < 0 ? 0 : end - System.currentTimeMillis();
            if (timeoutMs >= 0 && left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
        T taken = card;
        card = null;
        return taken;
    }

    synchronized void wake() {
        notifyAll();
    }
}
