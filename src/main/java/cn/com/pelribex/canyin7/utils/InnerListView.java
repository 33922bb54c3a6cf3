/*
 * Lets a ListView scroll inside a scrolling parent by telling the parent to stop intercepting
 * touches from touch down until up or cancel, then allowing interception again. The decision about
 * intercepting for the list itself is still left to ListView.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InnerListView extends ListView {
    public InnerListView(Context context) {
        super(context);
    }

    public InnerListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InnerListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentScrollAble(false);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setParentScrollAble(true);

                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setParentScrollAble(boolean scrollable) {
        // The request is made on the direct parent, and ViewGroup passes it on up to every
        // ancestor, so an outer scroll container further up is also held off.
        getParent().requestDisallowInterceptTouchEvent(!scrollable);
    }
}
