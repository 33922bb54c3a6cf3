/*
 * GridView measured tall enough to show every row, for places where it should not scroll by
 * itself.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可以自动调节高度的GridView
 */
public class StretchGridView extends GridView {

    public StretchGridView(Context context) {
        super(context);
    }

    public StretchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge limit that still fits MeasureSpec's size bits makes GridView
        // add up all row heights instead of fitting the parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
