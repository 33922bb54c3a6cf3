/*
 * Scrolls its text horizontally by moving its own scroll position, acting as a Runnable that
 * reposts itself every 50 ms. Scrolling starts on a window focus change when the text is wider
 * than the view, and stops on detach or stopScroll. onDraw caches the text width, invalidated by
 * setText, which run uses to tell when the text has fully left on the left. For a 300-pixel view
 * and 500-pixel text, the offset grows by 2 per tick until scrollX reaches 500, then jumps to -300
 * so the text re-enters from the right edge.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MarqueeText extends TextView implements Runnable {


    private int textWidth;

    /**
     * Scroll target kept separately from getScrollX so the -width jump below carries into the next
     * tick.
     */
    private int scrollOffset;

    private boolean measured = false;

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is measured on the first draw after each text change.
        if(!measured){
            measureTextWidth();
            measured = true;
        }
    }

    /**
     * 文字滚动长度
     */
    private void measureTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);
        Log.e(str+"---AAAAAAA",textWidth+"");
    }

    @Override
    public void run() {
        scrollOffset+=2;
        this.scrollTo(scrollOffset, 0);
        // textWidth is 0 before the first draw, so then the first tick already jumps to the right
        // side.
        if (this.getScrollX() >= textWidth) {
            //滚动到移动到控件右侧的位置
            scrollTo(-this.getWidth(), 0);
            scrollOffset = -this.getWidth();
        }
        postDelayed(this, 50);
    }

    /**
     * 开始
     */
    public void startScroll() {
        // Removing any pending post first keeps a single loop running; otherwise each call would
        // add another and speed up scrolling.
        removeCallbacks(this);
        post(this);
    }

    /**
     * 停止
     */
    public void stopScroll() {
        if (this != null){
            removeCallbacks(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        Log.d("MarqueeText","onWindowFocusChanged: " );
        // Runs on both gaining and losing focus; startScroll's removeCallbacks keeps repeated
        // calls from stacking loops.
        startScrollIfOverflow();
    }

    private void startScrollIfOverflow() {
        Paint paint=getPaint();
        int tw=(int)paint.measureText(getText().toString());
        Log.d("MarqueeText","scroll: " + "textWidth:"+tw+",Width:"+getWidth());
        // If the view has not been laid out its width is 0, so any non-empty text starts
        // scrolling.
        if(tw>getWidth()){
            startScroll();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d("MarqueeText","onDetachedFromWindow: " );
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Forces onDraw to re-measure, since the scroll limit in run depends on the new text's
        // width.
        measured = false;

    }
}
