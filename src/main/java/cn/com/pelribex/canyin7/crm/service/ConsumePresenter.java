/*
 * Runs a member-card payment for a ConsumeView. It holds the card given through setCard, splits
 * the bill between coupons, points and card balance, and sends the consume request. The figures
 * live in a private Amounts object. setTotalAmount, setTicketAmount and both points methods change
 * it and then call refreshAmounts, which recomputes the remaining sum and pushes all four figures
 * to the view. Methods that read card fields throw if setCard has not been called, or if a field
 * is not numeric text.
 */
package cn.com.pelribex.canyin7.crm.service;

import android.content.Context;

import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CardDetailBean;
import cn.com.pelribex.canyin7.crm.bean.ConsumeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.ConsumeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CouponBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumePresenter {


    private ConsumeView view;
    private CardDetailBean card;
    private Amounts amounts;

    public ConsumePresenter(ConsumeView view) {
        this.view = view;
        this.amounts = new Amounts();
    }

    public void setCard(CardDetailBean card) {
        this.card = card;
    }

    public CardDetailBean getCard() {
        return card;
    }

    public List<CouponBean> getAllCoupons() {
        // Valid coupons come first, then invalid ones. The result is a new list, so changing it
        // leaves the card's lists untouched.
        List<CouponBean> coupons = new ArrayList<>(card.getTicketValidInfo());
        coupons.addAll(card.getTicketInvalidInfo());
        return coupons;
    }

    public void consume(Context context, ConsumeRequestBean request) {
        request.setIsprepareFlg("0");//0消费
        request.setOperationeareaType("4");//终端类型
        request.setOperationeareaContent(CrmConfig.getOperatorName());//操作终端编号
        request.setPaySerialNo(generateSerialNo());//原POS流水ID交易唯一标识：ZNPOS-poscode-时间
        // Reuses the serial just generated, so both fields carry the same value.
        request.setBusinessNo(request.getPaySerialNo());
        FormHttpRequest httpRequest = new FormHttpRequest(view);
        httpRequest.request(ApiConstants.CONSUME, request,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((ConsumeResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onConsumeError(message);
                    }

                    @Override
                    public void retry() {
                        view.onConsumeFinished();
                    }

                    public void onSuccess(ConsumeResponseBean response) {
                        view.onConsumeLoaded(response);
                    }
                }
                , ConsumeResponseBean.class);
    }

    /**
     * Joins ZNPOS-, the operator name, a dash and 17 digits of local time from year down to
     * milliseconds. Uniqueness rests on that millisecond timestamp.
     */
    private String generateSerialNo() {
        //原POS流水ID交易唯一标识：ZNPOS-poscode-时间
        StringBuffer buffer = new StringBuffer();
        String posCode = CrmConfig.getOperatorName();
        buffer.append("ZNPOS-").append(posCode).append("-");
        buffer.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        return buffer.toString();
    }

    public int getMaxTicketCount() {
        // A null or non-numeric field throws NumberFormatException.
        return Integer.parseInt(card.getMaxTicketCount());
    }

    public String getRemainingText() {
        return MoneyFormat.formatAmount(amounts.remaining);
    }

    public String getTicketAmountText() {
        // The coupon amount is a whole number shown as plain text without MoneyFormat, e.g. 20
        // gives "20".
        return amounts.ticketAmount + "";
    }

    public String getPointsText() {
        return amounts.points + "";
    }

    public void resetAmounts() {
        // Resets all four figures to zero but does not call refreshAmounts. The view keeps the old
        // values until the next setter runs.
        this.amounts = new Amounts();
    }

    public String getUnpaidText() {
        // The subtraction runs before the string concatenation, giving the float difference as
        // text, e.g. 100.0 - 30 - 20 gives "50.0". Unlike remaining, it is not clamped at zero.
        return amounts.total - amounts.points - amounts.ticketAmount + "";
    }

    public void setTotalAmount(float totalAmount) {
        amounts.total = totalAmount;
        refreshAmounts();
    }

    public void setTicketAmount(int ticketAmount) {
        this.amounts.ticketAmount = ticketAmount;
        refreshAmounts();
    }

    /**
     * Applies as many points as the card and the bill allow. The money cap is the smaller of
     * scoreToMoney and the card's points divided by scoreRule. Example: scoreToMoney 50, cardScore
     * 300, scoreRule 10, total 100, coupons 20 give a cap of 30, pointsUsed 300 and amounts.points
     * 30. The view receives the point count, while Amounts keeps its money value.
     */
    public void useMaxPoints() {
        int maxScoreMoney = (int) Double.parseDouble(card.getScoreToMoney());
        int cardScore = Integer.parseInt(card.getCardScore());
        float scoreRule = Float.parseFloat(card.getScoreRule());
        int score = (int) (cardScore / scoreRule);
        if (maxScoreMoney > score) {
            maxScoreMoney = score;
        }
        int pointsUsed = (int) (maxScoreMoney * scoreRule);
        if (maxScoreMoney > (amounts.total - amounts.ticketAmount)) {
            // The inner cast drops the fraction of the bill before scaling. A 25.5 bill with rule
            // 10 therefore uses 250 points.
            pointsUsed = (int) ((int) (amounts.total - amounts.ticketAmount) * scoreRule);
        }
        // Reached when coupons exceed the total, which makes the bill after coupons negative.
        if (pointsUsed < 0) {
            pointsUsed = 0;
        }
        // Converts back to money with truncation, so 255 points at rule 10 count as 25.
        this.amounts.points = (int) (pointsUsed / scoreRule);
        view.onScoreChanged(pointsUsed);
        refreshAmounts();
    }

    /**
     * Clamps a requested point count to the card's allowance and to the bill after coupons, and
     * tells the view only when the value had to change. Example: a request of 500 with
     * scoreToMoney 50, rule 10, cardScore 300 and a bill of 100 minus 20 coupons. The cap of 500
     * drops to 300, the bill limit of 800 leaves it, the view hears 300 and amounts.points becomes
     * 30.
     */
    public void setPointsUsed(int pointsUsed) {
        int requestedPoints = pointsUsed;
        int maxScoreMoney = (int) Double.parseDouble(card.getScoreToMoney());
        int cardScore = Integer.parseInt(card.getCardScore());
        float scoreRule = Float.parseFloat(card.getScoreRule());
        //当前要燃的分，怎么都不可能比卡里拥有的分多
        int score = (int) (maxScoreMoney * scoreRule);
        if (score > cardScore)
            score = cardScore;
        if (pointsUsed > score)
            pointsUsed = score;//当前不能燃这么多
        // Math.max keeps this limit at zero when coupons exceed the total, so no points are
        // applied then.
        score = (int) (Math.max(0, amounts.total - amounts.ticketAmount) * scoreRule);
        if (pointsUsed > score)//已燃的分价值不能超过总金额
            pointsUsed = score;
        if (pointsUsed != requestedPoints)
            view.onScoreChanged(pointsUsed);//提示信息
        this.amounts.points = (int) (pointsUsed / scoreRule);
        refreshAmounts();
    }

    /**
     * Compares coupons plus points, both in money, with the total. Also true when they overshoot
     * it.
     */
    public boolean isPaidInFull() {
        return this.amounts.ticketAmount + this.amounts.points >= this.amounts.total;
    }

    private void refreshAmounts() {
        this.amounts.remaining = this.amounts.total
                - this.amounts.ticketAmount - this.amounts.points;
        // Coupons plus points can exceed the total. In that case the view and hasEnoughBalance see
        // zero instead of a negative sum.
        if (this.amounts.remaining < 0) {
            this.amounts.remaining = 0;
        }
        view.showAmounts(this.amounts.total, this.amounts.points,
                this.amounts.ticketAmount, this.amounts.remaining);
    }

    /**
     * True when the card balance covers what coupons and points leave, exact matches included. The
     * balance text is parsed again on every call.
     */
    public boolean hasEnoughBalance() {
        float balance = Float.parseFloat(card.getBalanceMoney());
        return balance - amounts.remaining >= 0;
    }

    public String getBalanceText() {
        return MoneyFormat.formatAmount(card.getBalanceMoney());
    }

    /**
     * total and remaining are money amounts. points holds the money value of the points used, not
     * the point count. ticketAmount is the coupon value in whole units.
     */
    private class Amounts {
        float total;
        int points;
        int ticketAmount;
        float remaining;
    }
}
