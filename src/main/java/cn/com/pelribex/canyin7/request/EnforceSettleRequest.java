/*
 * Builds the EnforceSettle request from four strings fixed at construction: bsid, bsCode,
 * orderCode and authNo. toXml writes each as its own child element in that order, under the usual
 * CMD, DevID and DevCode attributes.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class EnforceSettleRequest extends BaseRequest {
    private String bsid;
    private String bsCode;
    private String orderCode;
    private String authNo;
    /**
     * There is no explicit super() call, but Java inserts one implicitly, so BaseRequest's
     * constructor still runs before these fields are assigned.
     */
    public EnforceSettleRequest(String bsid,String bsCode,String orderCode,String authNo){
        this.bsid  = bsid;
        this.bsCode = bsCode;
        this.orderCode = orderCode;
        this.authNo = authNo;
    }
    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "EnforceSettle");  
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());
            // The body is written in the order BSID, BSCode, OrderCode, AuthNo. Moving these
            // blocks changes the element order in the output.
            serializer.startTag("", "BSID"); 
                serializer.text(bsid);
            serializer.endTag("", "BSID");
            serializer.startTag("", "BSCode"); 
                serializer.text(bsCode);
            serializer.endTag("", "BSCode");
            serializer.startTag("", "OrderCode"); 
                serializer.text(orderCode);
            serializer.endTag("", "OrderCode");
            serializer.startTag("", "AuthNo"); 
                serializer.text(authNo);
            serializer.endTag("", "AuthNo");
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            String xmlString = writer.toString();
            return xmlString;  
        } catch (Exception e) {  
            // Any serializer failure surfaces as an unchecked RuntimeException wrapping the cause,
            // so callers receive either a complete document or an exception.
            throw new RuntimeException(e);	  
        } 
    }

}
