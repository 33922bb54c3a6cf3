/*
 * Records a payment under a secondary pay method. The sub methods for the caller's PayWayTypeID
 * are loaded from the local TCB_PayWaySub table into a single-choice list. The amount field is
 * prefilled with the amount due, and a remark may be added. On commit, validateInput checks the
 * selection and amount and stores the parsed value in payAmount; submit then returns everything on
 * the caller's intent with RESULT_OK. The query cursor stays open after loading because the click
 * handler reads the sub method name from it by position, and onDestroy closes it.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.pay.adapter.OthersAdapter;
import cn.com.pelribex.canyin7.server.pay.bean.OtherPayBean;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;

/**
 * 其他
 */
public class PayOtherActivity extends TCSLActivity {

    /**
     * Built from the cursor rows in order, so a list position matches the cursor position the
     * click handler moves to.
     */
    private ArrayList<OtherPayBean> subPayWays = new ArrayList<OtherPayBean>();
    private OthersAdapter adapter;

    /**
     * An empty string means no sub method is selected, and validateInput rejects submission in
     * that state.
     */
    private String subPayWayId;
    /**
     * Set only by validateInput as a side effect; submit reads it right after a successful check.
     */
    private Float payAmount;

    /**
     * Amount still due from the intent; the entered amount may not exceed it.
     */
    private Float amount;

    private DatabaseHelper database;
    /**
     * Kept open for the life of the screen because item clicks read names from it.
     */
    private Cursor cursor;

    private String payWayId
            , payWayTypeId
            , subPayWayName
            , payWayName;

    private InputMethodManager inputMethodManager;

    private ConfirmDialog toaster;//提示框

    private CommonTitleBar titleBar;
    private RecyclerView rvOthers;
    private EditText remarkEditText;
    private TextView tvAmount;
    private EditText etMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_others);

        findViews();
        initData();
        bindListeners();
    }

    @Override
    public void finish() {

        // Runs for the title-bar back button, the hardware back key and submit alike, since all of
        // them end in finish.
        inputMethodManager.hideSoftInputFromWindow(remarkEditText.getApplicationWindowToken(), 0);
        super.finish();
    }

    @Override
    protected void onDestroy() {

        if (cursor != null && !cursor.isClosed()) cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A back key-down finishes the screen here, and the event is still passed on to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        database = appSession.getDataDb(this);
        toaster = new ConfirmDialog(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        payAmount = 0.0f;
        payWayTypeId = "";
        subPayWayId = "";

        amount = getIntent().getFloatExtra("amount", 0);

        tvAmount.setText(MoneyFormat.formatYuan(amount));
        etMoney.setText(String.valueOf(MoneyFormat.formatAmount(amount)));
        // Puts the caret after the prefilled amount so typing continues at the end.
        etMoney.setSelection(etMoney.getText().toString().length());
        titleBar.setTitle(getIntent().getStringExtra("name"));

        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayName = getIntent().getStringExtra("name");

        // Without a pay method type, no list is loaded and the adapter stays unset. subPayWayId
        // then stays empty, so validateInput always fails at its first check.
        if (!payWayTypeId.equals("")) {
            loadSubPayWays();
        }
    }

    private void bindListeners() {
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // 删除"."后面超过2位后的数据
                int posDot = temp.indexOf(".");
                if (posDot >= 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        titleBar.setCommitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submit() {
        if (validateInput()) {
            Intent intent = getIntent();
            intent.putExtra("pay", payAmount);
            intent.putExtra("PayWayTypeID", payWayTypeId);
            intent.putExtra("PayWayID", payWayId);
            intent.putExtra("PayWayName", payWayName);
            intent.putExtra("SubPayWayID", subPayWayId);
            intent.putExtra("SubPayWayName", subPayWayName);
            intent.putExtra("Remark", remarkEditText.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Checks run in this order: sub method chosen, field not blank, value parses as a float, value
     * at least 0.01, value not above amount. The first failure shows its message and returns
     * false.
     */
    private boolean validateInput() {
        boolean res = false;
        if (subPayWayId.equals("")) {
            toaster.showMessage("请选择一种支付方式！");
        } else if (etMoney.getText().toString().trim().equals("")) {
            toaster.showMessage("请输入有效金额！");
        } else {

            try {
                payAmount = Float.valueOf(etMoney.getText().toString().trim());
            } catch (NumberFormatException e) {
                toaster.showMessage("请输入有效金额！");
                return false;
            }
            if (payAmount < 0.01F) {
                toaster.showMessage("请输入有效金额！");
                res = false;
            } else {
                // The difference is passed through MoneyFormat.formatAmount and parsed back before
                // comparing, so paying exactly the amount due (difference 0) is accepted.
                if (Float.valueOf(MoneyFormat.formatAmount(payAmount - amount)) > 0) {
                    toaster.showMessage("输入金额已超过还需支付金额！");
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 从数据库中获取二级支付方式
     */
    private void loadSubPayWays() {

        // The sub method ID is aliased to _id, which is the column name that list building reads.
        String sqlQuerySubPayWays = "SELECT cSubPayWayID as _id,cSubPayWayName FROM [TCB_PayWaySub] WHERE cPayWayTypeID=?";

        cursor = database.query(sqlQuerySubPayWays, new String[]{payWayTypeId});
        subPayWays.clear();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("cSubPayWayName"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                OtherPayBean payWay = new OtherPayBean(id, name);
                subPayWays.add(payWay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        adapter = new OthersAdapter(subPayWays);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvOthers.setLayoutManager(layoutManager);
        rvOthers.addItemDecoration(new DividerItemDecoration(this, 10));
        rvOthers.setAdapter(adapter);
        adapter.setItemClickListener(new OthersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String id = subPayWays.get(position).getId();
                // Clicking the selected row again clears the selection. Clicking another row
                // selects it and reads its name from the cursor row at the same position.
                if (subPayWayId.equals(id)) {
                    adapter.setSelectedIndex(-1);
                    subPayWayId = "";
                } else {
                    adapter.setSelectedIndex(position);
                    subPayWayId = id;
                    cursor.moveToPosition(position);
                    subPayWayName = cursor.getString(cursor.getColumnIndex("cSubPayWayName"));
                }
                // Redraws all rows so that the previous selection mark is removed as well.
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void findViews() {
        rvOthers = (RecyclerView) findViewById(R.id.rv_others);
        remarkEditText = (EditText) findViewById(R.id.et_remark);
        tvAmount = (TextView) findViewById(R.id.tv_info);
        etMoney = (EditText) findViewById(R.id.et_money);
        rvOthers = (RecyclerView) findViewById(R.id.rv_others);
        remarkEditText = (EditText) findViewById(R.id.et_remark);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
    }
}
