/*
 * Builds a Hasten XML request for selected items on the current table. The constructor keeps the
 * list of item maps, and toXml writes one Item per map under ItemList, after the device attributes
 * and the table's PointCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class HastenRequest extends BaseRequest {

	private ArrayList<HashMap<String, Object>> items;
	
	public HastenRequest(ArrayList<HashMap<String, Object>> items){
		this.items = items;
	}
	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "Hasten");
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(config.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "ItemList");
			// Only three keys are read from each map: SCID, ItemCode (sent as Code) and SizeID
			// (sent as ItemSizeID). Other keys are ignored, and a missing one causes a
			// NullPointerException that the catch wraps in RuntimeException.
			for (int i=0; i< items.size(); i++){
				xmlSerializer.startTag("", "Item");
				xmlSerializer.attribute("", "SCID", items.get(i).get("SCID").toString());
				xmlSerializer.attribute("", "Code", items.get(i).get("ItemCode").toString());
				xmlSerializer.attribute("", "ItemSizeID", items.get(i).get("SizeID").toString());
				xmlSerializer.endTag("", "Item");
			}
			xmlSerializer.endTag("", "ItemList");
			xmlSerializer.endTag("", "Request");
			
			xmlSerializer.endDocument();
			String xmlString = stringWriter.toString();
			return xmlString;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
