/*
 * RecyclerView holder that caches child views by id and offers shortcut setters for text,
 * visibility and selection, used by BaseRecyclerAdapter rows. Each id is looked up in the view
 * tree once and served from the cache after that.
 */
package cn.com.pelribex.canyin7.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
	private View itemView;
	private SparseArray<View> views;
	
	public RecyclerViewHolder(View view) {
		super(view);
		// The item view is kept in its own field, which is what getItemView and findView use.
		itemView = view;
		views = new SparseArray<View>();
	}
	
	public View getItemView() {
		return itemView;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
	
	public void setText(int viewId, String text) {
		TextView tv = findView(viewId);
		tv.setText(text);
	}
	
	/**
	 * Overload for styled text. Neither setText overload returns the holder, so they cannot be
	 * chained the way setVisibility and setSelected can.
	 */
	public void setText(int viewId, Spanned text) {
		TextView tv = findView(viewId);
		tv.setText(text);
	}
	
	public RecyclerViewHolder setVisibility(int viewId, int visiable) {
		findView(viewId).setVisibility(visiable);
		return this;
	}
	
	public RecyclerViewHolder setSelected(int viewId, boolean select) {
		findView(viewId).setSelected(select);
		return this;
	}
}
