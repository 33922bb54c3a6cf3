/*
 * Returns the caller's XML string from toXml exactly as given, with no config fields added.
 */
package cn.com.pelribex.canyin7.request;

public class RawXmlRequest extends BaseRequest {

    private String xml;

    public RawXmlRequest(String xml) {
        this.xml = xml;
    }

    @Override
    public String toXml() {
        return xml;
    }
}
