/*
 * Adds text, colour and size fields, filled from a Key element's attributes.
 */
package com.ui;

/**
 * Item showing a text. -1 and null mean unset.
 *
 */
public abstract class TextItemBase extends Item {

	public String text;
	public int textColor = -1;
	public float textSize = -1;
}
