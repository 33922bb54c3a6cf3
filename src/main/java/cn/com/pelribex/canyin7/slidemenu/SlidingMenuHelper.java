/*
 * Drives a SlidingMenu through an activity's lifecycle. onCreate builds the menu and reads from
 * the saved state whether it was open. The activity then supplies the above and behind views, and
 * onPostCreate attaches the menu to the activity and reopens it if it was open.
 * onSaveInstanceState writes the open flag back under the same key, and onKeyUp lets Back close an
 * open menu.
 */
package cn.com.pelribex.canyin7.slidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Does the sliding-menu work of BaseSlidingFragmentActivity: keeps the above and behind views
 * and, once the activity is created, puts its content into the SlidingMenu.
 */
public class SlidingMenuHelper {
	/**
	 * Bundle key shared by onCreate and onSaveInstanceState; both must use it for the open state
	 * to survive a restart.
	 */
	private static final String KEY_OPEN = "SlidingMenuHelper.open";
	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View viewAbove;
	private View viewBehind;
	private boolean openOnCreate;

	public SlidingMenuHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
		// A null bundle means a fresh start, so the menu starts closed.
		openOnCreate = savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN);
	}

	/** Both setContentView and setBehindContentView must have been called by now. */
	public void onPostCreate(Bundle savedInstanceState) {
		if (viewAbove == null || viewBehind == null) {
			throw new IllegalStateException("Both setBehindContentView and setContentView must be called in onCreate");
		}
		slidingMenu.attachToActivity(activity);
		if (openOnCreate) {
			slidingMenu.showMenu(false);
		}
	}

	public View findViewById(int id) {
		// Returns null until onCreate has created the menu.
		return slidingMenu == null ? null : slidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
	}

	public void setAboveContentView(View v, ViewGroup.LayoutParams params) {
		viewAbove = v;
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		viewBehind = v;
		// onCreate must have run first, because slidingMenu is null until then.
		slidingMenu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Back closes an open menu. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
