/*
 * Waits for a card result from PrintManager2 and returns it as the "barCode" extra, with a
 * 20-second countdown that closes the screen. onResume checks availability on a background thread
 * and registers this activity as the listener. onPrintResult turns result codes into handler
 * messages, so every outcome is handled on the UI thread. onPause stops the manager.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.print.base.PrintManager2;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

public class PutDownCardUms extends TCSLActivity implements PrintManager2.PrintResultListener {
	private SingleButtonDialog errorDialog;
	private TextView timeText;

	private int testCardWhat = 1;
	/**
	 * Declared before countdown so its value is already set when the timer is built, since field
	 * initializers run in textual order.
	 */
	private long timeoutMillis = 20000;

	/**
	 * Message codes: testCardWhat returns the fixed barCode, 0 returns msg.obj, -1 is a read
	 * failure, and -2 means the device is unavailable.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == testCardWhat) {
				Intent intent = new Intent();
				intent.putExtra("barCode", "1001000000000008");
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (msg.what == -2) {
				// Both error dialogs set RESULT_CANCELED explicitly before closing.
				errorDialog.showMessage("该设备不支持扫卡，请到功能设置中重新选择设备类型！", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(Activity.RESULT_CANCELED, intent);
						finish();
					}
				});
			} else if(msg.what == 0){
				String data = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("barCode", data);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if(msg.what == -1){
				errorDialog.showMessage("读取会员卡失败！", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(Activity.RESULT_CANCELED, intent);
						finish();
					}
				});
			}
		}

	};

	CountDownTimer countdown = new CountDownTimer(timeoutMillis, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			timeText.setText("倒计时" + millisUntilFinished / 1000+"秒");
		}

		@Override
		public void onFinish() {
			// Expiry closes the screen without setting a result here.
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		startCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The availability check and the registration run off the UI thread; their outcomes come
		// back through messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				startCardRead();
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the manager on every pause; the next resume registers the listener again.
		stopReading();
	}

	private void stopReading() {
		PrintManager2.getInstance(this).stop();
	}

	private void bindViews() {
		setContentView(R.layout.mob_putdown_card);
		timeText = (TextView) findViewById(R.id.tv_time);
	}

	private void startCountdown() {
		countdown.start();
		// Created in onCreate, before onResume can post the -2 or -1 messages that show this
		// dialog.
		errorDialog = new SingleButtonDialog(PutDownCardUms.this);
	}

	private void startCardRead() {
		if (PrintManager2.getInstance(PutDownCardUms.this).isAvailable()) {
			PrintManager2.getInstance(PutDownCardUms.this).registerListener(this);
		} else {
			messageHandler.sendEmptyMessage(-2);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onPrintResult(int resultCode, PrintManager2.PrintResponse printResponse, String data){
		// Only 0 and -1 are forwarded. Any other resultCode is dropped, leaving the countdown or
		// the user to end the screen.
		if(resultCode == 0){
			android.os.Message message = android.os.Message.obtain();
			message.obj = data;
			message.what = 0;
			messageHandler.sendMessage(message);
		}else if(resultCode == -1){
			messageHandler.sendEmptyMessage(-1);
		}
	}
}
