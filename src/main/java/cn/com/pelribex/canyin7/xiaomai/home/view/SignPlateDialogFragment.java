/*
 * Dialog that collects a number typed on a keypad, a count of at least one, a VIP flag and a
 * choice between two sale-type radios, then hands them to a SignPlateListener on confirm.
 * onCreateView binds the views, registers listeners, then sets up the keypad and initial state
 * from the app config. Number entry and keypad are hidden when the config auto-codes the selected
 * sale type, and the input is then sent as an empty string. Switching sale type clears the typed
 * input.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.utils.ToastUtil;

public class SignPlateDialogFragment extends DialogFragment {

    private TextView commitButton, cancelButton, countText, inputText;
    /**
     * Replaced rather than cleared on reset and on sale-type change; the keypad callbacks read
     * this field at call time, so they follow the new builder.
     */
    private StringBuilder inputBuilder;
    /**
     * Starts at 1; the minus button never takes it below 1 and plus has no upper bound.
     */
    private int count = 1;
    private RadioButton takeRadio, shopRadio;
    private LinearLayout vipLayout, numLayout;
    private CheckBox vipCheck;
    private GridView keyboardGrid;
    private RadioGroup radioGroup;
    private ImageView subButton, plusButton;
    private AppSession settings;
    private SignPlateListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because the style must be fixed before the dialog is created, which happens
        // before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.TCSLDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar; window features must be requested before the content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dlg_sign_plate, container,false);
        // Views are bound before listener and keypad setup, since both dereference the fields set
        // here.
        bindViews(view);
        setupListeners();
        setupKeyboard();
        return view;
    }

    private void setupKeyboard() {
        // settings and inputBuilder are assigned before the setChecked calls below, because
        // checking a radio can fire the group listener from setupListeners, which reads both.
        settings = TCSLApplication.getInstance().getAppConfig();
        inputBuilder = new StringBuilder();
        SignPlateKeyboardAdapter adapter = new SignPlateKeyboardAdapter(new SignPlateKeyboardAdapter.KeyListener() {
            @Override
            public void appendInput(String key) {
                inputBuilder.append(key);
                inputText.setText(inputBuilder.toString());
            }

            @Override
            public void clearInput() {
                inputBuilder = new StringBuilder();
                inputText.setText(inputBuilder.toString());
            }

            @Override
            public void deleteInput() {
                if (inputBuilder.length() > 0) {
                    inputBuilder.deleteCharAt(inputBuilder.length() - 1);
                }
                inputText.setText(inputBuilder.toString());
            }
        });
        keyboardGrid.setAdapter(adapter);
        countText.setText(String.format("%d", count));
        vipLayout.setVisibility(settings.isSupportVip() ? View.VISIBLE : View.GONE);
        // Initial visibility follows the shop auto-code setting; if takeRadio ends up checked, the
        // group listener can switch it to the take setting.
        numLayout.setVisibility(settings.isShopAutoCode() ? View.GONE : View.VISIBLE);
        keyboardGrid.setVisibility(settings.isShopAutoCode() ? View.GONE : View.VISIBLE);
        // Sale type 0 preselects the shop radio; any other value preselects take.
        if (settings.getSaleType() == 0) {
            shopRadio.setChecked(true);
        } else {
            takeRadio.setChecked(true);
        }
    }

    private void setupListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputText.getText().toString();
                // When number entry is hidden, the typed text is ignored and an empty string is
                // sent.
                if (numLayout.getVisibility() == View.GONE) {
                    input = "";
                } else if (TextUtils.isEmpty(input.replace("0", ""))) {
                    ToastUtil.showAppToast("请输入正确的牌号");
                    return;
                }
                // The dialog is dismissed before the listener runs, and with no listener set the
                // values are dropped.
                dismiss();
                if (listener != null) {
                    listener.onSignPlateConfirmed(input, count, vipCheck.isChecked(), shopRadio.isChecked());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the VIP row toggles the checkbox.
                vipCheck.setChecked(!vipCheck.isChecked());
            }
        });
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At count 1 the tap does nothing, which keeps the count at 1 or more.
                if(count>=2){
                    count--;
                    countText.setText(String.format("%d", count));
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                countText.setText(String.format("%d", count));
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any typed number is cleared on each sale-type change, and visibility follows
                // that type's own auto-code setting.
                inputText.setText("");
                inputBuilder = new StringBuilder();
                if (checkedId == R.id.rb_take) {
                    numLayout.setVisibility(settings.isTakeAutoCode() ? View.GONE : View.VISIBLE);
                    keyboardGrid.setVisibility(settings.isTakeAutoCode() ? View.GONE : View.VISIBLE);
                } else if (checkedId == R.id.rb_shop) {
                    numLayout.setVisibility(settings.isShopAutoCode() ? View.GONE : View.VISIBLE);
                    keyboardGrid.setVisibility(settings.isShopAutoCode() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void bindViews(View view) {
        radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        takeRadio = (RadioButton) view.findViewById(R.id.rb_take);
        shopRadio = (RadioButton) view.findViewById(R.id.rb_shop);
        subButton = (ImageView) view.findViewById(R.id.btn_sub);
        countText = (TextView) view.findViewById(R.id.tv_count);
        plusButton = (ImageView) view.findViewById(R.id.btn_plus);
        vipLayout = (LinearLayout) view.findViewById(R.id.ll_vip);
        vipCheck = (CheckBox) view.findViewById(R.id.cb_vip);
        commitButton = (TextView) view.findViewById(R.id.btn_commit);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        numLayout = (LinearLayout) view.findViewById(R.id.ll_num);
        inputText = (TextView) view.findViewById(R.id.sign_plate_input);
        keyboardGrid = (GridView) view.findViewById(R.id.sign_plate_keyboard);

    }

    public void setListener(SignPlateListener listener) {
        this.listener = listener;
    }
}
