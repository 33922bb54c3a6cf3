/*
 * Tells whether the grid's first adapter item is the first visible one.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.widget.GridView;

/**
 * Implements ElasticScrollView.TopCheckable, so ElasticScrollView can ask whether the grid shows
 * its first item.
 */
public class TopAwareGridView extends GridView implements ElasticScrollView.TopCheckable {
    public TopAwareGridView(Context context){
        super(context);
    }
    @Override
    public boolean isAtTop(){
        return getFirstVisiblePosition() == 0;
    }
}
