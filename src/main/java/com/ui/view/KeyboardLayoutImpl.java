/*
 * Combines the view class with the parse interface: when parsing is finished it calls build, so
 * the key views exist only after the XML has been read.
 */
package com.ui.view;

import android.content.Context;

import com.d.a.a.f.KeyboardLayoutData;

/**
 * A keyboard layout shown as rows of keys, built once its XML is parsed.
 *
 */
public class KeyboardLayoutImpl extends SectionListView implements KeyboardLayoutData {

	public KeyboardLayoutImpl(Context context) {
		super(context);
	}

	@Override
	public void onParseFinished() {
		build();
	}
}
