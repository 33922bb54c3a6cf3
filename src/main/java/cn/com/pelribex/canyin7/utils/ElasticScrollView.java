/*
 * A ScrollView around one TopCheckable child that turns a long enough vertical drag into a top or
 * bottom refresh callback. dispatchTouchEvent records the y position on finger-down and checks the
 * drag on finger-up, then passes the event on as usual. The refreshing flag blocks further
 * callbacks until stopRefresh clears it; the start methods only set that flag.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 可弹性下拉的滚动容器
 */
public class ElasticScrollView extends ScrollView {

	/** 下拉/上拉刷新回调 */
	public ScrollListener scrollListener;

	/**
	 * Divisor applied to the drag distance, held at 1 or more so checkPull never divides by zero.
	 */
	private int factor = 1;
	/**
	 * Fraction of the view's height that a drag must reach.
	 */
	private float maxElastic = 0.1f;
	private TopCheckable content;
	private float downY;
	private boolean refreshing;

	public ElasticScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
	}

	public void setFactor(int factor) {
		this.factor = factor < 1 ? 1 : factor;
	}

	public void setMaxElastic(float maxElastic) {
		this.maxElastic = maxElastic;
	}

	/** 放入内部的列表/网格，由它判断是否在顶部 */
	public void setScrollOverable(TopCheckable view) {
		content = view;
		removeAllViews();
		addView((View) view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			checkPull(ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 拉动距离（除以阻尼系数）超过高度的 maxElastic 比例时触发刷新 */
	private void checkPull(float upY) {
		// With a height of 800, maxElastic 0.1 gives limit 80. A 120 px drag with factor 1 gives
		// pulled 120 and fires; with factor 2 it gives 60 and is ignored.
		float pulled = (upY - downY) / factor;
		float limit = getHeight() * maxElastic;
		// limit is 0 before layout, when the height is 0, so no refresh can fire then.
		if (refreshing || content == null || Math.abs(pulled) < limit || limit <= 0) {
			return;
		}
		View view = (View) content;
		if (pulled > 0 && content.isAtTop()) {
			refreshing = true;
			if (scrollListener != null) {
				scrollListener.onTopRefresh();
			}
		} else if (pulled < 0 && !view.canScrollVertically(1)) {
			refreshing = true;
			if (scrollListener != null) {
				scrollListener.onBottomRefresh();
			}
		}
	}

	public void startTopRefresh() {
		refreshing = true;
	}

	public void startBottomRefresh() {
		refreshing = true;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	/**
	 * Implemented by the list or grid inside, which tells whether it shows its first item.
	 */
	public interface TopCheckable {
		boolean isAtTop();
	}

	public interface ScrollListener {
		boolean onTopRefresh();

		boolean onBottomRefresh();
	}
}
