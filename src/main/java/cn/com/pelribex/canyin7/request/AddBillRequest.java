/*
 * Builds the AddBill request. The constructor stores the bill values, and toXml writes each one as
 * a child element of a Request root whose CMD, DevID and DevCode attributes name the command and
 * device. DevID and DevCode are read from config every time toXml runs, not when the object is
 * built.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AddBillRequest extends BaseRequest {
    private String pointCode;
    private int peopQty;
    private String userCode;
    private String sellEmpCode;
    private String customerId;
    private String rvId;
    /**
     * Kept as the wire text "1" or "0" rather than a boolean, so toXml can pass it straight to
     * serializer.text.
     */
    private String isInnerPrice;
    
    public AddBillRequest(String pointCode, int peopQty, String userCode,
            String sellEmpCode, String customerId, String rvId,boolean isInnerPrice) {
        super();
        this.pointCode = pointCode;
        this.peopQty = peopQty;
        this.sellEmpCode = sellEmpCode;
        this.customerId = customerId;
        this.userCode = userCode;
        this.rvId = rvId;
        // true becomes "1" and false becomes "0". For example, passing true later produces
        // <IsInnerPrice>1</IsInnerPrice>.
        this.isInnerPrice = isInnerPrice?"1":"0";
    }
    
    //<?xml version="1.0" encoding="utf-8"?>
    //<Request CMD="AddBill" DevID="设备ID" DevCode="设备码">
    //  <PointCode>台位编码</PointCode>
    //  <PeopQty>人数</PeopQty>
    //  <UserCode>账号</UserCode>
    //  <SellEmpCode>营业员编码</ SellEmpCode>
    //  <CustomerID>会员ID</ CustomerID>
    //  <RvID>优惠ID</ RvID>
    //  <IsInnerPrice>是否内部</ IsInnerPrice>
    //</Request>
    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            // Writes the XML declaration with UTF-8 encoding and standalone set. It must come
            // after setOutput and before the root tag.
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            // Attributes are only accepted right after startTag, before any child tag or text, so
            // these calls must stay directly after startTag("Request").
            serializer.attribute("", "CMD", "AddBill");  
            serializer.attribute("", "DevID", config.getDevId());  
            serializer.attribute("", "DevCode", config.getDevCode());
            
            serializer.startTag("", "PointCode"); 
                serializer.text(pointCode);
            serializer.endTag("", "PointCode");
            serializer.startTag("", "PeopQty"); 
                // text takes a String, so the count is converted. A head count of 4 is sent as
                // "4", and zero or negative values pass through unchanged.
                serializer.text(Integer.toString(peopQty));
            serializer.endTag("", "PeopQty");
            serializer.startTag("", "UserCode"); 
                serializer.text(userCode);
            serializer.endTag("", "UserCode");
            serializer.startTag("", "SellEmpCode"); 
                serializer.text(sellEmpCode);
            serializer.endTag("", "SellEmpCode");
            serializer.startTag("", "CustomerID"); 
                serializer.text(customerId);
            serializer.endTag("", "CustomerID");
            serializer.startTag("", "RvID"); 
                serializer.text(rvId);
            serializer.endTag("", "RvID");
            serializer.startTag("", "IsInnerPrice"); 
                serializer.text(isInnerPrice);
            serializer.endTag("", "IsInnerPrice");
            
            serializer.endTag("", "Request");  
            serializer.endDocument();  
            String xmlString = writer.toString();
            return xmlString;  
        } catch (Exception e) {  
            // Serializer exceptions are rethrown unchecked with the original as cause, so no
            // partial XML is ever returned.
            throw new RuntimeException(e);	  
        } 
    }

}
