/*
 * Adds image resource and height fields; it has no methods of its own.
 */
package com.ui;

/**
 * Item showing an image. -1 means unset.
 *
 */
public abstract class ViewItem extends Item {

	public int imageRes = -1;
	public int height = -1;
}
