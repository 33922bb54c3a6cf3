/*
 * Sends CMD Menu through PlainCommandRequest, with no class or item filter in the request.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Asks for the temporary dishes; the reply's ItemList holds items with cItemID, cName, cCode,
 * cKeyWD, cUnitName, cItemClasID and mStdPr.
 */
public class MenuRequest extends PlainCommandRequest {

    public MenuRequest() {
        super("Menu");
    }
}
