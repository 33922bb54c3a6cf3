package cn.com.pelribex.canyin7.card;

import android.content.Context;

/**
 * 会员卡读卡器: a device reader that reports through a CardReadListener. notifySuccess means the
 * device has no reader to use; notifyCard brings the card number.
 */
public abstract class CardReader {
    protected Context context;
    private CardReadListener listener;

    public CardReader(Context context) {
        this.context = context;
    }

    public void setListener(CardReadListener listener) {
        this.listener = listener;
    }

    protected void notifySuccess() {
        if (listener != null) {
            listener.onStart();
        }
    }

    protected void notifyCard(String card) {
        if (listener != null) {
            listener.onCardRead(card);
        }
    }

    protected void notifyError(String msg) {
        if (listener != null) {
            listener.onCardError(msg);
        }
    }

    public abstract void readContactless();

    public abstract void readMagnetic();

    public abstract void release();
}
