/*
 * Sends CMD BillList through PlainCommandRequest, carrying no filter or paging values.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Lists the online (booked) orders; the reply holds BillList and NewRvTime.
 */
public class BillListRequest extends PlainCommandRequest {

    public BillListRequest() {
        super("BillList");
    }
}
