/*
 * Offsets every RecyclerView item by a fixed pixel gap above and to its left; the right and bottom
 * offsets stay zero.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 菜品列表项之间的间隔
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceX;
    private int spaceY;

    /**
     * Both values are pixel sizes; TypeFragment passes dimension pixel sizes.
     */
    public SpaceItemDecoration(int spaceX, int spaceY) {
        this.spaceX = spaceX;
        this.spaceY = spaceY;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spaceY;
        outRect.left = spaceX;
    }

}
