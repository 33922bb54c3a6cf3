/*
 * Builds the Reg request. It has no constructor state, and it sends the configured DevCode and
 * DevID with a fixed DevType element.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class RegRequest extends BaseRequest {
	
	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "Reg");  
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.attribute("", "DevID", config.getDevId());
            serializer.startTag("", "DevType"); 
                // DevType is a constant string, the same on every call, and no field or config
                // value affects it.
                serializer.text("4");
            serializer.endTag("", "DevType");  
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            String xmlString = writer.toString();
            return xmlString;  
        } catch (Exception e) {  
            throw new RuntimeException(e);	  
        } 
	}

}
