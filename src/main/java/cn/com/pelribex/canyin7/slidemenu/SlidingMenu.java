/*
 * Wraps the activity's content in a DrawerLayout and offers the menu calls the screens use.
 * setMode must come before setMenu, because the menu's layout gravity is fixed when it is added;
 * setBehindOffset may come later, since it resizes an attached menu. showMenu, showContent and
 * isMenuShowing act on the drawer at the current gravity, and a top band of the screen can be kept
 * out of drag gestures.
 */
package cn.com.pelribex.canyin7.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单: the screen's own content above, the menu sliding in from the side (mode 0 left, 1
 * right). Built on the support DrawerLayout, so the menu slides in whole.
 */
public class SlidingMenu extends DrawerLayout {
	private int mode = 0;
	private int behindOffset = 0;
	private int touchTopMargin = 0;
	private boolean ignoreGesture;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Moves the activity's content view into this layout and puts this layout in its place. */
	void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The activity's single content child moves under this layout at index 0, because
		// DrawerLayout treats its first child as the main content and later children as drawers.
		View above = content.getChildAt(0);
		content.removeView(above);
		addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	void setMenu(View view) {
		// A second setMenu replaces the first menu view instead of adding another drawer.
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(view, new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, gravity()));
	}

	private int gravity() {
		return mode == 1 ? Gravity.END : Gravity.START;
	}

	private int menuWidth() {
		// Menu width is the screen width minus the behind offset: 1080 px less 200 gives 880 px.
		return getResources().getDisplayMetrics().widthPixels - behindOffset;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 0 no dimming, 1 the content fully dimmed while the menu is open. */
	public void setFadeDegree(float degree) {
		// The degree becomes the alpha of black: 0.5 gives (int) 127.5 = 127, i.e. 0x7F000000,
		// half dimming.
		setScrimColor(((int) (degree * 255) << 24));
	}

	public void setFadeEnabled(boolean enabled) {
		if (!enabled) {
			setScrimColor(0);
		}
	}

	/** 2 (none) locks the menu closed against gestures; the other modes let it be dragged. */
	public void setTouchModeAbove(int touchMode) {
		setDrawerLockMode(touchMode == 2 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
	}

	public void setShadowWidth(int width) {
		// the shadow is drawn at the drawable's own width
	}

	public void setShadowDrawable(int resId) {
		setDrawerShadow(resId, Gravity.START);
	}

	public void setSecondaryShadowDrawable(int resId) {
		setDrawerShadow(resId, Gravity.END);
	}

	/** Width of the content left showing beside the open menu. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			menu.getLayoutParams().width = menuWidth();
			menu.requestLayout();
		}
	}

	public void setBehindScrollScale(float scale) {
		// the menu slides in whole, without parallax
	}

	/** Touches starting above this many pixels from the top never drag the menu. */
	public void setTouchTopMargin(int topMarginPx) {
		touchTopMargin = topMarginPx;
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(gravity());
	}

	public void showMenu(boolean animate) {
		openDrawer(gravity(), animate);
	}

	public void showContent() {
		closeDrawer(gravity());
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Decided once per gesture, on ACTION_DOWN. With the menu closed and a 100 px margin,
			// a touch starting at y 60 is ignored until the next down; with the menu open nothing
			// is ignored, so the menu can always be dragged shut.
			ignoreGesture = !isMenuShowing() && ev.getY() < touchTopMargin;
		}
		return !ignoreGesture && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Uses the flag from the last ACTION_DOWN, so an ignored gesture is refused here too.
		return !ignoreGesture && super.onTouchEvent(ev);
	}
}
