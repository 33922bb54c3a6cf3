/*
 * Serializes a ZZMD command to XML: the Request root with CMD, DevID and DevCode attributes, then
 * PointCode, PayWayID and OrderType children, all from the constructor and written in that order.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ZzmdRequest extends BaseRequest {

	private String pointCode;
	private String payWayId;
	private String orderType;

	/**
	 * Same shape as CxmdRequest but with payWayId where that one has authNo; the values are
	 * written verbatim with no checks.
	 */
	public ZzmdRequest(String pointCode, String payWayId, String orderType) {
		super();
		this.pointCode = pointCode;
		this.payWayId = payWayId;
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
			xs.attribute("", "CMD", "ZZMD");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			xs.text(pointCode);
			xs.endTag("", "PointCode");
			xs.startTag("", "PayWayID");
			xs.text(payWayId);
			xs.endTag("", "PayWayID");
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
