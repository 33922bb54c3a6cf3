/*
 * Builds the PSPayInfo request from a pointCode and an orderType given by the caller. Both are
 * sent as child elements under CMD, DevID and DevCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PsPayInfoRequest extends BaseRequest {
    private String pointCode;
    private String orderType;

    /**
     * There is no explicit super() call, but Java adds an implicit one, so BaseRequest still
     * initializes first.
     */
    public PsPayInfoRequest(String pointCode, String orderType) {
        this.pointCode = pointCode;
        this.orderType = orderType;
    }
    
    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "PSPayInfo");  
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.startTag("", "PointCode"); 
                // PointCode is the caller's value, not the device table code from config that
                // several other requests use.
                serializer.text(pointCode);
            serializer.endTag("", "PointCode"); 
            serializer.startTag("", "OrderType"); 
                serializer.text(orderType);
            serializer.endTag("", "OrderType");
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            String xmlString = writer.toString();
            return xmlString;  
        } catch (Exception e) {  
            throw new RuntimeException(e);	  
        }
    }
}
