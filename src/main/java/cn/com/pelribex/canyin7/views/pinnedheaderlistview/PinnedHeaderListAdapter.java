/*
 * Flattens sections into one list in which each section is one header row followed by its
 * children. A flat position maps back to a section and an index by walking the section counts from
 * the start. The BaseAdapter methods are final: they send header rows to getSectionHeaderView and
 * other rows to getChildView, using two view types so ListView recycles each kind apart.
 * Subclasses supply only the section data.
 */
package cn.com.pelribex.canyin7.views.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器：每组一行组头加若干子项，展开成一个平铺的列表
 */
public abstract class PinnedHeaderListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CHILD = 1;

	public abstract Object getChild(int section, int position);

	public abstract long getChildId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getChildCount(int section);

	public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds its children plus one header row; sections of 2 and 3 children
			// give 7 rows.
			count += getChildCount(i) + 1;
		}
		return count;
	}

	/** 平铺位置所在的组 */
	public final int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// end is exclusive; with sections of 2 and 3, positions 0–2 are section 0 and
			// positions 3–6 are section 1.
			int end = start + getChildCount(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// A position past the end falls into the last section, and with no sections this returns
		// 0.
		return Math.max(0, getSectionCount() - 1);
	}

	/** 平铺位置在组内的序号，组头为 -1 */
	public final int getPositionInSection(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getChildCount(i) + 1;
			if (position < end) {
				// With sections of 2 and 3, position 3 gives 3 - 3 - 1 = -1, the header, and
				// position 5 gives index 1.
				return position - start - 1;
			}
			start = end;
		}
		// A position past the end, or any position when there are no sections, also reports -1 and
		// so counts as a header.
		return -1;
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSection(position) == -1;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int index = getPositionInSection(position);
		// Header rows have no item, so they yield null here and -1 as their id.
		return index == -1 ? null : getChild(section, index);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int index = getPositionInSection(position);
		return index == -1 ? -1 : getChildId(section, index);
	}

	@Override
	public final int getViewTypeCount() {
		// This must equal the number of values getItemViewType returns: TYPE_HEADER and
		// TYPE_CHILD.
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_CHILD;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int index = getPositionInSection(position);
		if (index == -1) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getChildView(section, index, convertView, parent);
	}
}
