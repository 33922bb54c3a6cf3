/*
 * Serializes a ChangePoint command to an XML string: a Request root with CMD, DevID and DevCode
 * attributes, then PointCode and DestPointCode children from the constructor. Device values come
 * from the inherited config each time toXml runs.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ChangePointRequest extends BaseRequest {

	private String pointCode;
	private String destPointCode;

	public ChangePointRequest(String pointCode, String destPointCode) {
		super();
		this.pointCode = pointCode;
		this.destPointCode = destPointCode;
	}

	@Override
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			xs.startDocument("UTF-8", true);
			xs.startTag("", "Request");
			xs.attribute("", "CMD", "ChangePoint");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			xs.text(pointCode);
			xs.endTag("", "PointCode");
			xs.startTag("", "DestPointCode");
			xs.text(destPointCode);
			xs.endTag("", "DestPointCode");
			xs.endTag("", "Request");
			xs.endDocument();
		} catch (Exception e) {
			// Any serializer exception is rethrown unchecked, so toXml declares no checked
			// exception.
			throw new RuntimeException(e);
		}

		return sw.toString();
	}

}
