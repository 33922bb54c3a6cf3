/*
 * Builds the PayBarCode request. It carries a scanned bar code, a payment way and an amount string
 * from the constructor, plus the device's table code read from config when toXml runs.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PayBarCodeRequest extends BaseRequest {  
    private String payWayId;
    private String pay;
    private String barCode;
    
    /**
     * Constructor order is barCode, payWayId, pay, while toXml writes PayWayID, Pay, BarCode after
     * PointCode. Keep the two orders straight when adding fields.
     */
    public PayBarCodeRequest(String barCode,String payWayId,String pay) {
        super();
        this.barCode = barCode;
        this.payWayId = payWayId;
        this.pay = pay;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "PayBarCode");  
            serializer.attribute("", "DevCode",config.getDevCode());
            serializer.attribute("", "DevID", config.getDevId());
            serializer.startTag("", "PointCode");  
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");  
            serializer.startTag("", "PayWayID");
                serializer.text(payWayId); 
             serializer.endTag("", "PayWayID");  
             serializer.startTag("", "Pay");
                 // pay is a string written unchanged, so any amount formatting is up to the
                 // caller.
                 serializer.text(pay); 
             serializer.endTag("", "Pay");  
             serializer.startTag("", "BarCode");
                 // BarCode is written last. The serializer escapes any markup characters in it.
                 serializer.text(barCode); 
             serializer.endTag("", "BarCode");
             serializer.endTag("", "Request");
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }
}
