package com.braremex.widget.wheelview;

/**
 * Wheel adapter interface.
 * 
 */
public interface WheelAdapter  {
	
	/** 
     * Returns items count
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Returns wheel item by index
     * @param index the item index
     * @return the item or null
     */
    String getItem(int index);
    
    /**
     * Returns maximum length of the item
     * @return the maximum length
	 */
    int getMaximumLength();
}
