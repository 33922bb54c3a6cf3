/*
 * Adapter base for RecyclerView lists where every row uses one layout. Creating a row runs
 * onCreateViewHolder, createHolder, inflateViewHolder, inflateItemView, then
 * createHolderWithClick, which inflates getLayoutId() and attaches a row click handler. Binding
 * passes data.get(position) to the subclass's bindItem. Row clicks go to the single listener
 * stored by setOnItemClickListener.
 */
package cn.com.pelribex.canyin7.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Subclasses supply one layout through getLayoutId() and fill each row in bindItem; the list
 * passed in is read directly, so changes to it show up after the usual notify calls.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
	protected List<T> data; // 数据集合
	private LayoutInflater inflater;
	private OnItemClickListener itemClickListener;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder only ever builds RecyclerViewHolder instances.
		bindViewHolder((RecyclerViewHolder) holder, position);
	}
	
	public BaseRecyclerAdapter(Context context, List<T> dataList) {
		data = dataList;
		inflater = LayoutInflater.from(context);
	}
	
	public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row is inflated from the same layout.
		return inflateViewHolder(parent, getLayoutId());
	}
	
	public void bindViewHolder(RecyclerViewHolder holder, int position) {
		bindItem(holder, data.get(position));
	}
	
	private RecyclerViewHolder inflateViewHolder(ViewGroup parent, int layoutId) {
		View itemView = inflateItemView(layoutId, parent);
		return createHolderWithClick(itemView);
	}
	
	private View inflateItemView(int layoutId, ViewGroup parent) {
		// Passing the parent with attachToRoot false lets the item's layout params come from the
		// RecyclerView, while RecyclerView itself attaches the view.
		return inflater.inflate(layoutId, parent, false);
	}
	
	private RecyclerViewHolder createHolderWithClick(View itemView) {
		final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not captured at creation, because a
				// recycled holder moves between rows; it is NO_POSITION while the holder's
				// position is pending, for example mid-removal, and such clicks are dropped.
				int position = holder.getAdapterPosition();
				// The listener field is read per click, so a listener set after holders exist
				// still receives clicks; a null listener makes clicks no-ops.
				if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
					itemClickListener.onItemClick(holder, position);
				}
			}
		});
		return holder;
	}
	
	@Override
	public int getItemCount() {
		// A null list is shown as empty rather than failing.
		return data == null ? 0 : data.size();
	}
	
	protected abstract int getLayoutId();
	
	protected abstract void bindItem(RecyclerViewHolder holder, T data);
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
}
