/*
 * Builds a vertical stack of horizontal rows, one per section, each holding that section's items.
 * Before creating each item it fills unset (-1) background, text color and text size from layout
 * defaults, then sizes it from item, section or default width and the section's height. Every item
 * view carries its item as its tag, so onClick can report the clicked item's id to the listener.
 */
package com.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ui.Item;
import com.ui.KeyboardLayoutData;
import com.ui.TextItemBase;

import java.util.List;

/**
 * Layout which shows its sections as rows of clickable items
 *
 */
public class SectionListView extends KeyboardLayoutData implements View.OnClickListener {

	public SectionListView(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setBackgroundColor(Color.TRANSPARENT);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		if(background != -1)
			layout.setBackgroundResource(background);
		
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		
		int count = sections.size();
		if(count > 0) {
			for(int s = 0; s < count; s++) { 
				LinearLayout section = new LinearLayout(getContext());
				section.setOrientation(LinearLayout.HORIZONTAL);
				
				// Section spacing shrinks item height; for example itemsHeight 100 with topSpacing
				// 10 and bottomSpacing 5 gives 85.
				int sectionItemsHeight = this.itemsHeight - sections.get(s).topSpacing - sections.get(s).bottomSpacing;
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, sectionItemsHeight);
			
				if(margin != -1)
					lp4.topMargin = margin;
				// Spacing is added to the margin, so margin 4 and topSpacing 10 give a top margin
				// of 14; with margin unset it starts from 0.
				lp4.topMargin += sections.get(s).topSpacing;
				lp4.bottomMargin += sections.get(s).bottomSpacing;
				
				layout.addView(section, lp4);
				
				List<Item> items = sections.get(s).items;
				for(int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					if (item.backgroundRes == -1)
						item.backgroundRes = this.defaultBackground;
					if (item instanceof TextItemBase) {
						TextItemBase textItem = (TextItemBase) item;
						if (textItem.textColor == -1)
							textItem.textColor = this.defaultTextColor;
						if (textItem.textSize == -1) {
							textItem.textSize = this.defaultTextSize;
						}
					}
					
					item.create(getContext());
					item.getView().setTag(item);
					item.getView().setOnClickListener(this);
					
					// Width precedence: the item's own width, then the section's itemWidth, then
					// defaultItemWidth.
					int width = this.defaultItemWidth;
					if(item.getWidth() > -1)
						width = item.getWidth();
					else
						if(sections.get(s).itemWidth > -1)
							width = sections.get(s).itemWidth;
					
					// Padding is taken off both sides; width 120, height 85 and padding 4 give 112
					// by 77.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width - padding * 2, sectionItemsHeight - padding * 2);
					
					if(margin != -1) {
						lp1.leftMargin = margin;
						if(i == items.size() - 1)
							lp1.rightMargin = margin;
					}
					
					// When padding is set it overwrites the margins just assigned on all four
					// sides.
					if(padding != -1) {
						lp1.leftMargin = padding;
						lp1.topMargin = padding;
						lp1.rightMargin = padding;
						lp1.bottomMargin = padding;
					}
					
					section.addView(item.getView(), lp1);
				}
			}
		}
		
		this.addView(layout, lp0);
	}

	@Override
	public void onClick(View v) {
		// The tag set at build time holds the item, so its id is recovered without extra lookups.
		Item item = (Item) v.getTag();
		if(listener != null)
			listener.onItemClick(item.getId());
	}
}
