/*
 * Base for card readers that report only through the listener set by setListener. Subclasses read
 * in readContactless or readMagnetic and pass the outcome to the protected notify methods.
 */
package cn.com.pelribex.canyin7.card;

import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.canyin7.TCSLApplication;

/**
 * 会员卡读卡器: a device reader that reports through a CardReadListener. notifyNoReader means the
 * device has no reader to use; notifyCard brings the card number.
 */
public abstract class CardReader {
    protected Context context;
    /**
     * May be null; every notify call is then dropped.
     */
    private CardReadListener listener;

    public CardReader(Context context) {
        this.context = context;
    }

    public void setListener(CardReadListener listener) {
        this.listener = listener;
    }

    protected void notifyNoReader() {
        if (listener != null) {
            listener.onNoReader();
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

    /**
     * 设备类型 4(盒子) 和 8(CPOS) 带读卡器
     */
    public static boolean isCardReaderSupported() {
        // Read from the app config on each call, not cached.
        int equipment = TCSLApplication.getInstance().getAppConfig().getEquipment();
        return equipment == 4 || equipment == 8;
    }

    /**
     * Empty hooks that subclasses override when they need the screen's resume or new-intent
     * events.
     */
    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public abstract void readContactless();

    public abstract void readMagnetic();

    public abstract void release();
}
