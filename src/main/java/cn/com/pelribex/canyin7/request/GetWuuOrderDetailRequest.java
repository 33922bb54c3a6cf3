/*
 * Builds a GetWuuOrderDetail XML request. The constructor keeps an RvID string, and toXml writes
 * it as the single RvID child of a Request element carrying the device ID and code from the
 * session config.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetWuuOrderDetailRequest extends BaseRequest {

	private String rvId;

	public GetWuuOrderDetailRequest(String rvId) {
		// No PointCode is written for this request; only this RvID follows the device attributes.
		this.rvId = rvId;
	}
	@Override
	public String toXml() {
	    XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "GetWuuOrderDetail");
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.startTag("", "RvID");
            xmlSerializer.text(rvId);
            xmlSerializer.endTag("", "RvID");
            xmlSerializer.endTag("", "Request");
            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}
