/*
 * One payment line with a method name and an amount; payMoney starts empty rather than null.
 */
package cn.com.pelribex.canyin7.server.settledorders;

class PayWayBean {
    public String payWayName;
    public String payMoney = "";
}
