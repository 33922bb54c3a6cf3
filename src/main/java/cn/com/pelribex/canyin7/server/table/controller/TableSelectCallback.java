package cn.com.pelribex.canyin7.server.table.controller;

import android.view.View;

import cn.com.pelribex.canyin7.server.table.model.TableItem;

/**
 * The presenter calls this for grid taps and after each server sync, whether it succeeds or fails.
 */
public interface TableSelectCallback {
    /**
     * position is the index in the current filtered table list.
     */
    void onTableSelected(View view, int position, TableItem item);

    void onTableUpSucceeded(String result);

    void onTableUpFailed(String result);
}
