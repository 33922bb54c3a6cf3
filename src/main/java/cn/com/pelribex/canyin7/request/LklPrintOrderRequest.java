/*
 * Builds the LklPrintOrder request from four constructor strings: billType, bsid, ssid and
 * pointCode. toXml writes them as BillType, PointCode, BSID and SSID under the usual CMD, DevID
 * and DevCode attributes.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Print request for a bill. The point code is passed in by the caller, not read from config.
 */
public class LklPrintOrderRequest  extends BaseRequest {
    private String bsid;
    private String ssid;
    private String billType;
    private String pointCode;

    /**
     * The constructor takes (billType, bsid, ssid, pointCode), but toXml writes PointCode second.
     * Callers must follow the constructor order, not the document order.
     */
    public LklPrintOrderRequest(String billType,String bsid,String ssid,String pointCode) {
        super();
        this.billType = billType;
        this.bsid = bsid;
        this.ssid = ssid;
        this.pointCode = pointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "LklPrintOrder");  
            serializer.attribute("", "DevID", config.getDevId());  
            serializer.attribute("", "DevCode", config.getDevCode());
            // BillType is the first child element, written exactly as the caller passed it.
            serializer.startTag("", "BillType"); 
                serializer.text(billType);
            serializer.endTag("", "BillType");
            serializer.startTag("", "PointCode");  
                serializer.text(pointCode);
            serializer.endTag("", "PointCode");  
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID");
            // SSID closes the body. Like BSID, it has no default and is written as stored.
            serializer.startTag("", "SSID"); 
                serializer.text(ssid);
            serializer.endTag("", "SSID");
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }
}
