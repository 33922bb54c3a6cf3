package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout 1.0.x's OnRefreshListener, under the obfuscated name the callers use.
 */
public interface c {
    /** onRefresh */
    void a_(h refreshLayout);
}
