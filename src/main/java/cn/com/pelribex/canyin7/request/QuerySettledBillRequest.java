/*
 * Builds a QuerySettledBillDetails XML request for one settled bill. The constructor keeps its
 * BSID, and toXml writes it as the only child element after the device ID and code attributes.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QuerySettledBillRequest extends BaseRequest {

	private String bsid;
	
	public QuerySettledBillRequest(String bsid){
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
			xmlSerializer.attribute("", "CMD", "QuerySettledBillDetails");
			xmlSerializer.attribute("", "DevID", config.getDevId());
			xmlSerializer.attribute("", "DevCode", config.getDevCode());
			xmlSerializer.startTag("", "BSID");
			// The BSID is the sole selector; no table code is included.
			xmlSerializer.text(bsid);
			xmlSerializer.endTag("", "BSID");
			xmlSerializer.endTag("", "Request");
			
			xmlSerializer.endDocument();
			String xmlString = stringWriter.toString();
			return xmlString;
		} catch (Exception e) {
			// Failures come back as RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
