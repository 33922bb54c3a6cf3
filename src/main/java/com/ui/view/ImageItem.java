/*
 * create builds a centered image view inside a relative-layout container and applies the inherited
 * image, size and background settings; getView returns the container.
 */
package com.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ui.ViewItem;

/**
 * Simple image component made of a container and the image itself
 *
 */
public class ImageItem extends ViewItem {

	private RelativeLayout container;
	private ImageView imageView;
	
	@Override
	public View create(Context context) {
		container = new RelativeLayout(context);
		imageView = new ImageView(context);
		
		int width = this.width;
		int height = this.height;
		// -1 marks an unset dimension, which becomes WRAP_CONTENT.
		if(width == -1)
			width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		if(height == -1)
			height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		container.addView(imageView, lp);
		
		if(imageRes != -1)
			imageView.setImageResource(imageRes);
		if(backgroundRes != -1)
			container.setBackgroundResource(backgroundRes);
		// Applied after the resource, so a drawable replaces the background resource when both are
		// set.
		if(backgroundDrawable != null)
			container.setBackgroundDrawable(backgroundDrawable);
		
		// Callers wanting the whole item, background included, use getView instead of this return
		// value.
		return imageView;
	}
	
	@Override
	public View getView() {
		return container;
	}
}
