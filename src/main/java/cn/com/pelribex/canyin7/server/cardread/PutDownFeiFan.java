/*
 * Lets a magnetic-stripe swipe supply the "barCode" result. A MagReader runs only while the
 * activity is resumed. The handler returns the "track3" text when a code 3 message carries
 * non-empty data. All other codes are ignored, so the screen keeps waiting until a read succeeds
 * or the user leaves.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;

/**
 * 非凡扫卡
 *
 */
public class PutDownFeiFan extends TCSLActivity {

	private MagReader mReader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_putdown_card);
		mReader = new MagReader(this, handler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the device on each pause, and the next resume starts a fresh reader thread.
		mReader.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReader.start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				String no = msg.getData().getString("track3");
				if (!TextUtils.isEmpty(no)) {
					Intent intent = new Intent();
					intent.putExtra("barCode", no);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
