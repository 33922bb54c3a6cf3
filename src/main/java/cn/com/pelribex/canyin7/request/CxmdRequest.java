/*
 * Serializes a CXMD command to XML: the Request root with CMD, DevID and DevCode attributes, then
 * PointCode, AuthNO and OrderType children in that order, all from the constructor.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CxmdRequest extends BaseRequest {

	private String pointCode;
	private String authNo;
	private String orderType;

	public CxmdRequest(String pointCode, String authNo, String orderType) {
		super();
		this.pointCode = pointCode;
		this.authNo = authNo;
		this.orderType = orderType;
	}

	@Override
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			xs.startDocument("UTF-8", true);
			xs.startTag("", "Request");
			xs.attribute("", "CMD", "CXMD");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			xs.text(pointCode);
			xs.endTag("", "PointCode");
			// The tag is written AuthNO, unlike the AuthNo of DiscountRequest; XML names are
			// case-sensitive, so the spelling must match what the receiver reads.
			xs.startTag("", "AuthNO");
			xs.text(authNo);
			xs.endTag("", "AuthNO");
			xs.startTag("", "OrderType");
			xs.text(orderType);
			xs.endTag("", "OrderType");
			xs.endTag("", "Request");
			xs.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sw.toString();
	}

}
