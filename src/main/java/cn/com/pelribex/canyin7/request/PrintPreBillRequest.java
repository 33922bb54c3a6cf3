/*
 * Builds a PrintPreBill XML request for the session's current table. It holds no state: each toXml
 * call reads the device ID, device code and table code from the session config and writes the
 * table code as PointCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PrintPreBillRequest extends BaseRequest {

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();

		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "PrintPreBill");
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
			// Serializer errors are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
