/*
 * Shows a message dialog that cannot be cancelled, with one button whose click action comes from
 * the caller. showMessage stores the text and listener and then shows the dialog. onCreate applies
 * them the first time, and later calls set them on the views that already exist.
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
 * 单按钮对话框，确认按钮使用调用方传入的监听
 * 
 */

public class SingleButtonDialog extends Dialog{
	private Activity hostActivity;
	private View.OnClickListener confirmListener;  
	private Button confirmButton, cancelButton;
	private TextView infoText;
	private String message;
	
	
	public SingleButtonDialog(Context context) {
		super(context, R.style.TCSLDialog);
		// The context must be an Activity for this cast. It is used to avoid showing the dialog
		// over a finishing activity.
		hostActivity = (Activity) context;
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
		
		// The shared layout's cancel button stays hidden and the dialog cannot be cancelled, so
		// the passed listener is the only way to act, and it must dismiss the dialog itself to
		// close it.
		cancelButton.setVisibility(View.GONE);  
        confirmButton.setOnClickListener(confirmListener); 
		infoText.setText(message);
	}
	
	public void showMessage(String message, View.OnClickListener listener){
		this.message = message;
		this.confirmListener = listener;
		if(infoText != null){
			infoText.setText(this.message);
			confirmButton.setOnClickListener(this.confirmListener);
		}
		if(!hostActivity.isFinishing()){
			show();
		}
	}
}
