/*
 * Serializes a CloseBill command to XML: the shared Request root with CMD, DevID and DevCode
 * attributes and a single PointCode child taken from the constructor.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CloseBillRequest extends BaseRequest {

	private String pointCode;

	public CloseBillRequest(String pointCode) {
		super();
		this.pointCode = pointCode;
	}

	@Override
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			// The prolog declares UTF-8 and standalone yes, though the result is a Java String and
			// is not encoded to bytes here.
			xs.startDocument("UTF-8", true);
			xs.startTag("", "Request");
			xs.attribute("", "CMD", "CloseBill");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			xs.text(pointCode);
			xs.endTag("", "PointCode");
			xs.endTag("", "Request");
			xs.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sw.toString();
	}

}
