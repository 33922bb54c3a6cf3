/*
 * ListView measured at the full height of all its rows rather than the space the parent offers.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以自动调节高度的ListView
 */
public class StretchListView extends ListView {
    public StretchListView(Context context) {
        super(context);
    }

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted MAX_VALUE keeps the size within MeasureSpec's size bits, and AT_MOST makes
        // ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
