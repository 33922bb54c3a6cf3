/*
 * Holds one work-count summary that Gson fills from the data object of a response. Each JSON key
 * named in a @SerializedName annotation maps to a private field, and each field has a plain getter
 * and setter. Every amount, count and score is kept as a String, so a caller that sums or compares
 * them must parse them itself. A field whose key is missing from the JSON stays null. The one
 * nested structure is the chargePay list of ChargePayBean items. No method here derives one field
 * from another, so the ratios and differences noted above the fields arrive already computed.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Plain data holder with no logic. Gson matches the annotation keys case-sensitively, so the
 * upper-case keys such as TKMoney must keep exactly that spelling.
 */
public class WorkCountBean {
    /**
     * billMoney : 账单总金额，包括储值账单（账单状态为HAVEPAY消费，IN充值，OUT退款，Transfers转储，TKCC套餐操作）
     * realMoney : 实收金额，包括储值账单（账单状态为HAVEPAY消费，IN充值，OUT退款）
     * operationMoney ： 操作总金额，总金额不含抵扣券金额
     * ticketMoney ： 抵扣券金额
     * allScore : 总积分，操作积分+活动积分
     * exchangeCount : 兑换次数
     * useScore : 兑换消耗的总积分
     * chargeCount : 充值次数
     * chargeMoney : 充值总金额
     * TKMoney: 退卡金额
     * YEQLMoney: 余额清零金额
     * KPMoney: 卡片本金
     * perMoney : 人均消费   总金额/充值次数
     * trueMoney : 实收金额=总金额(所有账单类型)-余额支付
     * saleCardCount : 售卡笔数
     * canConsumeCount : 消费台账支付笔数
     * canConsumeMoney : 消费台账付款金额
     * canChargeCount : 充值台账笔数
     * canChargeMoney : 充值台账金额
     * realChargeMoney : 充值台账结算金额
     * chargePay : 充值台账支付明细
     * exchangeMoney : 兑换金额
     */

    @SerializedName("consumeTime")
    private String consumeTime;
    @SerializedName("billMoney")
    private String billMoney;
    @SerializedName("realMoney")
    private String realMoney;
    @SerializedName("operationMoney")
    private String operationMoney;
    @SerializedName("ticketMoney")
    private String ticketMoney;
    @SerializedName("allScore")
    private String allScore;
    @SerializedName("exchangeCount")
    private String exchangeCount;
    @SerializedName("useScore")
    private String useScore;
    @SerializedName("chargeCount")
    private String chargeCount;
    @SerializedName("chargeMoney")
    private String chargeMoney;
    /**
     * The key starts with capitals, against usual Java field style. The annotation has to stay as
     * it is, or Gson will no longer fill the field.
     */
    @SerializedName("TKMoney")
    private String TKMoney;
    @SerializedName("YEQLMoney")
    private String YEQLMoney;
    @SerializedName("KPMoney")
    private String KPMoney;
    /**
     * Arrives as text already computed; nothing here divides chargeMoney by chargeCount. Calling
     * those setters later does not change this value.
     */
    @SerializedName("perMoney")
    private String perMoney;
    /**
     * Derived before it reaches this bean. Changing billMoney through its setter leaves this value
     * untouched.
     */
    @SerializedName("trueMoney")
    private String trueMoney;
    @SerializedName("saleCardCount")
    private String saleCardCount;
    @SerializedName("canConsumeCount")
    private String canConsumeCount;
    @SerializedName("canConsumeMoney")
    private String canConsumeMoney;
    @SerializedName("canChargeCount")
    private String canChargeCount;
    @SerializedName("canChargeMoney")
    private String canChargeMoney;
    @SerializedName("realChargeMoney")
    private String realChargeMoney;
    /**
     * The only non-scalar field: a JSON array that Gson turns element by element into
     * ChargePayBean objects. It stays null rather than empty when the key is absent, so check for
     * null before iterating.
     */
    @SerializedName("chargePay")
    private List<ChargePayBean> chargePay;
    @SerializedName("exchangeMoney")
    private String exchangeMoney;

    /**
     * consumeTime is the one field the note above leaves out. It is kept exactly as the text
     * received, with no date parsing or checking.
     */
    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getBillMoney() {
        return billMoney;
    }

    public void setBillMoney(String billMoney) {
        this.billMoney = billMoney;
    }

    public String getRealMoney() {
        return realMoney;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }

    public String getTicketMoney() {
        return ticketMoney;
    }

    public void setTicketMoney(String ticketMoney) {
        this.ticketMoney = ticketMoney;
    }

    public String getAllScore() {
        return allScore;
    }

    public void setAllScore(String allScore) {
        this.allScore = allScore;
    }

    public String getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(String exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    public String getUseScore() {
        return useScore;
    }

    public void setUseScore(String useScore) {
        this.useScore = useScore;
    }

    public String getChargeCount() {
        return chargeCount;
    }

    public void setChargeCount(String chargeCount) {
        this.chargeCount = chargeCount;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getTKMoney() {
        return TKMoney;
    }

    public void setTKMoney(String TKMoney) {
        this.TKMoney = TKMoney;
    }

    public String getYEQLMoney() {
        return YEQLMoney;
    }

    public void setYEQLMoney(String YEQLMoney) {
        this.YEQLMoney = YEQLMoney;
    }

    public String getKPMoney() {
        return KPMoney;
    }

    public void setKPMoney(String KPMoney) {
        this.KPMoney = KPMoney;
    }

    public String getPerMoney() {
        return perMoney;
    }

    public void setPerMoney(String perMoney) {
        this.perMoney = perMoney;
    }

    public String getTrueMoney() {
        return trueMoney;
    }

    public void setTrueMoney(String trueMoney) {
        this.trueMoney = trueMoney;
    }

    public String getSaleCardCount() {
        return saleCardCount;
    }

    public void setSaleCardCount(String saleCardCount) {
        this.saleCardCount = saleCardCount;
    }

    public String getCanConsumeCount() {
        return canConsumeCount;
    }

    public void setCanConsumeCount(String canConsumeCount) {
        this.canConsumeCount = canConsumeCount;
    }

    public String getCanConsumeMoney() {
        return canConsumeMoney;
    }

    public void setCanConsumeMoney(String canConsumeMoney) {
        this.canConsumeMoney = canConsumeMoney;
    }

    public String getCanChargeCount() {
        return canChargeCount;
    }

    public void setCanChargeCount(String canChargeCount) {
        this.canChargeCount = canChargeCount;
    }

    public String getCanChargeMoney() {
        return canChargeMoney;
    }

    public void setCanChargeMoney(String canChargeMoney) {
        this.canChargeMoney = canChargeMoney;
    }

    public String getRealChargeMoney() {
        return realChargeMoney;
    }

    public void setRealChargeMoney(String realChargeMoney) {
        this.realChargeMoney = realChargeMoney;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * bean.
     */
    public List<ChargePayBean> getChargePay() {
        return chargePay;
    }

    /**
     * Stores the caller's list by reference without copying it. Later changes to that list are
     * visible through getChargePay.
     */
    public void setChargePay(List<ChargePayBean> chargePay) {
        this.chargePay = chargePay;
    }

    public String getExchangeMoney() {
        return exchangeMoney;
    }

    public void setExchangeMoney(String exchangeMoney) {
        this.exchangeMoney = exchangeMoney;
    }
}
