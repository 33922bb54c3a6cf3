package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the document shown in the sample below. The point code is the one passed in, not the
 * device's own from config.
 */
public class UpdateBillRemarksRequest extends BaseRequest {
	private String pointCode;
	private String remarkContent;
	
	public UpdateBillRemarksRequest(String pointCode, String remarkContent) {
        super();
        this.pointCode = pointCode;
        this.remarkContent = remarkContent;
    }

    /*
    <?xml version="1.0" encoding="utf-8"?>
    <Request CMD="UpdateBillRemarks" DevID="设备ID" DevCode="设备码">
	    <PointCode></PointCode>
	    <RemarkContent></RemarkContent>
    </Request>
     */
    
    @Override
	public String toXml() {
    	XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "UpdateBillRemarks");  
            serializer.attribute("", "DevID", config.getDevId());  
            serializer.attribute("", "DevCode", config.getDevCode());
            
            serializer.startTag("", "PointCode"); 
                serializer.text(pointCode);
            serializer.endTag("", "PointCode");
            serializer.startTag("", "RemarkContent"); 
            	// Remark text may be free-form. The serializer escapes markup characters, so
            	// content like "a<b" is written as "a&lt;b".
            	serializer.text(remarkContent);
            serializer.endTag("", "RemarkContent");
	          
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            String xmlString = writer.toString();
            return xmlString;  
        } catch (Exception e) {  
            throw new RuntimeException(e);	  
        } 
    }
    
    
}
