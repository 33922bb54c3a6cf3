/*
 * Draws the scan overlay: four filled rectangles cover the areas above, left of, right of and
 * below the frame, and then the frame is outlined. When CameraManager is initialised the frame is
 * its cached rectangle; otherwise it is a centred square in this view. drawViewfinder only asks
 * for a redraw.
 */
package cn.com.pelribex.canyin7.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框: dims the preview outside the camera's framing square and outlines the square.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // get returns null until CameraManager.init has run.
        if (CameraManager.get() != null) {
            frame.set(CameraManager.get().getFramingRect());
        } else {
            int side = Math.min(width, height) * 3 / 5;
            // Example: a 600x800 view gives side 360 and a frame from (120, 220) to (480, 580).
            frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's height, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF00C853);
        canvas.drawRect(frame, paint);
    }
}
