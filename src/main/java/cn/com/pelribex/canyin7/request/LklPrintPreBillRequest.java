package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Takes no arguments. The table comes from config.getTableCode() when toXml runs, so it
 * follows the table the device is on at that moment.
 */
public class LklPrintPreBillRequest extends BaseRequest {


    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "LklPrintPreBill");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();

            return writer.toString();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
