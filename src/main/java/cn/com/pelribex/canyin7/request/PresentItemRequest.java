/*
 * Builds a PresentItem XML request that marks items on the current table's bill as given free
 * under an authorisation number. The constructor keeps that number and the item maps. toXml writes
 * the device attributes, PointCode and PresentAuthNo, then one Item per map.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class PresentItemRequest extends BaseRequest {

	private String presentAuthNo;
	private ArrayList<HashMap<String, Object>> items;
	
	public PresentItemRequest(String presentAuthNo, ArrayList<HashMap<String, Object>> items){
		this.presentAuthNo = presentAuthNo;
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
			xmlSerializer.attribute("", "CMD", "PresentItem");
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(config.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "PresentAuthNo");
			xmlSerializer.text(presentAuthNo);
			xmlSerializer.endTag("", "PresentAuthNo");
			xmlSerializer.startTag("", "ItemList");
			// Map keys differ from attribute names: ReasonCode is sent as FreeReasID and Count as
			// Quantity, so callers must fill Count, not Quantity. Each map needs SCID, ItemCode,
			// ReasonCode and Count; a missing key makes toString throw, and the catch rethrows it
			// as RuntimeException. An empty list yields an empty ItemList.
			for (int i = 0; i < items.size(); i++) {
				xmlSerializer.startTag("", "Item");
				xmlSerializer.attribute("", "SCID", items.get(i).get("SCID").toString());
				xmlSerializer.attribute("", "ItemCode", items.get(i).get("ItemCode").toString());
				xmlSerializer.attribute("", "FreeReasID", items.get(i).get("ReasonCode").toString());
				xmlSerializer.attribute("", "Quantity", items.get(i).get("Count").toString());
				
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
