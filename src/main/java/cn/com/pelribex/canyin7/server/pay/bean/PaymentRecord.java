package cn.com.pelribex.canyin7.server.pay.bean;

public class PaymentRecord {
    private String orderId;//支付订单ID
    private String payWayId;//支付方式编号
    private String amount;//支付金额
    private String ticketNo;//卡号
    private String remark;//备注
    /**
     * Stays "0" until setStatus changes it.
     */
    private String status = "0";//状态，默认"0"

    /**
     * Amount is kept as the given string and is never parsed here.
     */
    public PaymentRecord(String orderId, String payWayId, String amount, String ticketNo, String remark) {
        this.orderId = orderId;
        this.payWayId = payWayId;
        this.amount = amount;
        this.ticketNo = ticketNo;
        this.remark = remark;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayWayId() {
        return payWayId;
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

    public String getTicketNo() {
        return ticketNo;
    }

    public String getRemark() {
        return remark;
    }
}
