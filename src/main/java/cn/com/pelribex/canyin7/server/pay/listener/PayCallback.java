/*
 * Callbacks for closing a fragment, a payment result carrying a card number, and cancelling a
 * card.
 */
package cn.com.pelribex.canyin7.server.pay.listener;

public interface PayCallback {
    void closeVipFragment();

    void onPayResult(String cardNo);

    void onCancelCard();
}
