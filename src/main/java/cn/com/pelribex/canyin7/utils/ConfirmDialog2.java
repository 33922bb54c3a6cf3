/*
 * A two-button confirm dialog whose text and listeners can be set before or after its views exist.
 * setContent stores the values and applies them at once if onCreate has already found the views.
 * Otherwise onCreate applies them when show() first creates the dialog. Neither button closes the
 * dialog by itself.
 */
package cn.com.pelribex.canyin7.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 确认对话框，确认和取消两个按钮都使用调用方传入的监听（监听里自行调用dismiss）
 * 
 */

public class ConfirmDialog2 extends Dialog{
	/**
	 * Kept so setContent can skip showing while the host activity is finishing.
	 */
	private Context hostContext;
	private View.OnClickListener confirmListener, cancelListener;
	private Button confirmButton, cancelButton;
	private TextView infoText;
	private String message;

	public ConfirmDialog2(Context context) {
		super(context, R.style.TCSLDialog);
		hostContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tcsl);
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton = (Button)findViewById(R.id.cancel);
		infoText = (TextView)findViewById(R.id.info);

		// 按空白处不能取消对话框
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		cancelButton.setVisibility(View.VISIBLE);
		applyContent();
	}

	private void applyContent() {
		infoText.setText(message);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * 设置内容和两个按钮的监听，并显示对话框（宿主界面正在关闭时不显示）
	 */
	public void setContent(String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		this.message = message;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		// infoText is still null before the first show(), and onCreate will apply the stored
		// values then.
		if(infoText != null){
			applyContent();
		}
		// A context that is not an Activity always shows the dialog.
		if(!(hostContext instanceof Activity) || !((Activity) hostContext).isFinishing()){
			show();
		}
	}
}
