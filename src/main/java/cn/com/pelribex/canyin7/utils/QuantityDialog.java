/*
 * A dialog for entering a split quantity. setup sets the title, the current quantity and the
 * listener, then shows the dialog. Clicks on OK are validated against that quantity, and the
 * dialog closes only on valid input or Cancel.
 */
package cn.com.pelribex.canyin7.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 输入拆分数量的对话框，数量须大于0且小于当前数量
 */
public class QuantityDialog extends Dialog implements View.OnClickListener {
	private TextView titleText;
	private EditText qtyEdit;
	/**
	 * Exclusive upper bound for the entered number.
	 */
	private double maxQty;
	private QuantityListener listener;

	public interface QuantityListener {
		void onConfirm(double number);

		void onCancel();
	}

	public QuantityDialog(Context context) {
		super(context, R.style.TCSLDialog);
		setContentView(R.layout.dialog_input);
		titleText = (TextView) findViewById(R.id.input_title);
		qtyEdit = (EditText) findViewById(R.id.input_content);
		qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		findViewById(R.id.input_ok).setOnClickListener(this);
		findViewById(R.id.input_cancel).setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	public void setup(String title, double qty, QuantityListener listener) {
		titleText.setText(title);
		this.maxQty = qty;
		this.listener = listener;
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.input_ok) {
			String text = qtyEdit.getText().toString().trim();
			double number;
			try {
				// Empty or unparseable text becomes 0, which the range check below rejects.
				number = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
			} catch (NumberFormatException e) {
				number = 0;
			}
			// With maxQty 5, an entry of 2.5 passes, while 0, 5 or 6 shows the toast and leaves
			// the dialog open.
			if (number <= 0 || number >= maxQty) {
				ToastUtil.showToast(getContext(), "拆分数量须大于0且小于当前数量");
				return;
			}
			// The dialog closes before the listener runs; setup must have set the listener first.
			dismiss();
			listener.onConfirm(number);
		} else {
			dismiss();
			listener.onCancel();
		}
	}
}
