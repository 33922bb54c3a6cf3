package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Fetches the states of all tables; the reply holds PointList (Code, CurrStateFlg, LastTotal, PeopleQty) and SystemDatetime.
 */
public class HttpParams2 extends BaseRequest {

    public HttpParams2() {
    }

    @Override
    public String toXml() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Request");
            xmlSerializer.attribute("", "CMD", "HttpParams2");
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
