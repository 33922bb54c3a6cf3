package com.tesla.tunguska.cpos.device;

/**
 * Stand-in for the Tesla CPOS contactless card reader. A Mifare S50 card (sub type 1) is tapped only when a test
 * calls {@link #tap(byte[])} with its block 2; waitForCard blocks until then, until the timeout or until the reader
 * is closed. Every key is accepted.
 */
public class ContactlessCardReader extends Device {

    private static final CardSlot<byte[]> slot = new CardSlot<byte[]>();
    private byte[] block;

    /** a test taps a card whose block 2 holds these bytes */
    public static void tap(byte[] block2) {
        slot.present(block2);
    }

    /** 0 when a card was tapped within timeout ms (negative: no limit) */
    public int waitForCard(int mode, int count, int timeout) {
        block = slot.take(this, timeout);
        return block != null ? 0 : -1;
    }

    /** fills the card type and the sub type (1: Mifare S50) */
    public int getCardType(int[] cardType, int[] subType) {
        cardType[0] = 0;
        subType[0] = 1;
        return block != null ? 0 : -1;
    }

    public int verifyPinMifare(int keyType, int sector, byte[] key) {
        return block != null ? 0 : -1;
    }

    /** copies block 2 of the tapped card into data */
    public int readMifare(int sector, int blockIndex, byte[] data) {
        if (block == null || blockIndex != 2) {
            return -1;
        }
        int length = Math.min(data.length, block.length);
        System.arraycopy(block, 0, data, 0, length);
        return length;
    }

    @Override
    public int close() {
        super.close();
        slot.wake();
        return 0;
    }
}
