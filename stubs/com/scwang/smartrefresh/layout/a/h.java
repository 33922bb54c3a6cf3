package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout interface (not served by Maven Central), under the
 * obfuscated name the callers use.
 */
public interface h {
}
