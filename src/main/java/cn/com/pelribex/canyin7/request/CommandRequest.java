/*
 * Builds a generic request whose CMD attribute is whatever string the constructor receives, so one
 * class serves several commands that share a body. The body always holds BillType, PointCode, BSID
 * and PDAIndex. PointCode is read from config when toXml runs, and the other three come from
 * fields.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CommandRequest extends BaseRequest {   
    private String cmd;
    /**
     * billType, bsid and pdaIndex start as empty strings and the constructor never sets them, so
     * their elements are written with empty content.
     */
    private String billType="";
    private String bsid = "";
    private String pdaIndex ="";
        
    public CommandRequest(String cmd) {
        super();
        this.cmd = cmd;
    }
    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", cmd);  
            // Only DevCode is written on the root. Unlike most requests here, no DevID attribute
            // is sent.
            serializer.attribute("", "DevCode",config.getDevCode());
            serializer.startTag("", "BillType"); 
                serializer.text(billType);
            serializer.endTag("", "BillType");
            serializer.startTag("", "PointCode");
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID");  
            serializer.startTag("", "PDAIndex"); 
                serializer.text(pdaIndex);
            serializer.endTag("", "PDAIndex");
            serializer.endTag("", "Request");
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }

}
