/*
 * Builds a one-element PrintBill request from device attributes in config and the caller's point
 * code.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Asks for the bill of a given table to be printed. The point code comes from the caller, not from
 * config.
 */
public class PrintBillRequest extends BaseRequest {
    /**
     * Stored unchanged and written as PointCode text. No check is made for null or empty values.
     */
    private String pointCode;

    public PrintBillRequest(String pointCode) {
        this.pointCode = pointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "PrintBill");
            // DevID and DevCode are read from config when toXml runs, so an instance built earlier
            // still picks up the current device identity.
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
