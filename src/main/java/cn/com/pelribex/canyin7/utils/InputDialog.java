/*
 * A dialog with a title, one text field and OK/Cancel buttons. Its views are found in the
 * constructor, so setup can fill them and show the dialog in one call, and getContent reads the
 * typed text with surrounding whitespace removed.
 */
package cn.com.pelribex.canyin7.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 带标题和一个输入框的对话框，确定和取消都使用调用方传入的监听（监听里自行调用dismiss）
 */
public class InputDialog extends Dialog {
	private TextView titleText;
	private EditText contentEdit;
	private Button okButton, cancelButton;

	public InputDialog(Context context) {
		super(context, R.style.TCSLDialog);
		// The layout is set in the constructor, so the views exist before setup runs.
		setContentView(R.layout.dialog_input);
		titleText = (TextView) findViewById(R.id.input_title);
		contentEdit = (EditText) findViewById(R.id.input_content);
		okButton = (Button) findViewById(R.id.input_ok);
		cancelButton = (Button) findViewById(R.id.input_cancel);
		// Only outside touches are blocked; the dialog stays cancelable, so Back can still close
		// it.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置标题、输入类型、按钮监听和初始内容，并显示对话框
	 */
	public void setup(String title, int inputType, View.OnClickListener okListener,
			View.OnClickListener cancelListener, String content) {
		titleText.setText(title);
		contentEdit.setInputType(inputType);
		contentEdit.setText(content);
		// Puts the cursor after the prefilled text; this is skipped when there is no content.
		if (content != null) {
			contentEdit.setSelection(contentEdit.getText().length());
		}
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		show();
	}

	public String getContent() {
		return contentEdit.getText().toString().trim();
	}
}
