/*
 * Builds a VerifyPass XML request that sends a card number and card password, both given to the
 * constructor, as CardNO and CardPwd child elements under a Request carrying the device code and
 * ID.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class VerifyPassRequest extends BaseRequest {

	private String cardNo;
    private String cardPwd;

    /**
     * Both values are stored as given and written into the XML text unchanged, apart from the
     * serializer's escaping of markup characters.
     */
    public VerifyPassRequest(String cardNo, String cardPwd) {
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "VerifyPass");
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.startTag("", "CardNO");
            xmlSerializer.text(cardNo);
            xmlSerializer.endTag("", "CardNO");
            xmlSerializer.startTag("", "CardPwd");
            xmlSerializer.text(cardPwd);
            xmlSerializer.endTag("", "CardPwd");
            xmlSerializer.endTag("", "Request");

            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            // Any serializer error is wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
