package com.braremex.widget.xclcharts.common;

/**
 * Turns an axis label value into the text drawn.
 */
public interface IFormatterTextCallBack {
	public String textFormatter(String value);
}
