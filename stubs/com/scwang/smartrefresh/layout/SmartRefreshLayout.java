package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.e.a_2;
import com.scwang.smartrefresh.layout.e.c;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (a pull-to-refresh layout not served by Maven Central), under the
 * obfuscated member names the callers use. A downward pull while the content is at its top refreshes; an
 * upward pull at its end loads more, if load-more is enabled. No header or footer is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements h {
    private c refreshListener;
    private a_2 loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean loadmoreEnabled = true;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setOnRefreshListener */
    public h a(c listener) {
        refreshListener = listener;
        return this;
    }

    /** setOnLoadmoreListener */
    public h a(a_2 listener) {
        loadmoreListener = listener;
        return this;
    }

    /** setEnableLoadmore */
    public h a(boolean enabled) {
        loadmoreEnabled = enabled;
        return this;
    }

    /** autoRefresh: starts a refresh once the layout is shown */
    public boolean p() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        // Always true here, even mid-refresh or without a listener; the library's autoRefresh
        // returns false unless idle.
        return true;
    }

    /** isRefreshing */
    public boolean o() {
        return refreshing;
    }

    /** finishRefresh */
    public h m() {
        // Ends at once; the library's finishRefresh waits and animates the header back first.
        refreshing = false;
        return this;
    }

    /** finishLoadmore */
    public h n() {
        loading = false;
        return this;
    }

    private void startRefresh() {
        if (!refreshing && !loading && refreshListener != null) {
            refreshing = true;
            refreshListener.a_(this);
        }
    }

    private void startLoadmore() {
        if (loadmoreEnabled && !refreshing && !loading && loadmoreListener != null) {
            loading = true;
            loadmoreListener.a(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            int slop = 24 * (int) getResources().getDisplayMetrics().density;
            if (dy > slop && !content.canScrollVertically(-1)) {
                startRefresh();
            } else if (dy < -slop && !content.canScrollVertically(1)) {
                startLoadmore();
            }
        }
        // Never intercepts, so content is not dragged, unlike the library, which moves it with the
        // finger.
        return false;
    }
}
