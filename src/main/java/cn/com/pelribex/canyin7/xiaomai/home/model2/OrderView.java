/*
 * Callbacks OrderModelImpl uses to report settle and submit outcomes, with error text.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model2;

public interface OrderView {
    void onSettleSucceeded();

    void onSettleFailed(String errorMessage);

    void onSubmitSucceeded(String bsid, String ssid, String msg);

    void onSubmitFailed(String errorMessage);


}
