/*
 * Wraps one centered TextView, setting text, color, size and background only where the inherited
 * fields are not at their unset values of -1 or null.
 */
package com.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ui.TextItemBase;

/**
 * Text component
 *
 */
public class TextItem extends TextItemBase {

	private TextView textView;
	
	@Override
	public View getView() {
		return textView;
	}

	@Override
	public View create(Context context) {
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		
		Log.d("TAG", "color = " + textColor);
		
		if(textColor != -1)
			textView.setTextColor(textColor);
		if(text != null)
			textView.setText(text);
		if(textSize != -1)
			textView.setTextSize(textSize);
		if(backgroundRes != -1)
			textView.setBackgroundResource(backgroundRes);
		// Set after the resource, so a drawable wins when both are given.
		if(backgroundDrawable != null)
			textView.setBackgroundDrawable(backgroundDrawable);

		
		return textView;
	}
}
