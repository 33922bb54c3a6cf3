/*
 * Runs one scan. The constructor sets up the reader, starts a worker thread, starts the preview
 * and asks for one frame. Each frame from onPreviewFrame is decoded on the worker, and the outcome
 * is sent back to this handler on the main thread. A failure asks for another frame; a success
 * ends the loop and hands the Result to the callback. CameraManager.init and openDriver must run
 * before this is built.
 */
package cn.com.pelribex.canyin7.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.com.pelribex.canyin7.callback.CaptureCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程: starts the preview, decodes preview frames on a worker thread until one holds a code,
 * and reports it to the CaptureCallback on the main thread. A new handler scans again.
 */
public final class CaptureHandler extends Handler implements Camera.PreviewCallback {

    private static final int MSG_SUCCEEDED = 1;
    private static final int MSG_FAILED = 2;

    private final CaptureCallback callback;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * This goes false on the first success or on quit, and after that every message is dropped.
     */
    private boolean running = true;

    public CaptureHandler(CaptureCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, the reader gets no POSSIBLE_FORMATS hint and tries every format
        // it has readers for.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // The handler is bound to the worker's looper, so decoding stays off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper());

        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(this);
        callback.onScanStarted();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read here because the Runnable carries only the raw bytes.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is used as the source, with no crop offset and no mirroring, reading
            // the luminance plane at the start of the data.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // ReaderException means no code was found in the frame; IllegalArgumentException
            // covers sizes that do not fit the data. Both are treated as a failed frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // 本帧没有可识别的码
        } finally {
            // reset clears the state decodeWithState keeps, so each frame is decoded from scratch.
            reader.reset();
        }
        if (result != null) {
            // This is sent from the worker thread, so handleMessage runs on the main thread.
            obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(MSG_FAILED);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == MSG_SUCCEEDED) {
            // The flag is set before the callback, so a late FAILED message is ignored. The worker
            // is stopped and the result is passed on with null as the second argument.
            running = false;
            decodeThread.quit();
            callback.onScanResult((Result) message.obj, null);
        } else if (message.what == MSG_FAILED) {
            // A new frame is asked for only after the last one is decoded, so at most one frame is
            // in flight.
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    /**
     * This stops the preview and drops queued messages; a decode that finishes later is ignored
     * because running is false.
     */
    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        removeMessages(MSG_SUCCEEDED);
        removeMessages(MSG_FAILED);
    }
}
