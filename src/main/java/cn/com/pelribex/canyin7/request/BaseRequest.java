/*
 * Base for request builders: fields fetch the app singleton and its config at construction;
 * default toXml returns null.
 */
package cn.com.pelribex.canyin7.request;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;

public class BaseRequest implements XmlRequest {

    protected TCSLApplication app = TCSLApplication.getInstance();
    protected AppSession config = app.getExistingConfig();

    public BaseRequest() {
    }

    @Override
    public String toXml() {
        return null;
    }

}
