/*
 * Takes the amount a customer pays with one payment method and returns it to the caller along with
 * any change due. The caller supplies the amount still owed, the method's name, and its type and
 * ID. commitPayment validates the typed amount, then either returns the payment and change with
 * RESULT_OK or refuses it, depending on whether the method type allows change.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

public class PayCashActivity extends TCSLActivity {
    private String payWayTypeId;
    private String payWayId;
    private String payWayName;
    /**
     * Amount still owed, read from the amount extra; zero when the extra is absent.
     */
    private Float amount;
    private Float payAmount;
    private TextView infoText;
    private TextView unitText;
    private EditText moneyInput;
    private Button commitButton;
    private CommonTitleBar titleBar;
    private ConfirmDialog toaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_pay_cash);
        bindViews();
        bindListeners();
        loadIntentData();
    }

    /**
     * Pressing back finishes the activity, and the key event is still passed on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void bindViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        infoText = (TextView) findViewById(R.id.tv_info);
        unitText = (TextView) findViewById(R.id.tv_unit);
        moneyInput = (EditText) findViewById(R.id.edt_money);
        commitButton = (Button) findViewById(R.id.btn_commit);
    }

    private void loadIntentData() {
        toaster = new ConfirmDialog(this);
        payWayName = getIntent().getStringExtra("name");
        titleBar.setTitle(payWayName);
        payAmount = 0F;
        amount = getIntent().getFloatExtra("amount", 0F);
        infoText.setText(String.valueOf(MoneyFormat.formatAmount(amount)));

        // The field starts filled with the amount owed, so a full payment needs only the commit
        // button.
        moneyInput.setText(String.valueOf(MoneyFormat.formatAmount(amount)));//初始化金额
        moneyInput.setSelection(moneyInput.getText().toString().length());   // 设置光标位置

        payWayTypeId = "";
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        payWayId = getIntent().getStringExtra("PayWayID");
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitPayment();
            }
        });

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String mStr = s.toString();
                // 取小数点位置.如果没有小数点,返回-1.
                int dotPosition = mStr.indexOf(".");
                if (dotPosition >= 0) {
                    // 如果小数点后面的数字长度>2,只留取2位,其余舍弃.
                    if (mStr.length() - dotPosition - 1 > 2) {
                        s.delete(dotPosition + 3, dotPosition + 4);
                    }
                }
            }
        });
    }

    private void commitPayment() {
        // Blank input, text that does not parse and amounts below 0.01 all get the same message
        // and leave the screen open.
        if (moneyInput.getText().toString().trim().equals("")) {
            toaster.showMessage("请输入有效金额！");
            return;
        }
        try {
            payAmount = Float.valueOf(moneyInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            toaster.showMessage("请输入有效金额！");
            return;
        }
        if (payAmount < 0.01F) {
            toaster.showMessage("请输入有效金额！");
            return;
        }
        // change is the amount paid minus the amount owed, so a negative value means the payment
        // falls short.
        Float change = CalcUtils.subtractAsFloat(payAmount, amount);
        //判断是否是找零方式，是：输入金额 大于 应支付金额，否:不允许输入大于应支付金额，
        if (payWayTypeId.equals("501")) {
            // For type 501, overpaying is allowed but the change must stay below 100. For example,
            // with 85.5 owed, paying 100 gives 14.5 in change, while paying 200 would give 114.5
            // and is refused.
            if (change >= 100) {
                toaster.showMessage("输入金额已超过还需支付金额！");
                return;
            }
            // The launching intent is reused as the result, so its original extras are returned
            // along with these.
            Intent it = getIntent();
            it.putExtra("pay", payAmount);
            // A partial payment returns zero change rather than a negative value.
            it.putExtra("give_change", (change < 0) ? Float.valueOf(0F) : change);//找零
            it.putExtra("PayWayTypeID", payWayTypeId);
            it.putExtra("PayWayID", payWayId);
            it.putExtra("PayWayName", payWayName);
            setResult(RESULT_OK, it);
            finish();
        } else {
            // Other method types accept any amount up to what is owed; paying less counts as a
            // partial payment with zero change.
            if (change > 0) {
                toaster.showMessage("输入金额已超过还需支付金额！");
            } else {
                Intent it = getIntent();
                it.putExtra("pay", payAmount);
                it.putExtra("give_change", 0F);//找零
                it.putExtra("PayWayTypeID", payWayTypeId);
                it.putExtra("PayWayID", payWayId);
                it.putExtra("PayWayName", payWayName);
                setResult(RESULT_OK, it);
                finish();
            }
        }
    }
}
