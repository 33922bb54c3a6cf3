/*
 * Backs the draggable menu grid. moveItem reorders the list during a drag and records where the
 * dragged item now sits, and getView draws that cell invisible while dragging is on. The last cell
 * can also be hidden through setLastItemVisible. Deletion is split into marking a position with
 * setRemovePosition and removing it later with removeMarkedItem.
 */
package cn.com.pelribex.canyin7.dragrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.List;

/**
 * 台位操作菜单项网格的适配器：拖动中的项和刚移入（动画未结束）的末项不显示
 */
public class DragGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list is used as given, not copied, so moves and removals here change the caller's list
	 * too.
	 */
	private List<DragItem> items;
	/** 末项是否显示 */
	private boolean lastItemVisible = true;
	/** 拖动中 */
	private boolean dropped;
	/** 拖动中被隐藏的位置 */
	private int holdPosition = -1;
	/** 待移除的位置 */
	private int removePosition = -1;

	public DragGridAdapter(Context context, List<DragItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getDragItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public DragItem getDragItem(int position) {
		return items.get(position);
	}

	public List<DragItem> getItems() {
		return items;
	}

	public void addItem(DragItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void setLastItemVisible(boolean visible) {
		this.lastItemVisible = visible;
	}

	public void setRemovePosition(int position) {
		this.removePosition = position;
	}

	/** 移除 setRemovePosition 标记的项 */
	public void removeMarkedItem() {
		// An out-of-range or unset (-1) mark removes nothing, but the mark is cleared and the grid
		// redrawn either way.
		if (removePosition >= 0 && removePosition < items.size()) {
			items.remove(removePosition);
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	public void setDropped(boolean dropped) {
		this.dropped = dropped;
		// Turning it off clears holdPosition and redraws, so the hidden cell shows again. Turning
		// it on waits for moveItem to set the position.
		if (!dropped) {
			holdPosition = -1;
			notifyDataSetChanged();
		}
	}

	/** 拖动时把 from 处的项移到 to 处 */
	public void moveItem(int from, int to) {
		// Out-of-range positions are ignored, and nothing is redrawn.
		if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
			return;
		}
		DragItem item = items.remove(from);
		// Remove then insert: moving from 1 to 3 in A B C D gives A C D B, and holdPosition
		// becomes 3.
		items.add(to, item);
		holdPosition = to;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_drag_grid, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text_item);
		View newFlag = convertView.findViewById(R.id.iv_new_flag);
		DragItem item = items.get(position);
		text.setText(item.getName());
		// Selected and enabled are reset on every bind, because a recycled cell keeps whatever was
		// set on it before.
		text.setSelected(false);
		text.setEnabled(true);
		newFlag.setVisibility(item.getNewFlag() == 1 ? View.VISIBLE : View.GONE);
		// A hidden cell stays INVISIBLE rather than GONE, so it keeps its slot in the grid layout.
		boolean hidden = (dropped && position == holdPosition)
				|| (!lastItemVisible && position == items.size() - 1);
		convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
