/*
 * Builds a GetWuuReserve XML request whose PointCode comes from the constructor argument rather
 * than from config.getTableCode(), so a caller can name a table other than the session's current
 * one. The device ID and code still come from the session config.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetWuuReserveRequest extends BaseRequest {
    private String pointCode;

    public GetWuuReserveRequest(String pointCode) {
        // Stored as given; toXml sends it unchanged as PointCode text.
        this.pointCode = pointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "GetWuuReserve");
            xmlSerializer.attribute("", "DevID", config.getDevId());
            xmlSerializer.attribute("", "DevCode", config.getDevCode());
            xmlSerializer.startTag("", "PointCode");
            xmlSerializer.text(pointCode);
            xmlSerializer.endTag("", "PointCode");
            xmlSerializer.endTag("", "Request");

            xmlSerializer.endDocument();
            String xmlString = stringWriter.toString();
            return xmlString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
