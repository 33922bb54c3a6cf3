/*
 * Activity base that hands its sliding menu to a SlidingMenuHelper, passing on onCreate,
 * onPostCreate and onSaveInstanceState. Every setContentView form ends in one overload that sets
 * the view on the activity and also gives it to the helper as the above content. Behind content
 * reaches only the helper, and view lookups and key-up events try the activity first or the helper
 * first. The helper exists only once onCreate has run, so each override that uses it needs that
 * order.
 */
package cn.com.pelribex.canyin7.slidemenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelribex.canyin7.TCSLActivity;

public class BaseSlidingFragmentActivity extends TCSLActivity {
	private SlidingMenuHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built after super.onCreate and before any method below uses it; calling them earlier
		// hits a null helper.
		this.helper = new SlidingMenuHelper(this);
		this.helper.onCreate(savedInstanceState);
	}
 
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.helper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// The activity's own views win; the helper is searched only when the id is absent here, so
		// a duplicate id resolves to the above content.
		View v = super.findViewById(id);
		if (v != null) {
			return v;
		}

		return this.helper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.helper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflating with a null root drops the layout's root params; the next overload replaces
		// them with MATCH_PARENT on both axes.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The same view and params go to the activity and then to the helper as the above view.
		super.setContentView(v, params);
		this.helper.setAboveContentView(v, params);
	}

	/**
	 * Chains to setBehindContentView and then setBehindContentView3, which only hands the view to
	 * the helper and never adds it to the activity.
	 */
	public void setBehindContentView2(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View view) {
		setBehindContentView3(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView3(View view, ViewGroup.LayoutParams params) {
		this.helper.setBehindContentView(view, params);
	}

	public SlidingMenu getSlidingMenu() {
		return this.helper.getSlidingMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper sees key-up first; the activity's handling runs only when the helper reports
		// false.
		boolean handled = this.helper.onKeyUp(keyCode, event);
		if (!handled) {
			return super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Passes the pixel margin straight to the helper's menu.
	 */
	public void setTouchTopMargin2(int topMarginPx) {
		helper.getSlidingMenu().setTouchTopMargin(topMarginPx);
	}
}
