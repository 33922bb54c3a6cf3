/*
 * Gives fragments access to the host activity's shared OrderItemLoader; each fragment casts its
 * activity to this interface on attach.
 */
package cn.com.pelribex.canyin7.server.method;

import cn.com.pelribex.canyin7.server.addorder.service.OrderItemLoader;

public interface OrderProvider {
    OrderItemLoader getOrderHelper();
}
