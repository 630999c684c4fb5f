package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * Holds the local picture at screen height, wider than the screen if need be, and moves it
 * sideways as the slider scrolls it.
 */
public class LocalPicView extends AbsoluteLayout {
	private final ImageView imageView;

	public LocalPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Shows the picture, width by height, with its left edge at x. */
	public void scrollImage(int x, int width, int height) {
		imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, 0));
	}
}
