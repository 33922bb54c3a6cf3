/*
 * Callback that BaseRecyclerAdapter calls when a row is tapped, passing the row's holder and its
 * current adapter position.
 */
package cn.com.pelribex.canyin7.adapter;

public interface OnItemClickListener {
	void onItemClick(RecyclerViewHolder holder, int position);
}
