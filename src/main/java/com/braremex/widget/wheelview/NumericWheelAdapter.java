package com.braremex.widget.wheelview;

/**
 * Numeric Wheel adapter: the whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

	// Values
	private int minValue;
	private int maxValue;

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
