/*
 * Builds the GetPayState request for one payWayId and bsCode, adding the device's table code from
 * config. The root attributes are written in the order CMD, DevCode, DevID.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetPayStateRequest extends BaseRequest {    
    private String payWayId;
    private String bsCode;

    /**
     * The argument order is payWayId then bsCode, matching the order of their elements in toXml.
     */
    public GetPayStateRequest(String payWayId,String bsCode) {
        super();
        this.payWayId = payWayId;
        this.bsCode = bsCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "GetPayState");  
            serializer.attribute("", "DevCode",config.getDevCode());
            serializer.attribute("", "DevID", config.getDevId());
            // PointCode comes from config. PayWayID and BSCode come from the constructor and
            // are written unchanged.
            serializer.startTag("", "PointCode");  
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");  
            serializer.startTag("", "PayWayID");
                serializer.text(payWayId); 
             // Indentation here is cosmetic. Nesting comes only from the startTag/endTag pairs,
             // and each endTag must name the tag it closes, or the serializer throws.
             serializer.endTag("", "PayWayID");  
             serializer.startTag("", "BSCode");
                 serializer.text(bsCode); 
              serializer.endTag("", "BSCode");  
            serializer.endTag("", "Request");
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }

}
