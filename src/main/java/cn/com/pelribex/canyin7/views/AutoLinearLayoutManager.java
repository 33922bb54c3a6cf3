/*
 * Sizes a RecyclerView to fit its content. onMeasure asks measureChild for each adapter position;
 * measureChild takes the view from the recycler, measures it, writes its width and height into the
 * shared childSize array, and recycles it. Sizes along the orientation are summed, with
 * decorations between items. The cross size comes from the first item only. An EXACTLY spec from
 * the parent replaces either computed value.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = AutoLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch buffer reused by every measureChild call, with index 0 for width and index 1 for
     * height. If a call throws, the buffer keeps the previous item's values.
     */
    private int[] childSize = new int[2];

    public AutoLinearLayoutManager(Context context) {
        super(context);
    }

    public AutoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    // 根据子项的尺寸计算自身的宽高
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthType = View.MeasureSpec.getMode(widthSpec);
        int heightType = View.MeasureSpec.getMode(heightSpec);
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);

        int measureExceptHeight = 0;
        int measureExceptWidth = 0;
        // Example, vertical with three items each 200 wide and 100 high, and 5 px top and bottom
        // decorations: height is 100+10+100+10+100 = 320 and width is 200.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            // 0 表示水平方向
            if (getOrientation() == 0) {
                measureExceptWidth += childSize[0];
                // Decorations are added after every item except the last, so no trailing gap is
                // counted.
                if (i != getItemCount() - 1) {
                    measureExceptWidth += getLeftDecorationWidth(recycler.getViewForPosition(i)) + getRightDecorationWidth(recycler.getViewForPosition(i));
                }
                if (i == 0) {
                    measureExceptHeight = childSize[1];
                }
            } else {
                measureExceptHeight += childSize[1];
                if (i != getItemCount() - 1) {
                    measureExceptHeight += getTopDecorationHeight(recycler.getViewForPosition(i)) + getBottomDecorationHeight(recycler.getViewForPosition(i));
                }
                if (i == 0) {
                    measureExceptWidth = childSize[0];
                }
            }
        }
        // Only EXACTLY replaces the computed size; AT_MOST and UNSPECIFIED keep the summed content
        // size.
        switch (widthType) {
            case View.MeasureSpec.EXACTLY:
                measureExceptWidth = width;
        }

        switch (heightType) {
            case View.MeasureSpec.EXACTLY:
                measureExceptHeight = height;
        }

        setMeasuredDimension(measureExceptWidth, measureExceptHeight);


    }
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] dimensions) {
        try {
            View view = recycler.getViewForPosition(position);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // The first measure applies margins and decorations. The explicit measure below then
            // measures again from the layout params, and its result is what gets stored.
            measureChildWithMargins(view, 0, 0);

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0,
                    p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0,
                    p.height);
            view.measure(childWidthSpec, childHeightSpec);

            // Store measured size into passed array.
            dimensions[0] = view.getMeasuredWidth();
            dimensions[1] = view.getMeasuredHeight();
            // Hands the view back to the recycler so the real layout pass can reuse it.
            recycler.recycleView(view);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
