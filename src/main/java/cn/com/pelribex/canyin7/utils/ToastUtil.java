/*
 * Every method shares a single Toast, so a new message replaces the one on screen instead of
 * queuing behind it. Setting enabled to false silences all of them.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.TCSLApplication;

public class ToastUtil {
	public static Toast toast;
	public static TextView messageView;
	public static boolean enabled = true;

	/**
	 * The first method to create the toast fixes its context and duration. Later calls only change
	 * the text, so showToastWithDuration's duration applies only when it creates the toast.
	 */
	public static void showToast(Context context, CharSequence text) {
		if (enabled) {
			if (toast == null)
				toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setText(text);
			toast.show();
		}
	}

	public static void showAppToast(CharSequence text) {
		if (enabled) {
			if (toast == null)
				toast = Toast.makeText(TCSLApplication.getInstance(), "", Toast.LENGTH_SHORT);
			toast.setText(text);
			toast.show();
		}
	}
	public static void showCenterToast(CharSequence text) {
		if (enabled) {
		if (toast == null){
			toast = Toast.makeText(TCSLApplication.getInstance(), "", Toast.LENGTH_SHORT);
			// Size 25 is applied only if this method creates the toast, and only where a text
			// toast has a view (none from target SDK 30 on).
			if (toast.getView() != null) {
				messageView = (TextView) toast.getView().findViewById(android.R.id.message);
				messageView.setTextSize(25);
			}
		}
			// The gravity is set on the shared toast and is never reset, so messages shown later
			// by the other methods also appear centered.
			toast.setGravity(Gravity.CENTER, 0,150);
			toast.setText(text);
			toast.show();
		}
	}

	
	public static void showToastRes(Context context, int resId) {
		if (enabled) {
			if (toast == null)
				toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setText(resId);
			toast.show();
		}
	}
	
	public static void showToastWithDuration(Context context, CharSequence text, int duration) {
		if (enabled) {
			if (toast == null)
				toast = Toast.makeText(context, "", duration);
			toast.setText(text);
			toast.show();
		}
	}

}
