/*
 * Hooks a scanning screen gives the scanner: its viewfinder view, a handler, a start notice, and
 * the ZXing result with its barcode bitmap.
 */
package cn.com.pelribex.canyin7.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.Result;

public interface CaptureCallback {
    ViewfinderView getViewfinderView();

    Handler getHandler();

    void onScanStarted();

    void onScanResult(Result result, Bitmap barcode);
}
