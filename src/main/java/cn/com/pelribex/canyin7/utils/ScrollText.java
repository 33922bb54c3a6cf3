/*
 * Draws one line of text on a translucent surface from a background thread. The text is centred
 * when it fits the view and scrolls sideways when it is wider. The surface callback starts a new
 * drawing thread when the surface is created, flags it to stop when the surface is destroyed, and
 * records the size on each change. The text and font-size setters re-measure the text, and the
 * thread reads those sizes, the colour, the speed and the mode on every frame.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ScrollText extends SurfaceView {
	
	private SurfaceHolder holder;
	private int backgroundColor = Color.argb(0xff, 0, 0, 0);
	private Paint paint;
	private TextPaint textPaint;
	private int viewWidth;
	private int viewHeight;
	private int fontColor = 0xffffffff;
	private String text = "";
	private float textWidth = 0;
	private float textHeight = 0;
	private ScrollMode scrollMode = ScrollMode.LEFT_TO_RIGHT;
	private ScrollThread scrollThread;
	private float scrollSpeed = 1;
	
	public static enum ScrollMode{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT
	}
	
	public ScrollText(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
	
	public ScrollText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}
	
	public ScrollText(Context context){
		super(context);
		initView();
	}
	 
	@Override
	public void setZOrderOnTop(boolean onTop){
		super.setZOrderOnTop(onTop);
	}
	
	private void initView(){
		setZOrderOnTop(true);
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new ScrollCallback());
		// 画笔
        paint = new Paint();
        // 文字画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.LEFT);
	}
	
	private class ScrollCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A new thread is made each time the surface is created, because a Thread can be
			// started only once, so startX restarts at 0 every time.
			scrollThread = new ScrollThread();
			scrollThread.startScrolling();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			viewWidth = width;
			viewHeight = height;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			scrollThread.stopScrolling();
		}
	}
	
	private class ScrollThread extends Thread{
		float startX = 0;
		// 为 true 时线程继续绘制
		boolean running = true;
		/**
		 * Both start() and startScrolling end in Thread.start, which throws
		 * IllegalThreadStateException if it is called a second time on the same thread.
		 */
		@Override
		public synchronized void start(){
			startScrolling();
		}
		
		public void startScrolling(){
			super.start();
			running = true;
		}
		
		/**
		 * 计算文字的移动
		 */
		private void moveFont(){
			// Example with viewWidth 300, textWidth 500 and speed 1. LEFT_TO_RIGHT adds 1 to
			// startX each frame until it passes 300, then sets it to -500, so the text comes back
			// in from fully hidden on the left. RIGHT_TO_LEFT counts down until below -500, then
			// restarts at 300 on the right edge.
			switch (scrollMode) {
			case LEFT_TO_RIGHT:
				startX += scrollSpeed;
				if(startX > viewWidth){
					startX = -textWidth;
				}
				break;
			case RIGHT_TO_LEFT:
				startX -= scrollSpeed;
				if(startX < -textWidth){
					startX = viewWidth;
				}
			default:
				break;
			}
		}
		
		/**
		 * 计算字体的基线，使文字的顶部位于指定的高度
		 * 
		 * @param fontTop 文字顶部的高度
		 * @return 基线位置
		 */
		private float computeBaseline(float fontTop){
			FontMetrics metrics = textPaint.getFontMetrics();
			// Ascent is negative, so subtracting it moves the baseline below fontTop by the text's
			// upper height. With viewHeight 100, textHeight 40 and ascent -30, fontTop is 30 and
			// the baseline is 60.
			return -metrics.ascent + (fontTop);
		}
		
		/**
		 * 线程主要体，用于更新画布
		 */
	    @Override
	    public void run() {
	        while(true){
	        	// 锁定surface为画布
	        	Canvas canvas = holder.lockCanvas();
	        	if(canvas != null){
	        		// 清空画布
	        		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        		textPaint.setColor(fontColor);
	        		// 计算基线，使文字在视图中纵向居中
	        		float baseline = computeBaseline((viewHeight - textHeight) / 2.0f);
					if(textWidth <= viewWidth){
						// 文字宽度比视图小，则文字不移动
						canvas.drawText(text, (viewWidth - textWidth) / 2.0f, baseline, textPaint);
					}else{
						// 文字宽度比视图大，则文字开始移动
						canvas.drawText(text, startX, baseline, textPaint);
						moveFont();
					}
	        		holder.unlockCanvasAndPost(canvas);
	        	}
	        	// The flag is checked after drawing, so one more frame is tried after
	        	// stopScrolling. A null canvas, as when the surface is not ready, just skips
	        	// drawing for that pass.
	        	if(!running){
	        		break;
	        	}
	            try {
	                sleep(2);
	            } catch (Exception e) {
					Log.e("ScrollTextView", Log.getStackTraceString(e));
	            }
	        }
	    }
	    
	    public void stopScrolling(){
	    	running = false;
	    }
	}
	
	
	///////////////////////////属性/////////////////////////////////////
	@Override
	public void setBackgroundColor(int color){
		backgroundColor = color;
	}
	
	public void setText(String text){
		this.text = text;
		textWidth = measureTextWidth(text, textPaint);
		textHeight = measureTextHeight(textPaint);
	}
	
	public String getText(){
		return this.text;
	}
	
	public void setFontColor(int color){
		fontColor = color;
	}
	
	public void setFontSize(float size){
		textPaint.setTextSize(size);
		textWidth = measureTextWidth(text, textPaint);
		textHeight = measureTextHeight(textPaint);
	}
	
	public void setScrollMode(ScrollMode mode){
		scrollMode = mode;
	}
	
	public void setScrollSpeed(float speed){
		scrollSpeed = speed;
	}
	
	/**
	 * Adds up the per-character advances from getTextWidths. An empty string gives 0, so it is
	 * always treated as fitting and is drawn centred.
	 */
	private float measureTextWidth(String text, Paint paint){
		float length = 0;
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		for (float f : widths) {
			length += f;
		}
		return length;
	}
	
	private float measureTextHeight(Paint paint){
		float height = 0;
		FontMetrics metrics = paint.getFontMetrics();
		height = metrics.descent - metrics.ascent;
		return height;
	}
}
