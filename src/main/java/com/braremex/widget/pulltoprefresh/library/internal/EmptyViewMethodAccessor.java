/*
 * Declares two entry points for attaching an empty view: setEmptyView and setEmptyViewInternal.
 */
package com.braremex.widget.pulltoprefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
	
	public void setEmptyView(View emptyView);
	
}
