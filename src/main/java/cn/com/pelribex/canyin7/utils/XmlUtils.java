/*
 * Converts between XML strings and DOM nodes and escapes the five XML special characters. Each
 * group has one real method, and the other names simply call it. Failures are printed and reported
 * as null or as an empty string.
 */
package cn.com.pelribex.canyin7.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * XML字符串与DOM之间的转换
 */
public class XmlUtils {

    /** 解析XML字符串，解析失败时返回null */
    public static Document parse(String xml) {
        try {
            // The default factory is used, so parsing is not namespace-aware. Any parse or setup
            // error returns null, including for a null input string.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This and the next two methods are the same as parse.
     */
    public static Document parseXml(String xml) {
        return parse(xml);
    }

    public static Document parseDocument(String xml) {
        return parse(xml);
    }

    public static Document stringToDocument(String xml) {
        return parse(xml);
    }

    /** 节点转为XML字符串：不带XML声明，不缩进（元素之间不加空白） */
    public static String toXmlString(Node node) {
        try {
            // No indent property is set, so the output keeps the node's existing whitespace and
            // adds none.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any transform failure returns an empty string rather than null.
            return "";
        }
    }

    /**
     * This and the next two methods are the same as toXmlString.
     */
    public static String elementToString(Node node) {
        return toXmlString(node);
    }

    public static String nodeToString(Node node) {
        return toXmlString(node);
    }

    /**
     * Returns the serialized markup, not the node's text content.
     */
    public static String getText(Node node) {
        return toXmlString(node);
    }

    /** 转义XML特殊字符 &amp; &lt; &gt; &quot; &apos;，null原样返回 */
    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The & is replaced first; otherwise the & in entities made later would be escaped again,
        // so "<" would become "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String escape(String text) {
        return escapeXml(text);
    }
}
