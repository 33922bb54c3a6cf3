/*
 * Sends CMD OrderParams through PlainCommandRequest; the request names no item or size ID.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Asks for the current sale limits and sold-out flags; the reply holds Item elements with ItemId,
 * ItemSizeId, IsItemLimit, ItemLimitCount and IsItemSellout.
 */
public class OrderParams extends PlainCommandRequest {

    public OrderParams() {
        super("OrderParams");
    }
}
