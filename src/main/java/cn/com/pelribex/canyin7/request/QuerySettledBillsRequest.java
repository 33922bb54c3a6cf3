/*
 * Builds a QuerySettledBills request whose body holds page, filter, order code and card number
 * values taken from the constructor. The Request root carries device identity read from config.
 * Every value is written as text exactly as given, with no parsing of the page numbers.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QuerySettledBillsRequest extends BaseRequest {
    private String pageNo;
    private String pageNum = "10";
    private String queryCondition;
    private String orderCode;
    private String cardNo;

    /**
     * All five arguments are stored unchanged. pageNo and pageNum stay strings, so values such as
     * "2" and "10" are sent as that exact text.
     */
    public QuerySettledBillsRequest(String pageNo, String pageNum, String queryCondition, String orderCode, String cardNo) {
        this.pageNo = pageNo;
        this.pageNum = pageNum;
        this.queryCondition = queryCondition;
        this.orderCode = orderCode;
        this.cardNo = cardNo;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "QuerySettledBills");
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode", config.getDevCode());

            serializer.startTag("", "PageNo");
            serializer.text(pageNo);
            serializer.endTag("", "PageNo");

            serializer.startTag("", "PageNo");
            serializer.text(pageNo);
            serializer.endTag("", "PageNo");

            serializer.startTag("", "PageNum");
            serializer.text(pageNum);
            serializer.endTag("", "PageNum");

            // QueryCondition, OrderCode and CardNo follow the paging fields in this order. Each is
            // written even when the caller passes an empty string, giving an element with no text.
            serializer.startTag("", "QueryCondition");
            serializer.text(queryCondition);
            serializer.endTag("", "QueryCondition");

            serializer.startTag("", "OrderCode");
            serializer.text(orderCode);
            serializer.endTag("", "OrderCode");

            serializer.startTag("", "CardNo");
            serializer.text(cardNo);
            serializer.endTag("", "CardNo");

            serializer.endTag("", "Request");

            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
