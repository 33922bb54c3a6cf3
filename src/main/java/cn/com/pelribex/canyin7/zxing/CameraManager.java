/*
 * Holds one camera for the whole process. init must run before get returns non-null. openDriver
 * opens the camera on a surface, startPreview begins frames, requestPreviewFrame delivers one
 * frame at a time to a PreviewCallback, and closeDriver stops the preview and releases the camera.
 * The previewing flag makes start and stop repeatable and makes frame requests do nothing while
 * the preview is off. The framing rectangle is worked out from the screen size once and then
 * cached.
 */
package cn.com.pelribex.canyin7.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理, 单例: opens the back camera on a preview surface, hands preview frames to a decode
 * callback and switches the torch.
 */
public final class CameraManager {

    /**
     * The first init creates this; later init calls are ignored and keep the first context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // The preview is turned 90 degrees.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped and the frame callback cleared before the camera is released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a frame that is still pending from being
            // delivered after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 请求一帧预览数据, 交给 callback 解码
     */
    void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // A one-shot callback gets only the next frame, so the caller must ask again for each
            // further frame.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * 取景框 (屏幕坐标), 默认居中, 边长为屏幕短边的 3/5
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives side 648, left 216 and top 636.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Without an open camera the torch call does nothing; otherwise the parameters are read,
     * changed and written back.
     */
    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
