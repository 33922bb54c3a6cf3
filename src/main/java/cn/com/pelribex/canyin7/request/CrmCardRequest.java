/*
 * Builds the CRMCard request, pairing a card number and a consume amount from the constructor with
 * the device's table code from config. Both constructor values are strings written unchanged. Any
 * amount formatting, such as "12.50", must therefore be done by the caller.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CrmCardRequest extends BaseRequest {
    private String cardNo;
    private String consumeMoney;
    
    
    public CrmCardRequest(String cardNo, String consumeMoney) {
        super();
        this.cardNo = cardNo;
        this.consumeMoney = consumeMoney;
    }


    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CRMCard");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.startTag("", "CardNO"); 
                serializer.text(cardNo);
            serializer.endTag("", "CardNO");  
            // PointCode is not stored in the object. It is fetched from config at serialization
            // time, so it reflects the table configured when toXml is called.
            serializer.startTag("", "PointCode");  
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");
            serializer.startTag("", "ConsumeMoney");  
                serializer.text(consumeMoney);
            serializer.endTag("", "ConsumeMoney");
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }
    
}
