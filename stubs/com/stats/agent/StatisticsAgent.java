package com.stats.agent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK (page views and events), which reports to a remote service that cannot be had here.
 * It only logs locally and sends nothing off this machine.
 */
public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "event " + eventId + (values == null ? "" : " " + values));
    }
}
