/*
 * Scans barcodes with the camera and adds each decoded code to the order through AddOrderHelper.
 * The camera opens only once the preview surface exists: onResume opens it at once if hasSurface
 * is set, otherwise it registers for surface callbacks and surfaceCreated opens it. A
 * CaptureHandler drives decoding and reports back through onScanResult and onScanStarted. After a
 * successful scan a fresh handler is created two seconds later to resume scanning. onPause cancels
 * that pending restart, quits the handler and closes the camera.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.DensityUtils;
import cn.com.pelribex.canyin7.zxing.CameraManager;
import cn.com.pelribex.canyin7.zxing.CaptureHandler;
import cn.com.pelribex.canyin7.zxing.InactivityTimer;
import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.Result;

import java.io.IOException;

public class ScanAddOrderActivity extends TCSLActivity implements SurfaceHolder.Callback, cn.com.pelribex.canyin7.callback.CaptureCallback {
	private CaptureHandler captureHandler;
	private Button flashlightButton;
	private CommonTitleBar titleBar;
	/**
	 * Its parity holds the flashlight state; it starts at 0, so the first click turns the light
	 * on.
	 */
	private int clickCount;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can open
	 * the camera directly or must wait for the surface.
	 */
	private boolean hasSurface = false;
	private ViewfinderView viewfinderView;
	private MediaPlayer beepPlayer;
	/**
	 * Recomputed on every onResume; when the ringer is silent or on vibrate, no beep player is
	 * built or played, but scans still vibrate.
	 */
	private boolean ringerNormal;
	/**
	 * Rewinds the beep after each play so the next start() plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	private InactivityTimer inactivityTimer;
	private Button backButton;
	private AddOrderHelper orderAdder;
	private SingleButtonDialog messageDialog;
	/**
	 * Creating a new CaptureHandler restarts decoding. onScanResult posts this and onPause removes
	 * it, so a pending restart does not start decoding after the camera has closed.
	 */
	private final Runnable restartDecodeRunnable = new Runnable() {
		@Override
		public void run() {
			captureHandler = new CaptureHandler(ScanAddOrderActivity.this, null, null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_scan_addorder);
		initViews();
		initManagers();
		setListeners();
	}

	private void setListeners() {
		flashlightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// even clicks switch the flashlight on, odd clicks switch it off
				if(clickCount%2==0){
					CameraManager.get().openLight();
					flashlightButton.setBackground(getResources().getDrawable(R.drawable.light_pressed));
				}else{
					CameraManager.get().closeLight();
					flashlightButton.setBackground(getResources().getDrawable(R.drawable.light_normal));
				}
				clickCount++;
				
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScanAddOrderActivity.this.finish();
			}
		});
		titleBar.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanAddOrderActivity.this.finish();
			}
		});
	}

	private void initManagers() {
		// Passed unchanged to AddOrderHelper; it is null if the caller set no such extra.
		final String rvId = getIntent().getStringExtra("RvID");
		inactivityTimer = new InactivityTimer(this);
		// Must run before any CameraManager.get() call made later in onResume, initCamera or
		// onScanStarted.
		CameraManager.init(getApplication());
		orderAdder = new AddOrderHelper(this, rvId);
		messageDialog = new SingleButtonDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		// Reset before the check so a ringer mode changed while paused is picked up.
		ringerNormal = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			ringerNormal = false;
		}
		initBeep();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any exception from openDriver shows a dialog whose button closes the screen. The early
		// return skips creating the handler, so no decoding starts.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception ioe) {
			messageDialog.showMessage("无法获取摄像头权限，请检查是否已经打开摄像头权限", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					finish();
					return;
				}
			});
			return;
		}
		captureHandler = new CaptureHandler(this, null, null);
	}

	private void initBeep() {
		// The player is built once and reused across resumes. If loading fails it stays null, and
		// playBeepAndVibrate skips the sound.
		if (ringerNormal && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor beepRs = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(beepRs.getFileDescriptor(), beepRs.getStartOffset(), beepRs.getLength());
				beepRs.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	@Override
	public void onScanResult(Result result, Bitmap bitmap) {
		// Reports activity to the inactivity timer on every result, empty or not.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		final String scanResult = result.getText();
		// An empty result shows a "scan failed" toast; no item is added and no restart is
		// scheduled on this path.
		if (scanResult.equals("")) {
			ToastUtil.showToast(this, "扫描失败！");
		} else {
			orderAdder.addItemByCode(scanResult);
			// Tells the caller that items were added once this screen finishes.
			setResult(RESULT_OK);
			// restart decoding after a short pause
			viewfinderView.postDelayed(restartDecodeRunnable, 2000);

		}
	}

	private void playBeepAndVibrate() {
		if (ringerNormal && beepPlayer != null) {
			beepPlayer.start();
		}
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
	}

	@Override
	public void onScanStarted() {
		Point point = DensityUtils.getScreenSize(this);
		// For a 1080 px wide screen, left = 1080/3/2 = 180 and size = 1080 − 360 = 720, giving a
		// 720 px square inset 180 px on each side.
		int left = point.x / 3 / 2;
		int size = point.x - left * 2;
		// square framing area below the title bar
		Rect rect = CameraManager.get().getFramingRect();
		// The rectangle from getFramingRect is changed in place. Its top is offset by 48 dp for
		// the title bar plus the side inset.
		rect.top = DensityUtils.dpToPx(ScanAddOrderActivity.this, 48.0F) + left;
		rect.left = left;
		rect.bottom = rect.top + size;
		rect.right = size + left;
		viewfinderView.drawViewfinder();
	}

	private void initViews() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		flashlightButton = (Button) findViewById(R.id.btn_flashlight);
		backButton = (Button) findViewById(R.id.btn_navigate);
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending restart is removed first, so it cannot create a handler after the camera
		// closes. The handler is nulled, so getHandler returns null while paused.
		viewfinderView.removeCallbacks(restartDecodeRunnable);
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inactivityTimer.shutdown();
		viewfinderView.removeCallbacks(null);
	}

}
