/*
 * Serializes a Discount command to XML: the Request root with CMD, DevID and DevCode attributes,
 * then PointCode, DiscType, DiscScale, DiscPlanID and AuthNo children. Unlike the other requests
 * here, it takes no point code in its constructor and reads the table code from config instead.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DiscountRequest extends BaseRequest {

	private String discType;
	private String discScale;
	private String discPlanId;
	private String authNo;

	/**
	 * All four values are stored as given and written verbatim; none is parsed or range-checked.
	 */
	public DiscountRequest(String discType, String discScale, String discPlanId, String authNo) {
		super();
		this.discType = discType;
		this.discScale = discScale;
		this.discPlanId = discPlanId;
		this.authNo = authNo;
	}

	@Override
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			xs.startDocument("UTF-8", true);
			xs.startTag("", "Request");
			xs.attribute("", "CMD", "Discount");
			xs.attribute("", "DevID", config.getDevId());
			xs.attribute("", "DevCode", config.getDevCode());
			xs.startTag("", "PointCode");
			// The point code is read from config when toXml runs, so it reflects the device
			// state then, not at construction.
			xs.text(config.getTableCode());
			xs.endTag("", "PointCode");
			xs.startTag("", "DiscType");
			xs.text(discType);
			xs.endTag("", "DiscType");
			xs.startTag("", "DiscScale");
			xs.text(discScale);
			xs.endTag("", "DiscScale");
			xs.startTag("", "DiscPlanID");
			xs.text(discPlanId);
			xs.endTag("", "DiscPlanID");
			// Spelled AuthNo here but AuthNO in CxmdRequest.
			xs.startTag("", "AuthNo");
			xs.text(authNo);
			xs.endTag("", "AuthNo");
			xs.endTag("", "Request");
			xs.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sw.toString();
	}

}
