/*
 * Data for a CRM top-up receipt: public label strings for each row next to private values that
 * callers set through setters. The constructor replaces the inherited head with its title. Every
 * value defaults to an empty string, so an unset field reads back as "" rather than null.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 充值单的实体
 */
public class ChargePrintBean extends CrmBasePrintBean {

    public ChargePrintBean() {
        this.head = "CRM充值凭证";
    }

    /**
     * Labels are public, non-final instance fields, so any object's labels can be changed; each
     * pairs with a value field below, such as start_chargemoney with chargeMoney and
     * start_giftmoney with giftMoney.
     */
    public String title_mcname = "门店名称:";//门店名称
    public String start_terminal = "终端号:";//终端号
    public String start_seriano = "交易序号:";//交易序号
    public String start_owner = "会员姓名:";//会员姓名
    public String start_chargemoney = "充值金额:";//充值金额
    public String start_chargetype = "充值方式:";//充值方式
    public String start_leftmoney = "余额:";//余额
    public String start_giftmoney = "赠送金额:";//赠送金额

    /**
     * Money and serial values are held as text, so no formatting or arithmetic happens here;
     * giftMoney may stay empty when no gift amount applies.
     */
    private String terminalNo = "";
    private String mcName = "";
    private String chargeType = "";//支付方式
    private String serialNo = "";//交易序号
    private String chargeMoney = "";//充值金额
    private String giftMoney = "";//赠送金额 如果有的话
    private String leftMoney = "";//余额
    private String customName = "";//用户名称

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }

    public String getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(String giftMoney) {
        this.giftMoney = giftMoney;
    }
}
