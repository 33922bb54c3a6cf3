package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Lists the online (booked) orders; the reply holds BillList and NewRvTime.
 */
public class BillListRequest extends BaseRequest {

    public BillListRequest() {
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "BillList");
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.endTag("", "Request");
            xmlSerializer.endDocument();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
