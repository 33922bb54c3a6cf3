/*
 * Per-row view holder for ListView adapters, kept in its row view's tag so a recycled view hands
 * back the same holder. Child views are looked up once and cached by id, and the chained setters
 * fill them in.
 */
package cn.com.pelribex.canyin7.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class CommonViewHolder {
	private final SparseArray<View> views;
	private View convertView;
	private int position;

	/**
	 * A non-null convertView must have come from this class, because its tag is read back as the
	 * holder without checking.
	 */
	public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		} else {
			return (CommonViewHolder) convertView.getTag();
		}
	}

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Tagging the view with its holder is what lets obtain recover the holder when the view is
		// recycled.
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int vid) {
		View view = views.get(vid);
		if (view == null) {
			view = convertView.findViewById(vid);
			views.put(vid, view);
		}
		return (T) view;
	}

	public CommonViewHolder setText(int viewId, String text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	public CommonViewHolder setVisibility(int viewId, int visibility) {
		View view = findView(viewId);
		view.setVisibility(visibility);
		return this;
	}

	public CommonViewHolder setButtonClickListener(int viewId,
												View.OnClickListener listener) {
		Button view = findView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public CommonViewHolder setChecked(int viewId, boolean checked) {
		CheckBox view = findView(viewId);
		view.setChecked(checked);
		return this;
	}

	public CommonViewHolder setTextClickListener(int viewId,
			View.OnClickListener listener) {
		TextView view = findView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
