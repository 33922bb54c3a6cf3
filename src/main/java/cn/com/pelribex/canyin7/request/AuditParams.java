package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Tells the server the waiter leaves (menu exit); the reply is not read.
 */
public class AuditParams extends BaseRequest {

    public AuditParams() {
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "AuditParams");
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
