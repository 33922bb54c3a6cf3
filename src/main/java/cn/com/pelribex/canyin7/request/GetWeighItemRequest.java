/*
 * Builds a GetWeighItem XML request for the current table. It has no fields and no explicit
 * constructor, so the output depends only on the device code, device ID and table code read from
 * the session config when toXml runs.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetWeighItemRequest extends BaseRequest {

	 @Override
	    public String toXml() {
	        XmlSerializer xmlSerializer = Xml.newSerializer();
	        StringWriter stringWriter = new StringWriter();

	        try {
	            xmlSerializer.setOutput(stringWriter);
	            xmlSerializer.startDocument("UTF-8", true);
	            xmlSerializer.startTag("", "Request");
	            xmlSerializer.attribute("", "CMD", "GetWeighItem");
	            xmlSerializer.attribute("", "DevCode", config.getDevCode());
	            xmlSerializer.attribute("", "DevID", config.getDevId());
	            xmlSerializer.startTag("", "PointCode");
	            xmlSerializer.text(config.getTableCode());
	            xmlSerializer.endTag("", "PointCode");
	            xmlSerializer.endTag("", "Request");

	            xmlSerializer.endDocument();
	            String xmlString = stringWriter.toString();
	            return xmlString;
	        } catch (Exception e) {
	            // Serializer failures surface as an unchecked RuntimeException wrapping the cause.
	            throw new RuntimeException(e);
	        }
	    }

}
