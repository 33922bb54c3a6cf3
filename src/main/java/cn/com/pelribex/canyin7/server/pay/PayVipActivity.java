/*
 * A member-card payment screen that lets the user enter a stored-value amount and a balance
 * amount, then commit them. Tapping commit runs validateInput, which checks the amounts against
 * per-field maxima and the amount still due. If they pass, submit writes both amounts and the
 * chosen coupons into payState, refills the static resultItems list and closes the screen. Tapping
 * back closes the screen without touching payState or resultItems.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.model.PayState;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class PayVipActivity extends TCSLActivity {
    /**
     * Static, so it is shared with other code; submit clears and refills it, so it must be
     * non-null by the time commit is tapped.
     */
    public static ArrayList<HashMap<String, String>> resultItems;
    /**
     * Each map is read by the keys Status, Code, Name, Price, dtbegin and dtend in submit.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();

    private CommonTitleBar titleBar;

    private TextView needPayText;
    private TextView vipCardNoText;
    private TextView storedValueText;
    private EditText storedEditText;
    private TextView balanceValueText;
    private EditText balanceEditText;
    private TextView couponCountText;
    private TextView maxLimitText;

    private RecyclerView couponList;
    private Float maxStoredAmount;
    private Float maxBalanceAmount;
    private Float needPayAmount;
    private Float storedAmount;
    private Float balanceAmount;
    private PayState payState;
    /**
     * Starts at 0, so with a positive needPayAmount the first combined check in validateInput is
     * skipped and the second reduces to comparing typed input with the amount due.
     */
    private Float pointsAmount = Float.valueOf(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vip);

        // Views are bound before setListeners runs, because setListeners uses titleBar.
        initViews();
        initData();
        setListeners();
    }

    private void setListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayVipActivity.this.finish();
            }
        });
        titleBar.setCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (validateInput()) {
            // An empty field counts as 0 instead of reaching Float.valueOf, which throws
            // NumberFormatException on "".
            if (TextUtils.isEmpty(storedEditText.getText()))
                storedAmount = 0.0f;
            else
                storedAmount = Float.valueOf(storedEditText.getText().toString());

            if (TextUtils.isEmpty(balanceEditText.getText()))
                balanceAmount = 0.0f;
            else
                balanceAmount = Float.valueOf(balanceEditText.getText().toString());

            // String concatenation formats the floats, so 12.5f becomes "12.5" and an empty field
            // becomes "0.0".
            payState.setStoredAmount("" + storedAmount);
            payState.setBalanceAmount("" + balanceAmount);
            // Clearing first keeps coupons from an earlier submit from staying in payState.
            payState.getCoupons().clear();
            resultItems.clear();
            // Every item is returned; only the selected ones (Status "1") are stored as coupons
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, String> item = items.get(i);
                resultItems.add(item);
                // Every item needs a Status entry, because calling equals on a missing value
                // throws NullPointerException.
                if (item.get("Status").equals("1")) {
                    PayState.PayItem payItem = new PayState.PayItem();
                    payItem.code = item.get("Code");
                    payItem.name = item.get("Name");
                    payItem.price = item.get("Price");
                    payItem.beginDate = item.get("dtbegin");
                    payItem.endDate = item.get("dtend");
                    // The key is the item's position as text, so the third item is stored under
                    // "2".
                    payState.getCoupons().put("" + i, payItem);
                }
            }
            finish();
        }
    }

    /**
     * Example with needPayAmount 50 and pointsAmount 0: stored 30 plus balance 25 totals 55, which
     * is over 50, so a dialog shows and the result is false. Stored 30 plus balance 20 totals
     * exactly 50, which passes.
     */
    public boolean validateInput() {
        String inputStored = storedEditText.getText().toString();
        String inputBalance = balanceEditText.getText().toString();
        // When both fields are empty, every check below is skipped.
        if (TextUtils.isEmpty(inputStored) && TextUtils.isEmpty(inputBalance)) {
            return true;
        }
        // Only an upper bound is checked here, and each field is checked against its own maximum.
        if (!TextUtils.isEmpty(inputStored) && Float.valueOf(inputStored) > maxStoredAmount) {
            storedEditText.setError("输入金额错误");
            return false;
        }

        if (!TextUtils.isEmpty(inputBalance) && Float.valueOf(inputBalance) > maxBalanceAmount) {
            balanceEditText.setError("输入金额错误");
            return false;
        }

        // Empty fields become "0.0" so CalcUtils.addAsFloat gets numeric strings.
        if (TextUtils.isEmpty(inputStored))
            inputStored = "0.0";
        if (TextUtils.isEmpty(inputBalance))
            inputBalance = "0.0";
        // When pointsAmount already exceeds the amount due, any positive stored or balance input
        // is rejected.
        if (pointsAmount > needPayAmount && CalcUtils.addAsFloat(inputStored, inputBalance) > 0) {
            new ConfirmDialog(this).showMessage("所选券已足够，请清空储值和积分输入金额");
            return false;
        }

        float inputTotal = CalcUtils.addAsFloat(CalcUtils.addAsFloat(inputStored, inputBalance).floatValue(), pointsAmount);
        if (pointsAmount < needPayAmount && inputTotal > needPayAmount) {
            new ConfirmDialog(this).showMessage("您所输入的储值金额和积分以及券已经超过了还需支付金额！");
            return false;
        }


        // This compares the typed amounts alone, without pointsAmount, against the amount due. For
        // example, with pointsAmount equal to needPayAmount, neither check above fires and only
        // this one applies.
        if (CalcUtils.addAsFloat(inputStored, inputBalance) > needPayAmount) {
            new ConfirmDialog(this).showMessage("您所输入的储值金额和积分已经超过了还需支付金额！");
            return false;
        }

        return true;
    }

    private void initData() {
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        needPayText = (TextView) findViewById(R.id.tv_need_pay);
        vipCardNoText = (TextView) findViewById(R.id.tv_vip_card_no);
        storedValueText = (TextView) findViewById(R.id.tv_stored_value);
        storedEditText = (EditText) findViewById(R.id.et_pay_stored);
        balanceValueText = (TextView) findViewById(R.id.tv_balance_value);
        balanceEditText = (EditText) findViewById(R.id.et_pay_balance);
        couponCountText = (TextView) findViewById(R.id.tv_coupon_count);
        maxLimitText = (TextView) findViewById(R.id.tv_max_limit);
        couponList = (RecyclerView) findViewById(R.id.rv_coupon);
    }
}
