package com.braremex.widget.xclcharts.renderer;

/**
 * Chart enums.
 */
public class XEnum {

	/**
	 * How the points of a line are marked: HIDE draws no mark and no value label.
	 */
	public enum DotStyle {
		HIDE, DOT
	}
}
