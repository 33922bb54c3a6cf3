/*
 * Builds a PrintminBill XML request for the bill whose BSID is given to the constructor. toXml
 * writes the device ID and code from the session config, with that BSID as the only child element.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PrintMinBillRequest extends BaseRequest {

	String bsid;
	
	public PrintMinBillRequest(String bsid){
		// Unlike PrintPreBillRequest, which sends the table's PointCode, this request sends only
		// the BSID.
		this.bsid = bsid;
	}
	
	
	 @Override
	    public String toXml() {
	        XmlSerializer xmlSerializer = Xml.newSerializer();
	        StringWriter stringWriter = new StringWriter();
	        try {
	            xmlSerializer.setOutput(stringWriter);
	            xmlSerializer.startDocument("UTF-8", true);
	            xmlSerializer.startTag("", "Request");
	            xmlSerializer.attribute("", "CMD", "PrintminBill");
	            xmlSerializer.attribute("", "DevID", config.getDevId());
	            xmlSerializer.attribute("", "DevCode", config.getDevCode());
	            xmlSerializer.startTag("", "BSID");
	            xmlSerializer.text(bsid);
	            xmlSerializer.endTag("", "BSID");
	            xmlSerializer.endTag("", "Request");

	            xmlSerializer.endDocument();
	            String xmlString = stringWriter.toString();
	            return xmlString;
	        } catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	    }
}
