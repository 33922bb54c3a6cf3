/*
 * Receives the confirmed typed number, count, VIP flag and shop-radio state.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

public interface SignPlateListener {
    void onSignPlateConfirmed(String input, int count, boolean vip, boolean shop);
}
