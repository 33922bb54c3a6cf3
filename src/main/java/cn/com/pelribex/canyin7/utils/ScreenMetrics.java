/*
 * Caches display values from the application's resources in static fields. init must run before
 * the conversions, because they divide or multiply by the dpi/160 scale, which is 0 until init
 * runs.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {

	private static DisplayMetrics metrics;
	private static float density = 0;
	private static int shortSide = 0;
	private static int longSide = 0;
	private static float scale = 0;
	
	private static ScreenMetrics instance = new ScreenMetrics();
	
	private ScreenMetrics() {
	}

	public static ScreenMetrics getInstance() {
		return instance;
	}

	public void init(Context context) {
		metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// density holds densityDpi, not DisplayMetrics.density, so scale = dpi / 160. For example,
		// 480 dpi gives a scale of 3.
		setDensity(metrics.densityDpi);
		scale = getDensity() / 160;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		setShortSide(width<height?width:height);
		// When width equals height, both sides get the same value.
		setLongSide(width<=height?height:width);
	}

	/**
	 * @param longSide the longSide to set
	 */
	private void setLongSide(int longSide) {
		ScreenMetrics.longSide = longSide;
	}

	/**
	 * @param shortSide the shortSide to set
	 */
	private void setShortSide(int shortSide) {
		ScreenMetrics.shortSide = shortSide;
	}

	/**
	 * @return the shortSide
	 */
	public static int getShortSide() {
		return shortSide;
	}

	/**
	 * @return the density
	 */
	public static float getDensity() {
		return density;
	}

	/**
	 * @param density
	 *            the density to set
	 */
	public static void setDensity(float density) {
		ScreenMetrics.density = density;
	}
	
	/**
	 * Adding 0.5 before truncating rounds positive values: at scale 3, 10.2 dp gives (int) 31.1 =
	 * 31 px.
	 */
	public int dpToPx(float dp) {
		return (int) (dp * scale + 0.5f);
	}

	public int pxToDp(float px) {
		return (int) (px / scale + 0.5f);
	}

}
