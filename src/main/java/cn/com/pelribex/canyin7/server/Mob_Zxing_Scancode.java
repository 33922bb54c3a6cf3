/*
 * Runs a camera barcode scanner and, after a decode, either returns the scanned text to the caller
 * or, when started with the "activity" extra set to "pay", submits a scan-pay request and then
 * polls the payment status. The camera starts in one of two ways: onResume opens it at once if a
 * preview surface already exists, and otherwise surfaceCreated opens it later; onPause quits the
 * capture handler and closes the driver. Polling is a loop of message 0 on pollHandler, with each
 * status reply scheduling the next query. The loop ends on success, on the one-minute wait-dialog
 * timeout, on an error dialog or when the activity is destroyed. A successful payment is written
 * into SettlementActivity.payBill before the activity returns RESULT_OK.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.b.PayStatusRequest;
import cn.com.pelribex.canyin7.b.ScanPayRequest;
import cn.com.pelribex.canyin7.bean.PayBill.SettlePayWay;
import cn.com.pelribex.canyin7.f.RequestTask;
import cn.com.pelribex.canyin7.f.RequestTask.RequestCallback;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.utils.AlertHelper;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog.OnTimeoutListener;
import cn.com.pelribex.canyin7.zxing.CameraManager;
import cn.com.pelribex.canyin7.zxing.CaptureActivityHandler;
import cn.com.pelribex.canyin7.zxing.InactivityTimer;
import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

public class Mob_Zxing_Scancode extends TCSLActivity implements
		Callback {

	/*摄像头*/
	private CaptureActivityHandler captureHandler;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	
	/*视图*/
	private CommonTitleBar titleBar;
	private ViewfinderView viewfinderView;
	private Button flashlightButton;
	private LinearLayout infoLayout;
	private ConfirmDialog errorDialog;
	private CountDownWaitDialog waitDialog;
	private Handler handler = new Handler();
	private AlertHelper scanHelper;
	
	/*数据*/
	private String activity;
	private String payWayId;
	private String payWayTypeId;
	private String barCode;
	private String amount;
	/*扫码payStatus查询时，2s循环*/
	private int pollDelay = 2000;
	/**
	 * Click parity picks the flash state: the count is 0 before the first press, and an even count
	 * means the next press turns the flash on.
	 */
	private int flashToggleCount;
	private String result = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing_scancode);
		bindViews();
		initData();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // hasSurface is false on the first resume, so the camera can only be opened later, from
        // surfaceCreated, once this callback is registered.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate ringer mode playBeep is false, so initBeep creates no player and
        // decodes only vibrate.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Nulling the handler lets initCamera build a fresh one on the next resume, because it
        // only creates a handler when this field is null.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();		
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag stops any poll message still queued from querying again, and
		// removeMessages drops the pending poll itself.
		appSession.setScanPageActive(false);
        inactivityTimer.shutdown();
        pollHandler.removeMessages(0);
		super.onDestroy();		
	}

	private void bindViews() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		flashlightButton = (Button) findViewById(R.id.btn_flashlight);
		infoLayout = (LinearLayout) findViewById(R.id.ll_info);
	}

	private void initData() {
		appSession.setScanPageActive(true);
		CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        scanHelper = new AlertHelper(this);
        errorDialog = new ConfirmDialog(this);
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        activity = getIntent().getStringExtra("activity");
        amount = getIntent().getStringExtra("amount");
	}

	private void setListeners() {
		titleBar.setOnBackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flashlightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: the first press (count 0) turns the flash on with the pressed icon, and
				// the second press (count 1) turns it off.
				if(flashToggleCount % 2 == 0) {
					CameraManager.get().flashOn();				
					flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_pressed));
				} else {
					CameraManager.get().flashOff();				
					flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_normal));
				}
				flashToggleCount ++;
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		finish();
        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
		return super.dispatchKeyEvent(event);
	}
	private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening fails, the method returns before a capture handler exists, so no decoding
        // runs; the dialog's button then closes the page.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
    		errorDialog.showMessage("无法获取摄像头权限，请检查是否已经打开摄像头权限", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }		
	}
	
	private void initBeep() {
		// The player is built at most once per activity; on IOException it is set back to null, so
		// playBeepAndVibrate skips the sound.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(.1f, .1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}
	
	private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Rewinding after each playback lets the next start() replay the beep from its
			// beginning.
			mp.seekTo(0);
		}
	};

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		barCode = result.getText();
		// An empty decode only shows a toast and leaves the page open; any other text either
		// starts payment or is returned as the "barCode" extra with RESULT_OK.
		if(barCode.equals("")) {
			Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
		} else {
			// activity 为 pay 时需要发起支付
			if(activity != null && activity.equals("pay")) {
				infoLayout.setVisibility(View.VISIBLE);
				requestPay();
			} else {
				Intent intent = new Intent();
				intent.putExtra("barCode", barCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        // Vibrates for 200 ms on every decode, because vibrate is set true on each resume.
	        vibrator.vibrate(200L);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera only once per surface lifetime; surfaceDestroyed resets it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;		
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns the capture handler, which is null while paused or if camera setup failed.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();		
	}
	/**
	 * 发起支付
	 */
	private void requestPay() {
		// Success here only means the request was accepted: it opens the wait dialog and starts
		// polling, and the status queries decide the outcome.
		ScanPayRequest msgRequest = new ScanPayRequest(barCode, payWayId, amount);
		new RequestTask(msgRequest, appSession, handler).execute(this, new RequestCallback() {
			
			@Override
			public void onSuccess(Element results) {
				showWaitDialog();
			}
			
			@Override
			public void onFailure(boolean retry, Element result, IOException error) {
				// Only when retry is false is the server's Msg element read and shown; otherwise
				// nothing is shown.
				if(!retry){
					// Reads the first Msg element of the failure reply as the text shown in the
					// error dialog.
					String resultMsg = result.getElementsByTagName("Msg").item(0).getTextContent();
					showErrorMessage(resultMsg);
				}
			}
		});
	}
	public void showWaitDialog() {
		// Timeout of 1 * 60 * 1000 = 60000 ms. When it fires, every pending poll message is
		// removed and a timeout error is shown, whose button finishes the activity.
		waitDialog = CountDownWaitDialog.newInstance(1 * 60 * 1000, "正在支付，请等待...");
    	waitDialog.setOnTimeoutListener(new OnTimeoutListener() {
			
			@Override
			public void onTimeout(CountDownWaitDialog dialog) {
				pollHandler.removeCallbacksAndMessages(null);
				showErrorMessage("支付超时");
			}
		});
    	waitDialog.show(getSupportFragmentManager(), "WaitDialog");
    	queryPayStatus();
	}

	private Handler pollHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A queued poll only sends a new query while the activity is not finishing and the
				// scan-page flag read from appState is still set.
				if(!isFinishing() && appState.isScanPageActive()){
					queryPayStatus();
				}
				break;
				
			}
		}
	};
	private void showErrorMessage(String errorMessage) {
		// Dropping the pending poll first means no further status query starts while the error
		// dialog is up.
		pollHandler.removeMessages(0);
		errorDialog.showMessage(errorMessage, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 支付结果查询，隔2s去请求
	 */
	private void queryPayStatus(){
		PayStatusRequest payStatusRequest = new PayStatusRequest(payWayId);
		new RequestTask(payStatusRequest, appSession, handler).executeInBackground(this, new RequestCallback() {
			
			@Override
			public void onSuccess(Element results) {
				// Only a PayStatus text of exactly "1" counts as paid. Any other value removes the
				// queued poll and schedules one new query after pollDelay, so at most one poll is
				// pending.
				if(results.getElementsByTagName("PayStatus").item(0).getTextContent().equals("1")) {
					if(waitDialog != null && waitDialog.isVisible()) {
						waitDialog.dismiss();
					}
					SettlePayWay payWay = new SettlePayWay();
					payWay.PayWayID = payWayId;
					payWay.PayWayName = getIntent().getStringExtra("PayWayName");
					payWay.PayWayTypeID = payWayTypeId;
					// PayMoney and TakeMoney both take the bill's online pay amount, not the
					// "amount" extra sent with the pay request.
					payWay.PayMoney = SettlementActivity.payBill.getPayMoneyOnline();
					payWay.TakeMoney = SettlementActivity.payBill.getPayMoneyOnline();
					payWay.isOnline = true;
					int index = -1;
					// The first entry with the same PayWayID is removed and the new one is
					// appended. Example: list [A, B] with ID A becomes [B, A].
					for(int i = 0; i < SettlementActivity.payBill.getSettlePayWayList().size();i++) {
						if(payWay.PayWayID.equals(SettlementActivity.payBill.getSettlePayWayList().get(i).PayWayID)) {
							index = i;
							break;
						}
					}
					if(index >= 0) {
						SettlementActivity.payBill.getSettlePayWayList().remove(index);
					}
					SettlementActivity.payBill.getSettlePayWayList().add(payWay);
					// Shows the server's Msg. Pressing the button returns RESULT_OK without extras
					// and closes the page.
					errorDialog.showMessage(results.getElementsByTagName("Msg").item(0).getTextContent(), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							errorDialog.dismiss();
							setResult(RESULT_OK);
							finish();
				    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}else {
					pollHandler.removeMessages(0);
					pollHandler.sendEmptyMessageDelayed(0, pollDelay);
				}
			}
			
			@Override
			public void onFailure(boolean retry, Element result, IOException error) {
				// A failed status request is retried after pollDelay whatever the retry flag says,
				// so polling only stops on success, the timeout, an error dialog or destroy.
				pollHandler.removeMessages(0);
				pollHandler.sendEmptyMessageDelayed(0, pollDelay);
			}
		});		
	}
}
