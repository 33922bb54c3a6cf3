/*
 * Results of PointManager.syncServerTime: serverTime may be null and tip may be empty.
 */
package cn.com.pelribex.canyin7.server.table.manager;

public interface PointSyncCallback {
    void onTimeSynced(String serverTime);

    void onSyncFailed(String tip);
}
