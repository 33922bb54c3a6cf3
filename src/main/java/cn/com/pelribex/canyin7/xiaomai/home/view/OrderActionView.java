/*
 * Screen callbacks for ordering: AddorderPresenter shows item dialogs and submit or settle
 * outcomes through them.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

/**
 * 点单操作接口
 */

public interface OrderActionView {

    void showToast(String message);

    void onSubmitSucceeded(String bsid, String ssid, String msg);

    void showPrompt(String message);

    void showItemDialog(OrderItem item);

    void onSettleSucceeded();
}
