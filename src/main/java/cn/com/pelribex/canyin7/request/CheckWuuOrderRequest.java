/*
 * Builds a CheckWuuOrder XML request. Its only child, LastRvTime, is filled from
 * config.getTimeStamp() when toXml runs, alongside the device code and ID attributes.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CheckWuuOrderRequest extends BaseRequest{
	
	public CheckWuuOrderRequest(){
		
	}
	
	@Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "CheckWuuOrder");
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.attribute("", "DevID", config.getDevId());		
            xmlSerializer.startTag("", "LastRvTime");
            // Read at serialisation time, not at construction, so the value reflects the config as
            // it stands when toXml is called.
            xmlSerializer.text(config.getTimeStamp());
            xmlSerializer.endTag("", "LastRvTime");
            xmlSerializer.endTag("", "Request");

            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
