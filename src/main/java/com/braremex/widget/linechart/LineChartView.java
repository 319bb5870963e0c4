package com.braremex.widget.linechart;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.braremex.widget.xclcharts.chart.AreaData;
import com.braremex.widget.xclcharts.common.IFormatterDoubleCallBack;
import com.braremex.widget.xclcharts.common.IFormatterTextCallBack;
import com.braremex.widget.xclcharts.renderer.XEnum;

/**
 * Area line chart: each AreaData series is drawn as a filled area under a line, one point per
 * category label from left to right, scaled from 0 at the bottom to the data axis maximum at the
 * top. The chart is configured through getChart() and drawn on every onDraw.
 */
public class LineChartView extends View {
	public static final String TAG = "LineChartView";

	private AreaChart chart;

	public LineChartView(Context context) {
		super(context);
		chart = new AreaChart(getResources().getDisplayMetrics().density);
	}

	/**
	 * The month shown is given by the categories and data set on the chart; year and month only
	 * name it.
	 */
	public LineChartView(Context context, int year, int month) {
		this(context);
	}

	public AreaChart getChart() {
		return chart;
	}

	/**
	 * Default space between the view's edges and the plot, left, top, right, bottom. The bottom
	 * 30 pixels hold the category labels and match the baseline of BlankChartView.
	 */
	public int[] getBarLnDefaultSpadding() {
		int side = (int) (10 * getResources().getDisplayMetrics().density);
		return new int[] { side, side, side, 30 };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.render(canvas, getWidth(), getHeight());
	}

	/**
	 * An axis: its line, tick marks and tick labels, each of which can be hidden, or all of them
	 * with setVisible(false).
	 */
	public static class Axis {
		boolean visible = true;
		boolean axisLineVisible = true;
		boolean tickMarksVisible = true;
		boolean tickLabelVisible = true;
		int tickLabelMargin = 0;
		Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Axis(float density) {
			tickLabelPaint.setColor(Color.GRAY);
			tickLabelPaint.setTextSize(12 * density);
			tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setAxisLineVisible(boolean visible) {
			axisLineVisible = visible;
		}

		public void setTickMarksVisible(boolean visible) {
			tickMarksVisible = visible;
		}

		public void setTickLabelVisible(boolean visible) {
			tickLabelVisible = visible;
		}

		public void setTickLabelMargin(int margin) {
			tickLabelMargin = margin;
		}

		public Paint getTickLabelPaint() {
			return tickLabelPaint;
		}
	}

	/**
	 * The value axis at the left: 0 to the axis maximum, labelled every axis step.
	 */
	public static class DataAxis extends Axis {
		private double axisMax = 0;
		private double axisSteps = 0;
		private IFormatterTextCallBack labelFormatter;

		DataAxis(float density) {
			super(density);
		}

		public void setAxisMax(double max) {
			axisMax = max;
		}

		public void setAxisSteps(double steps) {
			axisSteps = steps;
		}

		public void setLabelFormatter(IFormatterTextCallBack formatter) {
			labelFormatter = formatter;
		}
	}

	/**
	 * Lines across the plot at each data step and at each category.
	 */
	public static class PlotGrid {
		private boolean horizontalLinesVisible = true;
		private boolean verticalLinesVisible = true;

		public void hideHorizontalLines() {
			horizontalLinesVisible = false;
		}

		public void hideVerticalLines() {
			verticalLinesVisible = false;
		}
	}

	/**
	 * A colour mark and key per series at the top left of the plot.
	 */
	public static class PlotLegend {
		private boolean visible = true;

		public void showLegend() {
			visible = true;
		}

		public void hideLegend() {
			visible = false;
		}
	}

	/**
	 * The chart drawn by LineChartView.
	 */
	public static class AreaChart {
		private float density;
		private int paddingLeft, paddingTop, paddingRight, paddingBottom;
		private List<String> categories = new ArrayList<String>();
		private List<AreaData> dataSource = new ArrayList<AreaData>();
		private DataAxis dataAxis;
		private Axis categoryAxis;
		private PlotGrid plotGrid = new PlotGrid();
		private PlotLegend plotLegend = new PlotLegend();
		private boolean topAxisVisible = false;
		private boolean rightAxisVisible = false;
		private int areaAlpha = 100;
		private IFormatterDoubleCallBack itemLabelFormatter;
		private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		AreaChart(float density) {
			this.density = density;
			dataAxis = new DataAxis(density);
			categoryAxis = new Axis(density);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(2 * density);
			fillPaint.setStyle(Paint.Style.FILL);
			axisPaint.setColor(Color.LTGRAY);
			axisPaint.setStrokeWidth(density);
		}

		public void setPadding(int left, int top, int right, int bottom) {
			paddingLeft = left;
			paddingTop = top;
			paddingRight = right;
			paddingBottom = bottom;
		}

		public void setCategories(List<String> categories) {
			this.categories = categories;
		}

		public void setDataSource(List<AreaData> dataSource) {
			this.dataSource = dataSource;
		}

		public DataAxis getDataAxis() {
			return dataAxis;
		}

		public Axis getCategoryAxis() {
			return categoryAxis;
		}

		public PlotGrid getPlotGrid() {
			return plotGrid;
		}

		public PlotLegend getPlotLegend() {
			return plotLegend;
		}

		public void setTopAxisVisible(boolean visible) {
			topAxisVisible = visible;
		}

		public void setRightAxisVisible(boolean visible) {
			rightAxisVisible = visible;
		}

		/**
		 * @param alpha opacity of the filled areas, 0..255
		 */
		public void setAreaAlpha(int alpha) {
			areaAlpha = alpha;
		}

		public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
			itemLabelFormatter = formatter;
		}

