/*
 * ListView adapter base that reuses row views through CommonViewHolder. For each row, getView
 * obtains a holder for the recycled or new view, records the position on it, and hands the holder
 * and item to the subclass's convert. All rows share the layoutId given to the constructor.
 */
package cn.com.pelribex.canyin7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data; //数据集合
	protected final int layoutId; // 布局ID
	public abstract void convert(CommonViewHolder helper, T item);
	
	public CommonAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.data = data;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// Unlike the recycler base, a null list is not guarded here and would fail.
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder comes from the recycled view's tag, or is freshly inflated when convertView
		// is null.
		final CommonViewHolder holder = getHolder(position, convertView, parent);
		// The position is set on every bind because a reused holder still carries the row it last
		// showed.
		holder.setPosition(position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	private CommonViewHolder getHolder(int position, View convertView, ViewGroup parent) {
		return CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
	}

}
