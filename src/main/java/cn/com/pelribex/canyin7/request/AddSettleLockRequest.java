/*
 * Builds an AddSettleLock XML request for the current table. The Request element carries the
 * device ID and code from the session config and contains only a PointCode from
 * config.getTableCode(); with no state of its own, each toXml call reads the config afresh.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AddSettleLockRequest extends BaseRequest {
	public AddSettleLockRequest(){
		
	}
	@Override
	public String toXml() {
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "AddSettleLock");
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.startTag("", "PointCode");
            xmlSerializer.text(config.getTableCode());
            xmlSerializer.endTag("", "PointCode");
            xmlSerializer.endTag("", "Request");

            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
		
	}

}
