/*
 * ListView that caps its height at the listMaxHeight attribute while still shrinking to fit
 * shorter content.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import cn.com.pelribex.canyin7.R;

public class MaxHeightListView extends ListView {
    /**
     * In pixels. It stays 0 when the attribute is absent or the one-argument constructor is used,
     * which turns the cap off.
     */
    private int maxHeight;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable
                .MaxHeightListView);
        maxHeight = arr.getDimensionPixelSize(R.styleable.MaxHeightListView_listMaxHeight, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e(MaxHeightListView.class.getName(), "maxHeight=" + maxHeight);
        // Replaces the parent's height spec with AT_MOST maxHeight. With maxHeight 300 px, rows
        // totalling 500 px measure 300, and rows totalling 120 measure 120.
        if (maxHeight > 0) {
            try {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
