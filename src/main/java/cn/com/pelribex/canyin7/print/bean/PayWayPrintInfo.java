/*
 * Immutable name and amount of one payment method, with the amount kept as an already formatted
 * string, so no parsing or rounding happens here.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 结算方式：名称和金额
 */
public class PayWayPrintInfo {

    private String name;
    private String money;

    public PayWayPrintInfo(String name, String money) {
        this.name = name;
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
