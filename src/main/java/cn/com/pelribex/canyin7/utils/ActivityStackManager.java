/*
 * Keeps one process-wide list of live activities in the order they were added, so the last entry
 * is the top one. Every method is synchronized on the single instance.
 */
package cn.com.pelribex.canyin7.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的界面（TCSLActivity 在 onCreate/onDestroy 中加入和移除）
 */
public class ActivityStackManager {
    private static ActivityStackManager instance = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean isContextInStack(Context context) {
        // contains compares against the listed activities, so a null or unlisted context gives
        // false.
        return context != null && activities.contains(context);
    }

    /** 最后加入的界面，没有时为null */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** 关闭所有界面，忽略关闭时的异常 */
    public synchronized void finishAllQuietly() {
        // Loops over a copy, so a change to the list while activities finish cannot break the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is emptied even if some finish calls failed.
        activities.clear();
    }
}
