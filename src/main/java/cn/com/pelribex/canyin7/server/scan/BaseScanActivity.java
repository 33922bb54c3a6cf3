/*
 * Base for barcode scanning screens. Subclasses supply the layout, find their views (including
 * viewfinderView, which onScanStarted draws on) and read their intent extras. This class owns the
 * camera lifecycle, the torch button, the beep and the vibration. The camera opens only once a
 * preview surface exists: onResume opens it directly if the surface survived the pause, and
 * otherwise waits for surfaceCreated. Opening the camera creates the CaptureHandler, and onPause
 * tears down that handler, the camera driver and the beep player.
 */
package cn.com.pelribex.canyin7.server.scan;

import android.content.res.AssetFileDescriptor;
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
import cn.com.pelribex.canyin7.callback.CaptureCallback;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.zxing.CameraManager;
import cn.com.pelribex.canyin7.zxing.CaptureHandler;
import cn.com.pelribex.canyin7.zxing.InactivityTimer;
import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.util.Vector;

/**
 * 该类封装了控制相机底层、处理扫描结果基本方法, 设计成抽象类, 重复代码在此类实现
 */
public abstract class BaseScanActivity extends TCSLActivity implements SurfaceHolder.Callback, CaptureCallback {
    /**
     * True while the preview surface exists; onResume uses it to decide whether to open the camera
     * now or wait for surfaceCreated.
     */
    protected boolean surfaceReady;
    /**
     * decodeFormats and characterSet are reset to null on every resume and passed to
     * CaptureHandler when the camera opens; nothing in this class sets them to anything else.
     */
    protected Vector<BarcodeFormat> decodeFormats;
    protected String characterSet;
    protected InactivityTimer inactivityTimer;
    protected MediaPlayer mediaPlayer;
    protected boolean playBeep;
    protected boolean vibrate;
    private long vibrateDuration = 200L;
    protected CaptureHandler captureHandler;

    protected ViewfinderView viewfinderView;
    protected SingleButtonDialog alertPopup;

    private Button flashlightButton;
    /**
     * Counts torch taps: an even count means the next tap turns the torch on.
     */
    private int torchToggleCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, and initViews and
        // readIntentExtras run only after it exists.
        setContentView(getLayoutResId());

        flashlightButton = (Button) findViewById(R.id.btn_flashlight);
        initViews();
        readIntentExtras();

        // CameraManager has to be initialised before initCamera or the torch button calls
        // CameraManager.get().
        CameraManager.init(getApplication());
        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);

        // setupFlashlight also creates alertPopup, which initCamera needs when the camera fails to
        // open; onCreate runs before onResume, so it is ready in time.
        setupFlashlight();
    }

    /**
     * 布局文件ID
     */
    protected abstract int getLayoutResId();

    /**
     * 子类查找各自的 View
     */
    protected abstract void initViews();


    /**
     * 读取上级 Activity 传过来的 Intent
     */
    protected abstract void readIntentExtras();

    protected void setupFlashlight() {
        // 手电筒开关
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: count 0 turns the torch on and becomes 1; count 1 turns it off and
                // becomes 2.
                if (torchToggleCount % 2 == 0) {
                    CameraManager.get().openLight();
                    flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_pressed));
                } else {
                    CameraManager.get().closeLight();
                    flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_normal));
                }
                torchToggleCount++;
            }
        });

        // alertPopup exists only after this method runs; both the camera-failure message and the
        // subclasses' error dialogs use it.
        alertPopup = new SingleButtonDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (surfaceReady) {
            // The activity was paused but not stopped, so the
            // surface still exists. Therefore surfaceCreated()
            // won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to initialize the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Reset from previous scan.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is muted when the ringer is silent or on vibrate, but vibration is still
        // switched on below whatever the ringer mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates a player only when playBeep is true and there is no player yet.
        initBeepPlayer();
        vibrate = true;
    }

    /**
     * On failure, shows a dialog whose button closes the screen and returns false without creating
     * a CaptureHandler, so no decoding starts.
     */
    private boolean initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            alertPopup.showMessage("无法获取摄像头权限，请检查是否已经打开摄像头权限", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertPopup.dismiss();
                    finish();
                }
            });
            return false;
        }
        // onPause sets the handler to null, so each resume builds a new one with the current
        // decodeFormats and characterSet.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
        return true;
    }

    /**
     * 初始化声音资源
     */
    private void initBeepPlayer() {
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then control the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If the beep resource cannot be loaded, the player is dropped and
                // playBeepAndVibrate skips the sound.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next scan can start the same prepared player again.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated can arrive again, so the guard makes sure initCamera runs only once per
        // surface.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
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
    public void onScanStarted() {
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is set to null so that initCamera creates a new one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        try {
            CameraManager.get().closeDriver();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the InactivityTimer that onCreate started.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * 扫描成功后播放提示音并振动
     */
    protected void playBeepAndVibrate() {
        // mediaPlayer is null when the beep is off, after a load failure, or after onPause.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            // Vibrates for vibrateDuration, 200 ms.
            vibrator.vibrate(vibrateDuration);
        }
    }
}
