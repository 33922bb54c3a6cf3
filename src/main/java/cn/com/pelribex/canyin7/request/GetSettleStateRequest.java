/*
 * Builds the GetSettleState request, which sends one bsid under a root carrying CMD, DevCode and
 * DevID.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetSettleStateRequest extends BaseRequest {
    private String bsid;

    public GetSettleStateRequest(String bsid) {
        super();
        this.bsid = bsid;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "GetSettleState");  
            serializer.attribute("", "DevCode",config.getDevCode());
            serializer.attribute("", "DevID",config.getDevId());            
            // BSID is the only child element. No PointCode is sent, unlike the pay-state request.
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID");  
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }

}
