/*
 * A vertical LinearLayout that watches every touch sequence passing through it. When a drag ends,
 * it fires the header listener if the first child was dragged down while already at its top, or
 * the footer listener if it was dragged up while at its bottom. The refreshing flag then blocks
 * further callbacks until one of the complete methods clears it.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器：内部第一个子视图（列表）在顶部时下拉触发 header 刷新，在底部时上拉触发 footer 刷新
 */
public class PullToRefreshView extends LinearLayout {
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private float downY;
	private boolean refreshing;
	private final int pullDistance;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is four touch slops; with a slop of 8 px, a drag must exceed 32 px.
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getActionMasked keeps pointer-index bits out of the comparison.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dy = ev.getY() - downY;
				// Only the first child is tested for scroll position.
				View content = getChildCount() > 0 ? getChildAt(0) : null;
				if (!refreshing && content != null && Math.abs(dy) > pullDistance) {
					// canScrollVertically(-1) being false means the content is already at its top.
					if (dy > 0 && !content.canScrollVertically(-1) && headerListener != null) {
						refreshing = true;
						headerListener.onHeaderRefresh(this);
					} else if (dy < 0 && !content.canScrollVertically(1) && footerListener != null
							&& (!(content instanceof AbsListView) || ((AbsListView) content).getCount() > 0)) {
						refreshing = true;
						footerListener.onFooterRefresh(this);
					}
				}
				break;
		}
		// The event is always passed on, so the child still scrolls normally.
		return super.dispatchTouchEvent(ev);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
