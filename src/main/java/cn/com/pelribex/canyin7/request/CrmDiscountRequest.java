/*
 * Builds a CRMDiscount XML request for the discount a member card gets on a consumption amount.
 * The constructor stores five caller-supplied strings. toXml writes the table code from config,
 * then ConsumeMoney, CardNO, CardKindID, DiscountType and MemPrice as child elements, in that
 * order rather than the field order.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CrmDiscountRequest extends BaseRequest {

	
	/*
	 * CardNO CMCard 卡号
	 * CardKindID CMCard 卡种ID
	 * DiscountType CMCard 享受优惠类型ID
	 * MemPrice CMCard 享受折扣优惠类型时，是否使用会员价
	 * ConsumeMoney - 消费金额
	 */

    String  cardNo;
    String cardKindId;
    String  discountType;
    String  consumeMoney;
    String  memPrice;
    
    /**
     * All five values are strings, so amounts and flags must already be formatted by the caller;
     * nothing is parsed or checked here.
     */
    public CrmDiscountRequest(String cardNo, String cardKindId, String  discountType, String consumeMoney, String memPrice){
    	this.cardNo =cardNo;
    	this.cardKindId = cardKindId;
    	this.discountType = discountType;
    	this.consumeMoney = consumeMoney;
    	this.memPrice = memPrice;
    	
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "CRMDiscount");
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.startTag("", "PointCode");
            xmlSerializer.text(config.getTableCode());
            xmlSerializer.endTag("", "PointCode");
            // The element order here, not the argument order, decides the XML: consumeMoney is the
            // fourth constructor argument but the first child after PointCode.
            xmlSerializer.startTag("", "ConsumeMoney");
            xmlSerializer.text(consumeMoney);
            xmlSerializer.endTag("", "ConsumeMoney");
            xmlSerializer.startTag("", "CardNO");
            xmlSerializer.text(cardNo);
            xmlSerializer.endTag("", "CardNO");
            xmlSerializer.startTag("", "CardKindID");
            xmlSerializer.text(cardKindId);
            xmlSerializer.endTag("", "CardKindID");
            xmlSerializer.startTag("", "DiscountType");
            xmlSerializer.text(discountType);
            xmlSerializer.endTag("", "DiscountType");
            xmlSerializer.startTag("", "MemPrice");
            xmlSerializer.text(memPrice);
            xmlSerializer.endTag("", "MemPrice");
            xmlSerializer.endTag("", "Request");

            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            // Any failure, including a serializer error, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
