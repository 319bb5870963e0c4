package com.braremex.base;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical flings into flingUp/flingDown callbacks. Every handler returns false, so no
 * gesture is reported as consumed.
 */
public class BaseViewGestureListener implements GestureDetector.OnGestureListener {
	private Context mContext;
	/** Minimum vertical fling distance: one sixth of the screen height. */
	private int mFlingHeight;
	/** Minimum vertical fling speed in pixels per second. */
	private static final float VELOCITY_Y = 500;
	private UpAndDownFlingListener mUpAndDownFlingListener;

	/**
	 * The context must be an Activity.
	 */
	public BaseViewGestureListener(Context context) {
		mContext = context;
		mFlingHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() / 6;
	}

	public void setUpAndDownFlingListener(UpAndDownFlingListener l) {
		mUpAndDownFlingListener = l;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A finger moving up fast over at least mFlingHeight calls flingUp, moving down calls
	 * flingDown.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mUpAndDownFlingListener == null || e1 == null || e2 == null) {
			return false;
		}
		if (e1.getY() - e2.getY() > mFlingHeight && Math.abs(velocityY) > VELOCITY_Y) {
			mUpAndDownFlingListener.flingUp();
		}
		if (e2.getY() - e1.getY() > mFlingHeight && Math.abs(velocityY) > VELOCITY_Y) {
			mUpAndDownFlingListener.flingDown();
		}
		return false;
	}

	public interface UpAndDownFlingListener {
		void flingUp();

		void flingDown();
	}
}
