/*
 * Base class for adapters that fill a FlowLayout. attachTo clears the layout and adds one view per
 * position from 0 to getCount()-1.
 */
package cn.com.pelribex.canyin7.views.flow;

import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局的适配器，attachTo 时把全部子视图放进 FlowLayout
 */
public abstract class FlowAdapter {

	public abstract int getCount();

	public abstract View getView(int position, ViewGroup parent);

	public void attachTo(FlowLayout layout) {
		layout.removeAllViews();
		// getCount is called again on each pass, so it should not change while attaching.
		for (int i = 0; i < getCount(); i++) {
			layout.addView(getView(i, layout));
		}
	}
}
