/*
 * Lets the cashier pay part of a bill with fixed-value vouchers, choosing how many with plus and
 * minus buttons while the remaining due updates live, then returns the choice on the caller's
 * intent. initData reads the voucher value and amount due from the intent. When the shared
 * SettlementActivity.payBill list already has an entry for this PayWayID, initData restores its
 * voucher count and adds back that entry's contribution to get maxPayableAmount. refreshAmount and
 * confirmAndReturn both work from maxPayableAmount, so initData must run before either. The back
 * key and the title-bar back button close the screen without setting a result.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

/**
 * 消费券
 */
public class PayCouponActivity extends TCSLActivity {

    /**
     * Holds the no-change part read from an existing settle entry; confirmAndReturn computes its
     * own local value and does not update this field.
     */
    private Float mNoGiveChange = 0.0f;// 不找零金额
    /**
     * Starts as the amount still due from the intent; after refreshAmount it holds what is left to
     * pay after the chosen vouchers, never below zero.
     */
    private Float amount = 0.0f;
    /**
     * The most this pay way may cover; refreshAmount and confirmAndReturn both cap the payment to
     * it.
     */
    private Float maxPayableAmount = 0.0f;
    /**
     * The minus button keeps this at least 1; the plus button has no upper bound, and the
     * remaining amount is clamped at 0 instead.
     */
    private int count;
    private String payWayId, payWayTypeId, payWayName;
    private Float ticketMoney = 0.0f;// 消费券的单张金额
    private CommonTitleBar titleBar;

    private TextView tvInfo;
    private TextView tvCouponValue;
    private Button btnCountDec;
    private TextView tvCount;
    private Button btnCountInc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_coupon);

        findViews();
        initData();
        bindListeners();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down closes the screen with a slide animation and is consumed; every other
        // event, including back key-up, goes to the default dispatch.
        boolean res=false;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            res=true;
        }

        return res?true:super.dispatchKeyEvent(event);
    }

    private void initData() {
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayName = getIntent().getStringExtra("name");
        amount = getIntent().getFloatExtra("amount", 0);
        ticketMoney = getIntent().getFloatExtra("TicketMoney", 0);
        count = 1;

        // 获取找零信息
        int flag = -1;
        for (int i = 0; i < SettlementActivity.payBill.getSettlePayWayList()
                .size(); i++) {
            PayBill.SettlePayWay s = SettlementActivity.payBill
                    .getSettlePayWayList().get(i);
            if (payWayId.equals(s.PayWayID)) {
                flag = i;
                break;
            }
        }

        // Worked example: 30 still due, and an earlier entry of 2 vouchers at 50 with 20
        // no-change, gives 30 + 100 − 20 = 110. That is the amount due before that entry was
        // applied, so the old vouchers are not counted twice.
        if (flag >= 0) {
            count = SettlementActivity.payBill.getSettlePayWayList().get(flag).TicketCount;
            mNoGiveChange = Float.valueOf(SettlementActivity.payBill.getSettlePayWayList().get(flag).NoGiveChan);
            Float temp = CalcUtils.multiplyAsFloat(count, ticketMoney);
            maxPayableAmount = CalcUtils.addAsFloat(amount, temp);
            maxPayableAmount = CalcUtils.subtractAsFloat(maxPayableAmount, mNoGiveChange);
        } else {
            // With no earlier entry for this pay way, the full amount passed in can be covered.
            maxPayableAmount = amount;
        }

        tvCount.setText(String.valueOf(count));
        refreshAmount();

        tvCouponValue.setText(MoneyFormat.formatYuan(ticketMoney));
        titleBar.setTitle(payWayName);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setCommitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmAndReturn();
            }
        });

        btnCountInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                tvCount.setText(String.valueOf(count));
                refreshAmount();
            }
        });

        btnCountDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    tvCount.setText(String.valueOf(count));
                    refreshAmount();
                }
            }
        });
    }

    private void refreshAmount() {
        // Remaining due is maxPayableAmount − count × ticketMoney, clamped at 0. For example, 110
        // − 2 × 50 = 10, while 3 vouchers give −40, which is shown as 0.
        Float temp = CalcUtils.multiplyAsFloat(count, ticketMoney);
        amount = CalcUtils.subtractAsFloat(maxPayableAmount, temp);
        if (amount <= 0) {
            amount = 0f;
        }
        tvInfo.setText(MoneyFormat.formatYuan(amount));
    }

    /**
     * 最终确定传送给上一个界面的数据
     */
    private void confirmAndReturn() {

        // The count is re-read from the displayed text, which every button handler keeps equal to
        // the count field; this local shadows the field.
        int count = Integer.valueOf(tvCount.getText().toString());

        // Voucher value above the cap is recorded as no-change, e.g. 3 × 50 − 110 = 40. When the
        // vouchers do not exceed the cap, this is clamped to 0.
        Float mNoGiveChange = CalcUtils.subtractAsFloat(
                CalcUtils.multiplyAsFloat(count, ticketMoney), maxPayableAmount);
        if (mNoGiveChange < 0) {
            mNoGiveChange = 0f;
        }
        // Pay is therefore the smaller of count × ticketMoney and maxPayableAmount: 150 − 40 = 110
        // in the example, or 100 for 2 vouchers.
        Float pay = CalcUtils.subtractAsFloat(
                CalcUtils.multiplyAsFloat(count, ticketMoney), mNoGiveChange);

        // 赋值返回
        Intent intent = getIntent();
        intent.putExtra("pay", pay);
        intent.putExtra("mNoGiveChange", mNoGiveChange);
        intent.putExtra("TicketCount", count);
        intent.putExtra("PayWayTypeID", payWayTypeId);
        intent.putExtra("PayWayID", payWayId);
        intent.putExtra("PayWayName", payWayName);
        // The caller's own intent is returned with the result extras added.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvCouponValue = (TextView) findViewById(R.id.tv_coupon_value);
        btnCountDec = (Button) findViewById(R.id.btn_count_dec);
        tvCount = (TextView) findViewById(R.id.tv_count);
        btnCountInc = (Button) findViewById(R.id.btn_count_inc);
    }
}
