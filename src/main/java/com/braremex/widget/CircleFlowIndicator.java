/*
 * Draws a row of page dots for a ViewFlow: one outlined circle per adapter item and one filled
 * circle whose x follows the flow's horizontal scroll. The flow pushes state in. setViewFlow links
 * it, onScrolled stores the scroll x and redraws, and onSwitched only redraws. Size and dot count
 * both come from the flow's adapter, so nothing is drawn before setViewFlow or with an empty
 * adapter.
 */
package com.braremex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewFlow: outlined circles for the pages and a filled circle that
 * follows the flow's scroll position.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	public static final String TAG = "CircleFlowIndicator";

	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0x88FFFFFF;

	private float radius;
	private float separation;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the radius is 8 px and centres are 24 px apart, leaving an 8 px gap between
		// 16 px circles.
		radius = 4 * density;
		separation = 2 * radius + 4 * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(ACTIVE_COLOR);
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setStrokeWidth(density);
		mPaintInactive.setColor(INACTIVE_COLOR);
	}

	/**
	 * A count of 0 makes onDraw return early and onMeasure size the view for a single circle.
	 */
	private int getCount() {
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// Taking the current scroll means the filled circle starts on the right page when the flow
		// is already scrolled.
		currentScroll = view.getScrollX();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// For 3 pages at density 1 with no padding the width is 8 + 2 * 12 = 32, plus 1 to cover
		// the float truncation, giving 33.
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * radius
				+ Math.max(0, count - 1) * separation) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Returning here also guarantees viewFlow is non-null below, because getCount is only
		// nonzero with a flow attached.
		if (count == 0) {
			return;
		}
		// The row of circles is centred in the view.
		float rowWidth = 2 * radius + (count - 1) * separation;
		float left = (getWidth() - rowWidth) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * separation, cy, radius, mPaintInactive);
		}
		float offset = 0;
		int flowWidth = viewFlow.getWidth();
		// One full page of scroll moves the filled circle one separation; with flow width 480,
		// scroll 720 and separation 12 the offset is 18, halfway between the second and third
		// circles. The check avoids dividing by zero before the flow is laid out.
		if (flowWidth > 0) {
			offset = currentScroll * separation / flowWidth;
		}
		canvas.drawCircle(left + offset, cy, radius, mPaintActive);
	}
}
