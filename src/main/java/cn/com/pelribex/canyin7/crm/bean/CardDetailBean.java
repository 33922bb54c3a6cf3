/*
 * Holds the detailed card record that Gson builds from a card query response, adding contact,
 * balance, validity, score and coupon fields to what CardBean already carries. Each field is
 * filled from the JSON key named in its @SerializedName annotation. Because of this, renaming a
 * Java field keeps the mapping, but changing an annotation value breaks it. All scalar values,
 * amounts, counts and dates included, arrive as strings and are never parsed here, so each caller
 * converts them and copes with malformed text itself. QueryCardResponseBean carries a list of
 * these records.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardDetailBean extends CardBean {

    @SerializedName("address")
    private String address;

    /**
     * Kept as the raw server string, and left null rather than zero when the key is absent, so
     * check for null before parsing it as a number.
     */
    @SerializedName("balanceMoney")
    private String balanceMoney;

    @SerializedName("balanceTimes")
    private String balanceTimes;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("cardScore")
    private String cardScore;

    @SerializedName("email")
    private String email;

    @SerializedName("englishName")
    private String englishName;

    /**
     * Carried exactly as sent, and no code in this class interprets its value.
     */
    @SerializedName("oldBit")
    private String oldBit;

    @SerializedName("remarks")
    private String remarks;

    /**
     * validBegin and validEnd are unparsed text, and nothing here checks that the begin comes
     * before the end.
     */
    @SerializedName("validBegin")
    private String validBegin;

    @SerializedName("validEnd")
    private String validEnd;

    @SerializedName("workUnit")
    private String workUnit;

    /**
     * Gson builds each element as a CouponBean. If the key is missing, the list stays null, not
     * empty, so iterate it only after a null check.
     */
    @SerializedName("ticketInvalidInfo")
    private List<CouponBean> ticketInvalidInfo;

    /**
     * The count strings are set independently of the lists. Nothing here guarantees that
     * ticketInvalidNums equals the size of ticketInvalidInfo, or that ticketNums equals the valid
     * count plus the invalid count.
     */
    @SerializedName("ticketInvalidNums")
    private String ticketInvalidNums;

    @SerializedName("ticketNums")
    private String ticketNums;

    /**
     * Elements of both coupon lists start with isSelectable false unless the JSON carries a key
     * with that exact name.
     */
    @SerializedName("ticketValidInfo")
    private List<CouponBean> ticketValidInfo;

    @SerializedName("ticketValidNums")
    private String ticketValidNums;

    @SerializedName("totalCardConsume")
    private String totalCardConsume;

    @SerializedName("totalCardScore")
    private String totalCardScore;

    /**
     * Only carried here, and nothing in this class compares it with either coupon list.
     */
    @SerializedName("maxTicketCount")
    private String maxTicketCount;

    @SerializedName("scoreMoneyFlg")
    private String scoreMoneyFlg;

    @SerializedName("scoreRule")
    private String scoreRule;

    @SerializedName("scoreToMoney")
    private String scoreToMoney;

    /**
     * The getters and setters below read and write the fields directly, with no copying or
     * validation. A list returned by a getter is the bean's own list, so changing it changes the
     * bean, and a setter stores whatever it is given, null included.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(String balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public String getBalanceTimes() {
        return balanceTimes;
    }

    public void setBalanceTimes(String balanceTimes) {
        this.balanceTimes = balanceTimes;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCardScore() {
        return cardScore;
    }

    public void setCardScore(String cardScore) {
        this.cardScore = cardScore;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getOldBit() {
        return oldBit;
    }

    public void setOldBit(String oldBit) {
        this.oldBit = oldBit;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public List<CouponBean> getTicketInvalidInfo() {
        return ticketInvalidInfo;
    }

    public void setTicketInvalidInfo(List<CouponBean> ticketInvalidInfo) {
        this.ticketInvalidInfo = ticketInvalidInfo;
    }

    public String getTicketInvalidNums() {
        return ticketInvalidNums;
    }

    public void setTicketInvalidNums(String ticketInvalidNums) {
        this.ticketInvalidNums = ticketInvalidNums;
    }

    public String getTicketNums() {
        return ticketNums;
    }

    public void setTicketNums(String ticketNums) {
        this.ticketNums = ticketNums;
    }

    public List<CouponBean> getTicketValidInfo() {
        return ticketValidInfo;
    }

    public void setTicketValidInfo(List<CouponBean> ticketValidInfo) {
        this.ticketValidInfo = ticketValidInfo;
    }

    public String getTicketValidNums() {
        return ticketValidNums;
    }

    public void setTicketValidNums(String ticketValidNums) {
        this.ticketValidNums = ticketValidNums;
    }

    public String getTotalCardConsume() {
        return totalCardConsume;
    }

    public void setTotalCardConsume(String totalCardConsume) {
        this.totalCardConsume = totalCardConsume;
    }

    public String getTotalCardScore() {
        return totalCardScore;
    }

    public void setTotalCardScore(String totalCardScore) {
        this.totalCardScore = totalCardScore;
    }

    public String getMaxTicketCount() {
        return maxTicketCount;
    }

    public void setMaxTicketCount(String maxTicketCount) {
        this.maxTicketCount = maxTicketCount;
    }

    public String getScoreMoneyFlg() {
        return scoreMoneyFlg;
    }

    public void setScoreMoneyFlg(String scoreMoneyFlg) {
        this.scoreMoneyFlg = scoreMoneyFlg;
    }

    public String getScoreRule() {
        return scoreRule;
    }

    public void setScoreRule(String scoreRule) {
        this.scoreRule = scoreRule;
    }

    public String getScoreToMoney() {
        return scoreToMoney;
    }

    public void setScoreToMoney(String scoreToMoney) {
        this.scoreToMoney = scoreToMoney;
    }
}
