/*
 * Gives a scroll view an elastic pull at its ends. When the content is scrolled to the top or
 * bottom and the finger keeps dragging, the first child moves with the drag. On release the child
 * goes back to its saved place with a short animation. This handling runs before the normal
 * ScrollView handling, which still gets every event.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ScrollViewNoFocus extends ScrollView {
	private Rect savedRect = new Rect();
	private View childView;
	private float lastTouchY = 0;
	private Context context;
	
	public ScrollViewNoFocus(Context context) {
		super(context);
		this.context = context;
	}
	
	public ScrollViewNoFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ScrollViewNoFocus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate(){
		if(getChildCount() > 0){
			childView = getChildAt(0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(childView == null){
			// 没有子视图，使用原事件
			return super.onTouchEvent(ev);
		}
		handleTouch(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 处理触摸事件，在边界处拖动子视图
	 * @param ev 触摸事件
	 */
	private void handleTouch(MotionEvent ev){
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the previous y minus the current y, so dragging down gives a negative dy and
			// moves the child down. A lastTouchY of 0 marks that no position has been recorded
			// since the last release.
			int dy = (int)(lastTouchY - ev.getY());
			if(lastTouchY != 0 && isAtEdge()){
				if(savedRect.isEmpty()){
					// 保存子视图的原始位置
					savedRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
				}
				//限制范围，防止越界
				if(childView.getTop() - dy < 200 && childView.getTop() - dy > -200){
					// A step is applied only while the new top stays strictly between -200 and
					// 200. From a top of 190, a dy of -20 would give 210, so that step is dropped.
					childView.layout(childView.getLeft(), childView.getTop() - dy, childView.getRight(), childView.getBottom() - dy);
				}
			}
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if(hasSavedLayout()){
				restoreLayout();
			}
			lastTouchY = 0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当前是否位于边界
	 */
	private boolean isAtEdge(){
		// The bottom edge is where scrollY equals the child's measured height minus the view
		// height. Both edge checks need an exact match.
		int scrollerOffset = childView.getMeasuredHeight() - getHeight();
		int rawScrollY= getScrollY();
		if(rawScrollY == 0 || rawScrollY == scrollerOffset){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否保存了原始布局
	 */
	private boolean hasSavedLayout(){
		return !savedRect.isEmpty();
	}
	
	/**
	 * 还原布局
	 */
	private void restoreLayout() {
		// 动画效果
		TranslateAnimation animation = new TranslateAnimation(0, 0, 
									childView.getTop(), savedRect.top);  
		animation.setDuration(200);
		childView.startAnimation(animation);
		// 归位
		childView.layout(savedRect.left, savedRect.top, savedRect.right, savedRect.bottom);
		// Clearing the rectangle lets the next edge drag save the child's position again.
		savedRect.setEmpty();
	}
}
