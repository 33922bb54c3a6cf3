/*
 * Defines a payment screen's callbacks: the consume request's outcome, the amount breakdown after
 * each change, and the point count when it is applied or capped.
 */
package cn.com.pelribex.canyin7.crm.service;

import cn.com.pelribex.canyin7.crm.bean.ConsumeResponseBean;

public interface ConsumeView extends BaseView {

    void onConsumeLoaded(ConsumeResponseBean response);

    void onConsumeError(String message);

    void onConsumeFinished();

    void showAmounts(double amount, int points, int ticketAmount, float remaining);

    void onScoreChanged(int pointsUsed);

}
