/*
 * A RelativeLayout that holds a keyboard's parsed settings in public fields, a list of Section
 * rows with their items, and the listener told of taps. Subclasses implement build to create views
 * from this data.
 */
package com.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout: rows (sections) of items, filled in and then turned into views by build().
 * Sizes are in pixels; -1 means unset.
 *
 */
public abstract class KeyboardLayoutData extends RelativeLayout {

	public int background = -1;
	public int height = -1;
	/**
	 * itemsHeight and defaultItemWidth default to 0, not -1.
	 */
	public int itemsHeight;
	public int margin = -1;
	public int padding = -1;
	public int defaultBackground = -1;
	public int defaultTextColor = -1;
	public float defaultTextSize = -1;
	public int defaultItemWidth;
	public List<Section> sections = new ArrayList<Section>();
	public OnItemClickListener listener;

	public KeyboardLayoutData(Context context) {
		super(context);
	}

	public abstract void build();

	/**
	 * One row of items.
	 */
	public static class Section {
		public int topSpacing;
		public int bottomSpacing;
		public int itemWidth = -1;
		public List<Item> items = new ArrayList<Item>();
	}

	public interface OnItemClickListener {
		/**
		 * Receives the tapped item's id, which is its code from the layout XML.
		 */
		void onItemClick(int id);
	}
}
