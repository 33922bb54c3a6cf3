/*
 * Four entry points pick the start and end horizontal offsets for one shared helper, which builds
 * and starts a TranslateAnimation.
 */
package cn.com.pelribex.canyin7.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a panel in or out sideways by one parent width over the given milliseconds. No fill-after is kept, so
 * callers set the panel's visibility themselves.
 */
public class SlideAnimUtils {

	public static void slideInLeft(View view, int millis) {
		slide(view, -1f, 0f, millis);
	}

	public static void slideInRight(View view, int millis) {
		slide(view, 1f, 0f, millis);
	}

	public static void slideOutLeft(View view, int millis) {
		slide(view, 0f, -1f, millis);
	}

	public static void slideOutRight(View view, int millis) {
		slide(view, 0f, 1f, millis);
	}

	private static void slide(View view, float fromX, float toX, int millis) {
		// Offsets are in parent widths: -1 to 0 slides in from the left edge, and 0 to 1 slides
		// out past the right. The vertical offset stays 0.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(millis);
		view.startAnimation(animation);
	}
}
