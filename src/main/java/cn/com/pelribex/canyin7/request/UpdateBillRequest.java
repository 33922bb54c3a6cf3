/*
 * Serializes an UpdateBill command to XML: the Request root with CMD, DevID and DevCode
 * attributes, then PointCode, PeopQty and IsInnerPrice children from the constructor.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UpdateBillRequest extends BaseRequest {

	private String pointCode;
	/**
	 * Text as given; no number check is made before it is written.
	 */
	private String peopQty;
	private boolean innerPrice;

	public UpdateBillRequest(String pointCode, String peopQty, boolean innerPrice) {
		super();
		this.pointCode = pointCode;
		this.peopQty = peopQty;
		this.innerPrice = innerPrice;
	}

	@Override
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			xs.startDocument("UTF-8", true);
			xs.startTag("", "Request");
			xs.attribute("", "CMD", "UpdateBill");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			xs.text(pointCode);
			xs.endTag("", "PointCode");
			xs.startTag("", "PeopQty");
			xs.text(peopQty);
			xs.endTag("", "PeopQty");
			xs.startTag("", "IsInnerPrice");
			// True writes the text 1 and false writes 0 inside IsInnerPrice.
			xs.text(innerPrice ? "1" : "0");
			xs.endTag("", "IsInnerPrice");
			xs.endTag("", "Request");
			// endDocument closes any open tags and flushes output before the writer is read.
			xs.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sw.toString();
	}

}
