/*
 * Declares what a pull-to-refresh loading layout lets callers customise: the labels for pulling,
 * releasing, refreshing and last update, the text typeface, and the loading drawable.
 */
package com.braremex.widget.pulltoprefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setLastUpdatedLabel(CharSequence label);

}
