/*
 * Builds a FixDiscOp request. It holds the device attributes, the current table's point code read
 * from config when toXml runs, then the FixDisc and AuthNo values given to the constructor, in
 * that order.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FixDiscOpRequest extends BaseRequest {

    private String fixDisc;
    private String authNo="";

    public FixDiscOpRequest(String fixDisc, String authNo) {
        this.fixDisc = fixDisc;
        this.authNo=authNo;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "FixDiscOp");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());

            // Unlike PrintBillRequest, the table is not passed in. It is whatever
            // config.getTableCode() returns at the moment toXml runs.
            serializer.startTag("", "PointCode");
            serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");

            serializer.startTag("", "FixDisc");
            serializer.text(fixDisc);
            serializer.endTag("", "FixDisc");
            serializer.startTag("", "AuthNo");
            serializer.text(authNo);
            serializer.endTag("", "AuthNo");
            serializer.endTag("", "Request");

            // endDocument closes open tags and flushes output, so the StringWriter is complete
            // before toString is called.
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
