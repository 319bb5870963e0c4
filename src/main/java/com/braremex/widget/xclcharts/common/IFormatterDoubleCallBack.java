package com.braremex.widget.xclcharts.common;

/**
 * Turns a data point's value into the label drawn at the point.
 */
public interface IFormatterDoubleCallBack {
	public String doubleFormatter(Double value);
}
