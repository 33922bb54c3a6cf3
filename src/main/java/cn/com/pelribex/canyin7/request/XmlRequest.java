/*
 * Contract for objects that render themselves as an XML request string.
 */
package cn.com.pelribex.canyin7.request;

public interface XmlRequest {
	public String toXml();
}
