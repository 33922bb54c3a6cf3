/*
 * Base class for keyboard keys: public fields that the layout parser fills, plus create and
 * getView, which subclasses implement to build and expose views.
 */
package com.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One key of a keyboard layout. -1 and null mean unset.
 *
 */
public abstract class Item {

	public int id = -1;
	public int width = -1;
	public int backgroundRes = -1;
	public Drawable backgroundDrawable;

	/**
	 * Builds the item's views and returns the inner one.
	 */
	public abstract View create(Context context);

	/**
	 * The view that is added to the layout, once create has run.
	 */
	public abstract View getView();

	/**
	 * This returns the raw field, which is -1 when unset.
	 */
	public int getWidth() {
		return width;
	}

	public int getId() {
		return id;
	}
}
