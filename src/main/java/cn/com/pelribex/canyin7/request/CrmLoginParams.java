/*
 * Sends CMD CrmLoginParams through PlainCommandRequest; no card or user values travel with it.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Fetches the CRM login data; the reply holds CRMType and the CRM7 or online-CRM settings.
 */
public class CrmLoginParams extends PlainCommandRequest {

    public CrmLoginParams() {
        super("CrmLoginParams");
    }
}
