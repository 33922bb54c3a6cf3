/*
 * Builds the ManualPay request from bsid, bsCode and payWayId given at construction. Each is
 * written as a child element under CMD, DevID and DevCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ManualPayRequest extends BaseRequest {
    private String bsid;
    private String bsCode;
    private String payWayId;

    /**
     * The parameter is spelled bscode but is stored in bsCode. The argument order (bsid, bscode,
     * payWayId) matches the element order in toXml.
     */
    public ManualPayRequest(String bsid,String bscode,String payWayId) {
        super();
        this.bsid = bsid;
        this.bsCode = bscode;
        this.payWayId = payWayId;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "ManualPay");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());
            // The elements are BSID, BSCode, PayWayID, in that order. No PointCode is included.
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID"); 
            serializer.startTag("", "BSCode"); 
                serializer.text(bsCode);
            serializer.endTag("", "BSCode"); 
            serializer.startTag("", "PayWayID"); 
                serializer.text(payWayId);
            serializer.endTag("", "PayWayID");            
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }
}
