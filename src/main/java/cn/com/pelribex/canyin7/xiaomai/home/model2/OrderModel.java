/*
 * Two order actions: submitting raw request XML and settling by bsid.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model2;

import android.content.Context;

public interface OrderModel {

    void submitOrder(Context context, String requestXml);

    void settleOrder(Context context, String bsid);
}
