/*
 * Shows a dialog that asks whether an order is a present and takes an optional code, then passes
 * both to a listener when OK is pressed. Tapping the check row flips the check image's selected
 * state. That state shows or hides the code row, and it is also the flag handed to the listener on
 * confirm. The listener must be set before OK is tapped, since the dialog dismisses itself either
 * way.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 描述：<p> 赠送码请求
 */
public class PresentCodeDialog extends Dialog implements View.OnClickListener {
    private ViewGroup codeLayout;
    private ViewGroup checkLayout;
    private EditText codeInput;
    private ImageView checkImage;
    private TextView okButton;
    private OnConfirmListener listener;
    private TextView remindText;

    public PresentCodeDialog(Context context) {
        super(context, R.style.PopupDialog);
        setContentView(R.layout.dlg_addorder_present);
        codeInput = (EditText) findViewById(R.id.present_code);
        checkLayout = (ViewGroup) findViewById(R.id.present_check_layout);
        codeLayout = (ViewGroup) findViewById(R.id.present_code_layout);
        okButton = (TextView) findViewById(R.id.dlg_action_ok);
        checkImage = (ImageView) findViewById(R.id.present_check_image);
        remindText = (TextView) findViewById(R.id.present_remind);
        okButton.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
    }

    /**
     * Null or empty text leaves the remind row untouched, so it keeps whatever visibility the
     * layout gave it.
     */
    public void showRemind(String remind) {
        if (!TextUtils.isEmpty(remind)) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText("提醒： " + remind);
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == checkLayout) {
            // The image's selected state alone decides whether the order is a present, and the
            // code row follows it; for example, going from unselected to selected shows the row.
            boolean wasSelected = checkImage.isSelected();
            checkImage.setSelected(!wasSelected);
            if (wasSelected) {
                codeLayout.setVisibility(View.GONE);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
            }
        } else if (view == okButton) {
            if (listener != null) {
                // The code is read even when the row is hidden, so text typed before unchecking is
                // still passed along with false.
                String code = codeInput.getText().toString().trim();
                listener.onConfirm(checkImage.isSelected(), code);
            }
            // Dismissal happens whether or not a listener is set, so without one the input is
            // dropped.
            dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm(boolean isPresent, String code);
    }
}
