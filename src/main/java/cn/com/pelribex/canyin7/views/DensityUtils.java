/*
 * Reads the screen size in pixels from the display metrics, and converts dp to pixels.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和 dp 换算
 */
public class DensityUtils {

	/** 屏幕宽高（像素） */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which becomes 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
