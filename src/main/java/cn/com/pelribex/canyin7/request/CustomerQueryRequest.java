/*
 * Builds the CXHY request, which sends a single filter string in a CustomerFilter element under
 * the usual CMD, DevID and DevCode root attributes.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CustomerQueryRequest extends BaseRequest {
    private String customerFilter;

    public CustomerQueryRequest(String customerFilter) {
        super();
        this.customerFilter = customerFilter;
    }
    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CXHY");  
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode",config.getDevCode());
            serializer.startTag("", "CustomerFilter"); 
                // The filter goes out exactly as given, apart from the serializer's escaping of
                // markup characters. For example, "A&B" is sent as "A&amp;B".
                serializer.text(customerFilter);
            serializer.endTag("", "CustomerFilter");  
            serializer.endTag("", "Request");
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }
}
