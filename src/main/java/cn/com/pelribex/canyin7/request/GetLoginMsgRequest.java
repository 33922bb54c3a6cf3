/*
 * Builds the GetLoginMsg request. It sends the bsid given to the constructor together with the
 * device's table code, under a root carrying CMD, DevID and DevCode.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Fetches login messages for one bill. config is read on each toXml call, so the output
 * reflects device values at serialization time, not at construction.
 */
public class GetLoginMsgRequest extends BaseRequest {   
    /**
     * Set once in the constructor and written verbatim into the BSID element.
     */
    private String bsid;
    
    public GetLoginMsgRequest(String bsid) {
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
            serializer.attribute("", "CMD", "GetLoginMsg");  
            serializer.attribute("", "DevID", config.getDevId());  
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID");  
            // PointCode comes after BSID. Its value is the configured table code, not a
            // constructor argument, so two requests with the same bsid can differ here.
            serializer.startTag("", "PointCode");
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }

}
