/*
 * Holds one area-chart series: its legend key, its list of values, its line and fill colours, and
 * a dot style. The dot style starts as DOT and is the only field that can be changed after
 * construction; the values list is stored as the reference passed in.
 */
package com.braremex.widget.xclcharts.chart;

import java.util.List;

import com.braremex.widget.xclcharts.renderer.XEnum;

/**
 * One series of an area chart: its legend key, values, line colour and fill colour.
 */
public class AreaData {
	private String key;
	private List<Double> dataSet;
	private int lineColor;
	private int areaFillColor;
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;

	public AreaData(String key, List<Double> dataSeries, int lineColor, int areaFillColor) {
		this.key = key;
		this.dataSet = dataSeries;
		this.lineColor = lineColor;
		this.areaFillColor = areaFillColor;
	}

	public String getKey() {
		return key;
	}

	public List<Double> getDataSet() {
		return dataSet;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int getAreaFillColor() {
		return areaFillColor;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}
}
