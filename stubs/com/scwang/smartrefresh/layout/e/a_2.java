package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout 1.0.x's OnLoadmoreListener, under the obfuscated name the callers use.
 */
public interface a_2 {
    /** onLoadmore */
    void a(h refreshLayout);
}
