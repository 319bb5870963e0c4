package com.braremex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that hands out its thumb, so a label can be placed over the thumb's bounds.
 */
public class TVSeekBar extends SeekBar {

	public TVSeekBar(Context context) {
		super(context);
	}

	public TVSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
