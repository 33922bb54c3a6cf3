/*
 * A DragGrid whose only addition is setEditMode, which turns dragging on or off. The three
 * constructors pass straight through so the view can be built from code or inflated from a layout.
 */
package cn.com.pelribex.canyin7.dragrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 账单页的台位操作菜单网格：编辑模式下可长按拖动排序
 */
public class ImageDragGrid extends DragGrid {
	public ImageDragGrid(Context context) {
		super(context);
	}

	public ImageDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageDragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEditMode(boolean editMode) {
		setDragEnabled(editMode);
	}
}
