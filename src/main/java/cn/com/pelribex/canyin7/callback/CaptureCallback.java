package cn.com.pelribex.canyin7.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.a.p;

public interface CaptureCallback {
    ViewfinderView getViewfinderView();

    Handler getHandler();

    void onScanClosed();

    void onScanResult(p result, Bitmap barcode);
}
