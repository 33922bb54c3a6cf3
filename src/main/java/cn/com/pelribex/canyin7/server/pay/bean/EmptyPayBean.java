/*
 * Declares a pay bean class with no fields or methods.
 */
package cn.com.pelribex.canyin7.server.pay.bean;

public class EmptyPayBean {
}
