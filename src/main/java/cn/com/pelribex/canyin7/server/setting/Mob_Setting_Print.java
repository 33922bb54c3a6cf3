/*
 * Keeps a print settings page in step with values held in appSession, which is the only state the
 * page uses. Switch pictures and the count text are always painted from appSession, and each tap
 * changes the picture and the stored value together. The bill count is picked from a three-row
 * list dialog. The on-screen back button and the hardware back key take the same exit path:
 * reportSettings, then finish with a push-left animation.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;

import com.stats.agent.StatisticsAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings screen for three print options: add-order printing, pre-order printing and how many
 * bill copies to print. Each tap writes to settings at once. On leaving, the current values are
 * reported through StatisticsAgent.onEvent.
 */
public class Mob_Setting_Print extends TCSLActivity {

    private RelativeLayout addPrintRow;
    private ImageView addPrintSwitch;
    private TextView titleText;
    private RelativeLayout expectOrderRow;
    private ImageView expectOrderSwitch;
    private RelativeLayout billNumberRow;
    private TextView billNumberText;
    private List<String> billNumberOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_setting);
        // Order matters: loadSettings writes into views that bindViews looks up, and the dialog
        // opened from a listener needs billNumberOptions, which loadSettings creates.
        bindViews();
        loadSettings();
        setListeners();
    }

    private void loadSettings() {
        titleText.setText(getResources().getString(R.string.PrintSetting));

        // Each switch picture is chosen from the stored flag, so the page opens in the state saved
        // in appSession.
        if (appSession.isAddOrderPrint()) {
            addPrintSwitch.setImageResource(R.drawable.switch_on);
        } else {
            addPrintSwitch.setImageResource(R.drawable.switch_off);
        }

        if (appSession.isExpectOrderPrint()) {
            expectOrderSwitch.setImageResource(R.drawable.switch_on);
        } else {
            expectOrderSwitch.setImageResource(R.drawable.switch_off);
        }
        // The stored count is shown as plain digits, e.g. 2 becomes "2".
        int i = appSession.getBillNumPrint();
        billNumberText.setText("" + i);

        // Each option's text equals its own list index, which lets the dialog store the tapped
        // position directly as the count.
        billNumberOptions = Arrays.asList("0", "1", "2");
    }

    private void setListeners() {
        addPrintRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new state comes from the stored flag, not from the picture, and both are
                // flipped together, so two taps return to the starting state.
                if (appSession.isAddOrderPrint()) {
                    addPrintSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setAddOrderPrint(false);
                } else {
                    addPrintSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setAddOrderPrint(true);
                }
            }
        });

        expectOrderRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the add-order row, applied to the pre-order flag.
                if (appSession.isExpectOrderPrint()) {
                    expectOrderSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setExpectOrderPrint(false);
                } else {
                    expectOrderSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setExpectOrderPrint(true);
                }
            }
        });
        billNumberRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBillNumberDialog();
            }
        });
    }

    // 功能返回
    public void backClick(View view) {
        // Reporting runs before finish, so the event carries the values as they stand when the
        // user leaves.
        reportSettings();
        finish();
        // Called after finish so that it sets this activity's exit animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is handled, so one press reports once rather than also on
        // key-up; the event is still passed to the superclass afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                reportSettings();
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void bindViews() {
        addPrintRow = (RelativeLayout) findViewById(R.id.rl_add_order);
        addPrintSwitch = (ImageView) findViewById(R.id.iv_add_print);
        expectOrderRow = (RelativeLayout) findViewById(R.id.rl_expect_order);
        expectOrderSwitch = (ImageView) findViewById(R.id.iv_expect_order);
        billNumberRow = (RelativeLayout) findViewById(R.id.rl_bill_number);
        billNumberText = (TextView) findViewById(R.id.tv_bill_number);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    private void showBillNumberDialog() {

        // The dialog's rows come from billNumberOptions through PrintTextAdapter.
        final com.flyco.dialog.d.a_2 dialog = new com.flyco.dialog.d.a_2(this, new PrintTextAdapter(this,
                billNumberOptions, R.layout.item_text_center));
        dialog.a(false).a(5.0F);
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row's index; with the options "0", "1", "2", tapping the
                // third row stores 2 and shows "2". The dialog is dismissed only after both
                // updates.
                appSession.setBillNumPrint(position);
                billNumberText.setText("" + position);

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    // 上报当前打印设置
    private void reportSettings() {
        // Reads all three values fresh from appSession: each switch maps to an on or off word, and
        // the count is sent as a decimal string under the event id setting_print.
        HashMap<String, String> map = new HashMap<>();
        if (appSession.isAddOrderPrint()) {
            map.put("加单打印", "开");
        } else {
            map.put("加单打印", "关");
        }
        if (appSession.isExpectOrderPrint()) {
            map.put("预点单打印", "开");
        } else {
            map.put("预点单打印", "关");
        }
        int number = appSession.getBillNumPrint();
        map.put("结账单打印张数", number + "");

        StatisticsAgent.onEvent(this, "setting_print", map);
    }

    /**
     * Writes each option string into the row's tv_name text view. As a non-static inner class,
     * each instance holds a reference to this activity.
     */
    public class PrintTextAdapter extends CommonAdapter<String> {
        public PrintTextAdapter(Context context, List<String> datas,
                int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, String item) {
            TextView textView = (TextView) holder.findView(R.id.tv_name);
            textView.setText(item);
        }
    }
}
