/*
 * Sends CMD HttpParams2 through PlainCommandRequest; the request names no table or area.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Fetches the states of all tables; the reply holds PointList (Code, CurrStateFlg, LastTotal, PeopleQty) and SystemDatetime.
 */
public class HttpParams2 extends PlainCommandRequest {

    public HttpParams2() {
        super("HttpParams2");
    }
}
