/*
 * Draws solid separator bars between the items of a linear RecyclerView. The constructor converts
 * the requested size from dp to pixels and prepares a fill paint in the white_bg colour.
 * getItemOffsets reserves that many pixels after every item: below it when vertical, to its right
 * when horizontal. onDraw then paints one bar per attached child. The orientation fixed at
 * construction selects both the offset and the drawing path.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.com.pelribex.canyin7.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Thickness in pixels; both constructors end in the three-argument one, which always
     * overwrites this default of 1.
     */
    private int dividerSize = 1;
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * One paint is shared by every bar drawn, so its colour and fill style are set once in the
     * constructor.
     */
    private final Paint paint;

    public DividerItemDecoration(Context context, int size, int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws before a
        // field is set.
        if(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
            throw new IllegalArgumentException("请输入正确的参数");
        }
        // Rounding example: size 1 at density 3.0 gives 3.5, cast to 3 pixels; at density 1.5 it
        // gives 2.0, so 2 pixels.
        final float density = context.getResources().getDisplayMetrics().density;
        //DisplayMetrics类用于描述一般的显示信息。density为逻辑密度
        dividerSize = (int) (size * density + 0.5f);
        //加0.5意图：小数点第一位大于5，则px值进1以满足dp值的要求
        this.orientation = orientation;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.white_bg));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Convenience form for the common vertical list.
     */
    public DividerItemDecoration(Context context, int size) {
        this(context, size, LinearLayoutManager.VERTICAL);
    }

    //设置RecycleView Item的偏移位置
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter position and child count are only logged; the offset is the same for every
        // item, including the last.
        int childPosition = parent.getChildAdapterPosition(view);
        Log.d("DividerItemDecoration","childCount:"+parent.getChildCount());
        Log.d("DividerItemDecoration","childPosition:"+childPosition);
        // Vertical lists get the gap under each item, horizontal lists get it on the right edge.
        if(orientation == LinearLayoutManager.VERTICAL)
        {
            outRect.set(0,0,0,dividerSize);
        }else{
            outRect.set(0, 0, dividerSize,0);
        }
    }


    //设置RecycleView Item的间隔线及位置
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The bars are drawn before the items themselves, and the branch must match the one in
        // getItemOffsets.
        if(orientation == LinearLayoutManager.VERTICAL){
            drawVertical(c, parent);
        }else{
            drawHorizontal(c, parent);
        }
    }


    /**
     * 绘制水平间距
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each bar spans the parent's height inside its padding, starts at the child's left edge
        // plus its left margin, and is dividerSize wide.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for(int i = 0;i < childCount;i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() + layoutParams.leftMargin;
            final int right = left + dividerSize;
            c.drawRect(left,top,right,bottom,paint);
        }
    }

    /**
     * 绘制垂直间距
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Each bar spans the width inside the parent's padding and starts just below the child's
        // bottom margin, inside the gap that getItemOffsets reserved.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only children currently attached are visited, so off-screen items cost nothing.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            //params.bottomMargin:为当前Child的距离部MarginBottom
            final int bottom = top + dividerSize;
            //dividerSize.建立一条Line多粗
            c.drawRect(left, top, right, bottom, paint);
            //绘制
        }
    }
}
