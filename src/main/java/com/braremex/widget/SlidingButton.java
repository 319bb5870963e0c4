package com.braremex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn from five images: the bottom strip slides under the frame and is cut to
 * the mask's shape, and the knob (pressed or unpressed image) sits at the right when checked and
 * at the left when not. A click toggles it and reports to the OnCheckedChangeListener.
 */
public class SlidingButton extends CompoundButton {
	public static final String TAG = "SlidingButton";

	private Drawable mBottom;
	private Drawable mFrame;
	private Drawable mMask;
	private Drawable mBtnNormal;
	private Drawable mBtnPressed;
	private Paint mMaskPaint;

	public SlidingButton(Context context) {
		super(context);
		init();
	}

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		mMaskPaint = new Paint();
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	/**
	 * @param bottom sliding strip, on part at its left and off part at its right
	 * @param frame drawn over everything
	 * @param mask shape the strip and knob are cut to
	 * @param btnUnpressed knob
	 * @param btnPressed knob while pressed
	 */
	public void setImageResource(int bottom, int frame, int mask, int btnUnpressed, int btnPressed) {
		mBottom = getResources().getDrawable(bottom);
		mFrame = getResources().getDrawable(frame);
		mMask = getResources().getDrawable(mask);
		mBtnNormal = getResources().getDrawable(btnUnpressed);
		mBtnPressed = getResources().getDrawable(btnPressed);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (50 * density);
		int height = (int) (28 * density);
		if (mFrame != null && mFrame.getIntrinsicWidth() > 0 && mFrame.getIntrinsicHeight() > 0) {
			width = mFrame.getIntrinsicWidth();
			height = mFrame.getIntrinsicHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBottom == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		Drawable btn = isPressed() ? mBtnPressed : mBtnNormal;
		int btnWidth = btn.getIntrinsicWidth() > 0 ? Math.min(btn.getIntrinsicWidth(), w) : h;
		// The strip is one knob width shorter than two frames: when checked its left end is at 0,
		// when unchecked it is moved left so its right end meets the frame's right edge.
		int bottomWidth = 2 * w - btnWidth;
		int bottomLeft = isChecked() ? 0 : w - bottomWidth;
		int btnLeft = isChecked() ? w - btnWidth : 0;

		int layer = canvas.saveLayer(0, 0, w, h, null);
		mMask.setBounds(0, 0, w, h);
		mMask.draw(canvas);
		int maskLayer = canvas.saveLayer(0, 0, w, h, mMaskPaint);
		mBottom.setBounds(bottomLeft, 0, bottomLeft + bottomWidth, h);
		mBottom.draw(canvas);
		btn.setBounds(btnLeft, 0, btnLeft + btnWidth, h);
		btn.draw(canvas);
		canvas.restoreToCount(maskLayer);
		canvas.restoreToCount(layer);

		mFrame.setBounds(0, 0, w, h);
		mFrame.draw(canvas);
	}
}
