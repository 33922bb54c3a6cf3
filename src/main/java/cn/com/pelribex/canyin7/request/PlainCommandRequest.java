/*
 * Serializes one empty Request element. Its CMD attribute is the fixed command name, and its DevID
 * and DevCode come from the inherited config; subclasses only pass their command name to the
 * constructor.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * A command with no payload: only the command name and the device attributes every request carries.
 */
public class PlainCommandRequest extends BaseRequest {

    private final String cmd;

    public PlainCommandRequest(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String toXml() {
        // A fresh serializer and writer are made on every call, so repeated toXml calls share no
        // serializer state.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", cmd);
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.endTag("", "Request");
            xmlSerializer.endDocument();
            return stringWriter.toString();
        } catch (Exception e) {
            // Wraps any serializer failure in an unchecked exception, so toXml keeps its override
            // signature without a throws clause.
            throw new RuntimeException(e);
        }
    }
}
