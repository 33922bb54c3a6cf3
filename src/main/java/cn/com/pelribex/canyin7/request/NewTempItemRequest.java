/*
 * Builds a NEWTEMPITEM XML request that defines an ad-hoc item by name, price, unit name and class
 * code. Unlike the other requests here, the Request element carries only DevCode, with no DevID
 * and no PointCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class NewTempItemRequest extends BaseRequest {

	private String itemName;
	private String unit;
	private String price;
	private String classCode;
	
	/**
	 * The parameters run name, unit, price, class code, but toXml writes name, price, unit, class
	 * code. The price arrives as a preformatted string.
	 */
	public NewTempItemRequest(String itemName, String unit, String price, String classcode){
		this.itemName = itemName;
		this.unit = unit;
		this.price = price;
		this.classCode =classcode;
	}
	
	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "NEWTEMPITEM");
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			// Element names here use lowercase-prefixed forms such as cItemName and mPrice, unlike
			// the capitalised names in the other requests.
			xmlSerializer.startTag("", "cItemName");
			xmlSerializer.text(itemName);
			xmlSerializer.endTag("", "cItemName");
			xmlSerializer.startTag("", "mPrice");
			xmlSerializer.text(price);
			xmlSerializer.endTag("", "mPrice");
			xmlSerializer.startTag("", "cUnitName");
			xmlSerializer.text(unit);
			xmlSerializer.endTag("", "cUnitName");
			xmlSerializer.startTag("", "cItemClassCode");
			xmlSerializer.text(classCode);
			xmlSerializer.endTag("", "cItemClassCode");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			String xmlString = stringWriter.toString();
			return xmlString;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
