/*
 * Builds a CheckWuuReserve XML request. The constructor stores a type string, and toXml writes it
 * as the Type child of a Request element that also carries the device code and ID from the session
 * config.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CheckWuuReserveRequest extends BaseRequest {
    private String type;
    
    public CheckWuuReserveRequest(String type) {
    	// Stored unchecked; the caller's string is sent as Type text, with the serializer escaping
    	// any markup characters.
    	this.type = type;
    }
    
	@Override
	public String toXml() {
	    XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "CheckWuuReserve");
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.startTag("", "Type");
            xmlSerializer.text(type);
            xmlSerializer.endTag("", "Type");
            xmlSerializer.endTag("", "Request");
            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

}
