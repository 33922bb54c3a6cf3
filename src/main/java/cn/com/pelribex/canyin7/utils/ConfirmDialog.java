/*
 * Shows a message dialog that cannot be cancelled, with one visible button that closes it.
 * showMessage stores the text and shows the dialog. onCreate runs when the dialog is first shown
 * and fills the views from that stored text. Later calls write straight into the text view that
 * already exists.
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
 * 提示信息对话框，点击确认按钮后关闭
 * 
 */

public class ConfirmDialog extends Dialog{
	private Activity hostActivity;
	private View.OnClickListener confirmListener, cancelListener;  
	private Button confirmButton, cancelButton;
	private TextView infoText;
	private String message;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.TCSLDialog);
		// The context must be an Activity, or this cast throws ClassCastException. It is kept so
		// showMessage can skip showing while the activity is finishing.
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
		
		cancelButton.setVisibility(View.VISIBLE);  
        confirmButton.setOnClickListener(confirmListener); 
        cancelButton.setOnClickListener(cancelListener);
		cancelButton.setVisibility(View.GONE);
		infoText.setText(message);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	public void showMessage(String message) {
		this.message = message;
		if(infoText != null){
			infoText.setText(this.message);
		}
		if(!hostActivity.isFinishing()){
			show();
		}
	}
}
