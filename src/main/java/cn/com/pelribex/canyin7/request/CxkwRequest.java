/*
 * Builds the XML body of a CXKW request. toXml writes a Request root with the command and device
 * attributes, then six child elements in a fixed order. Four of the values are fixed when the
 * object is built. Two come from config at serialization time, so calling toXml again later on the
 * same instance picks up changed config values.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Sends CMD "CXKW" for a point code given by the caller. It adds CountDown and LastSellOutOpTime,
 * which are read from config each time toXml runs.
 */
public class CxkwRequest extends BaseRequest {

    private String pointCode;
    private String returnAllFlg;
    private String lastUpdateTime;
    private String orderType;

    /**
     * Stores all four strings unchanged. Each becomes the text of one child element, in the order
     * PointCode, ReturnAllFlg, LastUpdateTime, then the two config values, then OrderType.
     */
    public CxkwRequest(String pointCode, String returnAllFlg, String lastUpdateTime, String orderType) {
        this.pointCode = pointCode;
        this.returnAllFlg = returnAllFlg;
        this.lastUpdateTime = lastUpdateTime;
        this.orderType = orderType;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CXKW");
            serializer.attribute("", "DevCode", config.getDevCode());
            serializer.attribute("", "DevID", config.getDevId());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            serializer.startTag("", "ReturnAllFlg");
            serializer.text(returnAllFlg);
            serializer.endTag("", "ReturnAllFlg");

            serializer.startTag("", "LastUpdateTime");
            serializer.text(lastUpdateTime);
            serializer.endTag("", "LastUpdateTime");

            serializer.startTag("", "CountDown");
            serializer.text(config.getCountDown());
            serializer.endTag("", "CountDown");

            serializer.startTag("", "LastSellOutOpTime");
            serializer.text(config.getLastSellOutOpTime());
            serializer.endTag("", "LastSellOutOpTime");

            serializer.startTag("", "OrderType");
            serializer.text(orderType);
            serializer.endTag("", "OrderType");

            serializer.endTag("", "Request");

            // endDocument closes any open tags and flushes the serializer, so the StringWriter
            // holds the whole document before toString reads it.
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
