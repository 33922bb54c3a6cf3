/*
 * Data for a CRM consumption receipt: public label strings paired with private text values, plus a
 * fast-consume flag. Values start as empty strings, the flag starts false, and the constructor
 * sets the inherited head to its title. Setters are the only way the values change.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 消费单的实体
 */
public class ConsumePrintBean extends CrmBasePrintBean {

    /**
     * Each label matches one value field, for example start_money with consume, start_score_cost
     * with scoreCost and start_leftscore with leftScore; like the values, the labels can be
     * reassigned per object.
     */
    public String title_mcname = "门店名称:";//门店名称
    public String start_terminal = "终端号:";//终端号
    public String start_seriano = "交易序号:";//交易序号
    public String start_leftmoney = "余额:";//余额
    public String start_money = "消费金额:";//消费金额
    public String start_type = "消费类型:";//消费类型
    public String start_remain_cost = "储值消费:";//储值消费
    public String start_score_cost = "积分消费:";//积分消费
    public String start_coupon_cost = "券消费:";//券消费
    public String start_leftscore = "积分余额:";//积分余额

    /**
     * Stays false until setFastConsume is called; the getter uses the boolean form
     * isFastConsume().
     */
    private boolean isFastConsume;
    private String terminalNo = "";
    private String mcName = "";
    private String serialNo = "";//交易序号
    private String leftMoney = "";//余额
    /**
     * consume, remainCost, scoreCost and couponCost are separate strings; nothing in this class
     * relates or totals them.
     */
    private String consume = "";//消费金额
    private String consumeType = "";//消费类型
    private String remainCost = "";//储值消费
    private String scoreCost = "";//积分消费
    private String couponCost = "";//券消费
    private String leftScore = "";//积分余额

    public ConsumePrintBean() {
        this.head = "CRM消费凭证";
    }

    public boolean isFastConsume() {
        return isFastConsume;
    }

    public void setFastConsume(boolean fastConsume) {
        isFastConsume = fastConsume;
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

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(String consumeType) {
        this.consumeType = consumeType;
    }

    public String getRemainCost() {
        return remainCost;
    }

    public void setRemainCost(String remainCost) {
        this.remainCost = remainCost;
    }

    public String getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(String scoreCost) {
        this.scoreCost = scoreCost;
    }

    public String getCouponCost() {
        return couponCost;
    }

    public void setCouponCost(String couponCost) {
        this.couponCost = couponCost;
    }

    public String getLeftScore() {
        return leftScore;
    }

    public void setLeftScore(String leftScore) {
        this.leftScore = leftScore;
    }
}
