/*
 * Draws a copy of the top section's header over the first rows and reports each change of top
 * section to a b_2 listener. The view listens to its own scrolling. onScroll finds the section of
 * the first visible row, fetches and measures its header from the adapter, and works out an upward
 * offset when the next header reaches it. dispatchDraw then paints that header over the rows. Only
 * a PinnedHeaderListAdapter gets a pinned header.
 */
package cn.com.pelribex.canyin7.views.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头悬停在顶部的列表，滚动到另一组时回调组序号
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/** 当前组变化的回调 */
	public interface b_2 {
		/**
		 * Called with the section of the first visible row each time that section changes.
		 */
		void a(int section);
	}

	private PinnedHeaderListAdapter adapter;
	private b_2 mSectionChangedListener;
	private View headerView;
	/**
	 * headerSection is the section whose header headerView now shows; currentSection is the last
	 * section reported to the listener.
	 */
	private int headerSection = -1;
	private int currentSection = -1;
	/**
	 * This offset is zero or negative; it shifts the pinned header up while the next header pushes
	 * in.
	 */
	private float headerOffset;

	public PinnedHeaderListView(Context context) {
		super(context);
		// ListView keeps a single scroll listener, so a later setOnScrollListener call on this
		// view would replace this one and stop the pinning.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setmSectionChangedListener(b_2 listener) {
		mSectionChangedListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter is stored as null, so onScroll clears the header and nothing is
		// pinned.
		this.adapter = adapter instanceof PinnedHeaderListAdapter ? (PinnedHeaderListAdapter) adapter : null;
		headerView = null;
		headerSection = -1;
		// Resetting these makes the next scroll rebuild the header and report the section again.
		currentSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter == null || adapter.getCount() == 0 || adapter.getSectionCount() == 0) {
			headerView = null;
			return;
		}
		int section = adapter.getSectionForPosition(firstVisibleItem);
		if (section != currentSection) {
			currentSection = section;
			if (mSectionChangedListener != null) {
				mSectionChangedListener.a(section);
			}
		}
		if (headerView == null || section != headerSection) {
			// Passing the old headerView as convertView lets the adapter reuse it for the new
			// section.
			headerView = adapter.getSectionHeaderView(section, headerView, this);
			headerSection = section;
			// The header is never added as a child, so normal layout never sizes it; it has to be
			// measured by hand.
			measureHeader();
		}
		// 下一组的组头顶上来时，把悬停的组头往上推
		headerOffset = 0;
		// Example: header height 40 and the next row, a header, has its top at 25, giving an
		// offset of 25 - 40 = -15. The pinned header is then drawn from -15 to 25 and meets the
		// incoming header.
		if (visibleItemCount > 1 && adapter.isSectionHeader(firstVisibleItem + 1)) {
			View next = getChildAt(1);
			if (next != null && next.getTop() < headerView.getMeasuredHeight()) {
				headerOffset = next.getTop() - headerView.getMeasuredHeight();
			}
		}
		invalidate();
	}

	private void measureHeader() {
		// The header gets exactly the inner width and any height it asks for.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(widthSpec, heightSpec);
		// The header is laid out at the origin; dispatchDraw moves the canvas to place it.
		headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null && getChildCount() > 0) {
			// This re-measures when the width has changed, for example when onScroll ran before
			// the list had its width and getWidth was 0.
			if (headerView.getMeasuredWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
				measureHeader();
			}
			int saved = canvas.save();
			canvas.translate(getPaddingLeft(), headerOffset);
			// The clip keeps the header's drawing within its own height.
			canvas.clipRect(0, 0, getWidth(), headerView.getMeasuredHeight());
			headerView.draw(canvas);
			canvas.restoreToCount(saved);
		}
	}
}