		void render(Canvas canvas, int width, int height) {
			float left = paddingLeft;
			float top = paddingTop;
			float right = width - paddingRight;
			float bottom = height - paddingBottom;
			if (right <= left || bottom <= top) {
				return;
			}
			int count = categories.size();
			for (AreaData data : dataSource) {
				count = Math.max(count, data.getDataSet().size());
			}
			float xStep = count > 1 ? (right - left) / (count - 1) : 0;
			float xStart = count > 1 ? left : (left + right) / 2;
			double max = dataAxis.axisMax;

			// grid
			if (plotGrid.horizontalLinesVisible && dataAxis.axisSteps > 0 && max > 0) {
				for (double v = dataAxis.axisSteps; v <= max; v += dataAxis.axisSteps) {
					float y = valueY(v, max, top, bottom);
					canvas.drawLine(left, y, right, y, axisPaint);
				}
			}
			if (plotGrid.verticalLinesVisible) {
				for (int i = 0; i < count; i++) {
					canvas.drawLine(xStart + i * xStep, top, xStart + i * xStep, bottom, axisPaint);
				}
			}

			// areas and lines
			for (AreaData data : dataSource) {
				List<Double> values = data.getDataSet();
				if (values.isEmpty()) {
					continue;
				}
				Path line = new Path();
				Path area = new Path();
				area.moveTo(xStart, bottom);
				for (int i = 0; i < values.size(); i++) {
					float x = xStart + i * xStep;
					float y = valueY(values.get(i), max, top, bottom);
					if (i == 0) {
						line.moveTo(x, y);
					} else {
						line.lineTo(x, y);
					}
					area.lineTo(x, y);
				}
				area.lineTo(xStart + (values.size() - 1) * xStep, bottom);
				area.close();
				fillPaint.setColor(data.getAreaFillColor());
				fillPaint.setAlpha(areaAlpha * Color.alpha(data.getAreaFillColor()) / 255);
				canvas.drawPath(area, fillPaint);
				linePaint.setColor(data.getLineColor());
				canvas.drawPath(line, linePaint);

				if (data.getDotStyle() != XEnum.DotStyle.HIDE) {
					Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					dotPaint.setColor(data.getLineColor());
					dotPaint.setTextAlign(Paint.Align.CENTER);
					dotPaint.setTextSize(10 * density);
					for (int i = 0; i < values.size(); i++) {
						float x = xStart + i * xStep;
						float y = valueY(values.get(i), max, top, bottom);
						canvas.drawCircle(x, y, 3 * density, dotPaint);
						String label = itemLabelFormatter != null ? itemLabelFormatter
								.doubleFormatter(values.get(i)) : String.valueOf(values.get(i));
						canvas.drawText(label, x, y - 5 * density, dotPaint);
					}
				}
			}

			// category axis along the bottom
			if (categoryAxis.visible) {
				if (categoryAxis.axisLineVisible) {
					canvas.drawLine(left, bottom, right, bottom, axisPaint);
				}
				Paint labelPaint = categoryAxis.tickLabelPaint;
				for (int i = 0; i < categories.size(); i++) {
					float x = xStart + i * xStep;
					if (categoryAxis.tickMarksVisible) {
						canvas.drawLine(x, bottom, x, bottom + 4 * density, axisPaint);
					}
					if (categoryAxis.tickLabelVisible) {
						canvas.drawText(categories.get(i), x, bottom + categoryAxis.tickLabelMargin
								+ labelPaint.getTextSize(), labelPaint);
					}
				}
			}

			// data axis along the left
			if (dataAxis.visible) {
				if (dataAxis.axisLineVisible) {
					canvas.drawLine(left, top, left, bottom, axisPaint);
				}
				if (dataAxis.axisSteps > 0 && max > 0) {
					Paint labelPaint = dataAxis.tickLabelPaint;
					for (double v = 0; v <= max; v += dataAxis.axisSteps) {
						float y = valueY(v, max, top, bottom);
						if (dataAxis.tickMarksVisible) {
							canvas.drawLine(left - 4 * density, y, left, y, axisPaint);
						}
						if (dataAxis.tickLabelVisible) {
							String label = String.valueOf(v);
							if (dataAxis.labelFormatter != null) {
								label = dataAxis.labelFormatter.textFormatter(label);
							}
							canvas.drawText(label, left - dataAxis.tickLabelMargin
									- labelPaint.measureText(label) / 2 - 4 * density, y, labelPaint);
						}
					}
				}
			}

			if (topAxisVisible) {
				canvas.drawLine(left, top, right, top, axisPaint);
			}
			if (rightAxisVisible) {
				canvas.drawLine(right, top, right, bottom, axisPaint);
			}

			// legend
			if (plotLegend.visible) {
				Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				keyPaint.setTextSize(10 * density);
				float x = left + 4 * density;
				float size = 8 * density;
				for (AreaData data : dataSource) {
					keyPaint.setColor(data.getLineColor());
					canvas.drawRect(x, top + 2 * density, x + size, top + 2 * density + size, keyPaint);
					x += size + 2 * density;
					String key = data.getKey() == null ? "" : data.getKey();
					canvas.drawText(key, x, top + 2 * density + size, keyPaint);
					x += keyPaint.measureText(key) + 6 * density;
				}
			}
		}

		/**
		 * y of a value: 0 at the bottom, the axis maximum at the top; a maximum of 0 or less puts
		 * every value at the bottom.
		 */
		private float valueY(double value, double max, float top, float bottom) {
			if (max <= 0) {
				return bottom;
			}
			double ratio = Math.min(1, Math.max(0, value / max));
			return (float) (bottom - ratio * (bottom - top));
		}
	}
}
