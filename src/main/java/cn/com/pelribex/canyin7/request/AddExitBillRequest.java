/*
 * Builds an AddExitBill XML request listing items to take off the current table's bill. The
 * constructor stores the authorisation number, one cancel reason and the item maps, and fixes
 * PDAIndex from the session config. toXml then writes a Request element with device attributes,
 * PointCode, PDAIndex and AuthNO, followed by one Item per map.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class AddExitBillRequest extends BaseRequest{
	private String authNo;
	private String cancelReason;
	/**
	 * The empty initial value is always overwritten in the only constructor, so toXml never sends
	 * it.
	 */
	private String pdaIndex ="";
	private ArrayList<HashMap<String, Object>> items;
	
	public AddExitBillRequest(String authNo, String cancelReason, ArrayList<HashMap<String, Object>> items){
		this.authNo = authNo;
		this.cancelReason = cancelReason;
		this.items = items;	
		// Computed once here rather than in toXml, so repeated toXml calls on one object reuse the
		// same PDAIndex. config is already set because BaseRequest's field initializers run before
		// this body.
		this.pdaIndex = config.buildDateKey();
	}

	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();

		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "AddExitBill");
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(config.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "PDAIndex");
			xmlSerializer.text(pdaIndex);
			xmlSerializer.endTag("", "PDAIndex");
			xmlSerializer.startTag("", "AuthNO");
			xmlSerializer.text(authNo);
			xmlSerializer.endTag("", "AuthNO");
			xmlSerializer.startTag("", "ItemList");
			// Each map must hold every key read below; a missing key gives null, toString throws
			// NullPointerException, and the catch rethrows it as RuntimeException. An empty list
			// still emits an empty ItemList.
			for (int i = 0; i < items.size(); i++) {
				xmlSerializer.startTag("", "Item");
				xmlSerializer.attribute("", "SCID", items.get(i).get("SCID").toString());
				xmlSerializer.attribute("", "ItemCode", items.get(i).get("ItemCode").toString());
				xmlSerializer.attribute("", "Quantity", items.get(i).get("Quantity").toString());
				// SgQuantity is fixed at 0, and CancReasCode repeats the single constructor
				// reason, so two maps give two Item elements with the same reason.
				xmlSerializer.attribute("", "SgQuantity", "0");
				xmlSerializer.attribute("", "CancReasCode", cancelReason);
				xmlSerializer.attribute("", "ItemSizeID", items.get(i).get("SizeID").toString());
				xmlSerializer.attribute("", "SMItemFlg", items.get(i).get("SMItemFlg").toString());
				xmlSerializer.attribute("", "DiscFlg", items.get(i).get("DiscFlg").toString());
				xmlSerializer.attribute("", "UnitId", items.get(i).get("UnitId").toString());
				xmlSerializer.attribute("", "ItemType", items.get(i).get("ItemType").toString());
				xmlSerializer.attribute("", "MethodText", items.get(i).get("MethodText").toString());
				xmlSerializer.attribute("", "IsChangePrice", items.get(i).get("IsChangePrice").toString());
				xmlSerializer.attribute("", "ServeWayId", items.get(i).get("ServeWayId").toString());
				xmlSerializer.attribute("", "RzFreeId", items.get(i).get("RzFreeId").toString());
				xmlSerializer.attribute("", "TempItemName", items.get(i).get("TempItemName").toString());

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
