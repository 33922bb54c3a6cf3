/*
 * Holds one Activity in a static field, read by TCSLStatusService for notifications.
 */
package cn.com.pelribex.canyin7;

import android.app.Activity;

public class ActivityHolder {
	public static Activity activity;
}
