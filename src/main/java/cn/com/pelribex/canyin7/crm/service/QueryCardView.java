/*
 * Callbacks for the two card lookups: one card found by card number and the card list found by
 * mobile number, each with error and end notifications.
 */
package cn.com.pelribex.canyin7.crm.service;

import cn.com.pelribex.canyin7.crm.bean.QueryCardByMobileResponseBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardResponseBean;

public interface QueryCardView extends BaseView {

    void onCardLoaded(QueryCardResponseBean response);

    void onCardError(String message);

    void onCardFinished();

    void onCardByMobileLoaded(QueryCardByMobileResponseBean response);

    void onCardByMobileError(String message);

    void onCardByMobileFinished();
}
