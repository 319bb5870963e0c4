package com.braremex.widget;

/**
 * Extends ViewFlow.ViewSwitchListener, so an indicator receives view-switch events as well as the
 * scroll positions passed to onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	
    /**
     * Set the current ViewFlow. This method is called by the ViewFlow when the
     * Indicator is attached to the ViewFlow.
     * 
     * @param view
     */
    public void setViewFlow(ViewFlow view);

    /**
     * The <code>ViewFlow</code> calls this method with the current scroll
     * position.
     * 
     * @param h
     *            the current horizontal scroll position
     * @param v
     *            the current verical scroll position
     * @param oldh
     *            the former horizontal scroll position
     * @param oldv
     *            the former vertical scroll position
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
