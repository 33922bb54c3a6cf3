/*
 * Immutable ID and display name of one sub-option of another payment method, both kept as plain
 * strings.
 */
package cn.com.pelribex.canyin7.server.pay.bean;

/**
 * 其他支付方式的子项（TCB_PayWaySub）
 */
public class OtherPayBean {
    private String id;
    private String name;

    public OtherPayBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
