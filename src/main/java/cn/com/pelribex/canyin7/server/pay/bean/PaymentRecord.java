/*
 * Holds one payment coupon's code, name, amount, marking and per-marking limit as strings, all
 * fixed at construction, plus a status that callers can change.
 */
package cn.com.pelribex.canyin7.server.pay.bean;

public class PaymentRecord {
    private String code;//券码
    private String name;//券名称
    private String amount;//支付金额
    private String marking;//券的Marking，同一Marking的已选券张数受maxCount限制
    private String maxCount;//同一Marking最多可选张数，"0"为不限
    /**
     * Every record starts with status "0", because the constructor takes no status; only setStatus
     * changes it.
     */
    private String status = "0";//状态，默认"0"

    public PaymentRecord(String code, String name, String amount, String marking, String maxCount) {
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.marking = marking;
        this.maxCount = maxCount;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMarking() {
        return marking;
    }

    public String getMaxCount() {
        return maxCount;
    }
}
