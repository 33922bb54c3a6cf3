/*
 * Builds a BT request. toXml writes the Request root with device attributes read from config, then
 * PointCode and DestPointCode in that order. Each takes the constructor value unchanged.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Sends CMD "BT" with a source and a destination table. Both point codes come from the caller, not
 * from config.
 */
public class TableTransferRequest extends BaseRequest {

    private String pointCode;
    private String destPointCode;

    /**
     * Arguments are stored as given, with no check that they differ or are non-empty. Passing the
     * same code twice yields a request naming one table in both elements.
     */
    public TableTransferRequest(String pointCode, String destPointCode) {
        this.pointCode = pointCode;
        this.destPointCode = destPointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "BT");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            serializer.startTag("", "DestPointCode");
            serializer.text(destPointCode);
            serializer.endTag("", "DestPointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
