/*
 * Builds a Querybill XML request for the session's current table. The constructor stores a bill
 * type string, and toXml writes the table code from config as PointCode, followed by that type as
 * BillType.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryBillRequest extends BaseRequest {

	private String  billType;
	
	public QueryBillRequest(String billType){
		// Passed through unchanged; no check on accepted type values is made here.
		this.billType = billType;
	}
	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();

		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "Querybill");
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(config.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "BillType");
			xmlSerializer.text(billType);
			xmlSerializer.endTag("", "BillType");
			xmlSerializer.endTag("", "Request");

			xmlSerializer.endDocument();
			String xmlString = stringWriter.toString();
			return xmlString;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
