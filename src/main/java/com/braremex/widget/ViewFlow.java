/*
 * Pages horizontally through an Adapter's views, laying child i out at (mBufferStart + i) times
 * the width so that the scroll x selects the page. A drag calls scrollTo directly. On release a
 * fling or the nearest page picks a target, and snapToScreen animates the Scroller toward it. Once
 * the Scroller finishes, computeScroll makes the target current, rebuilds the window of built
 * pages around it and tells the indicator. Every scroll change is also forwarded to the
 * FlowIndicator.
 */
package com.braremex.widget;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager of adapter views: one page fills the view, a drag or fling moves to the page
 * beside it. Only the current page and mSideBuffer pages on each side of it are built; each page
 * sits at position * width, so the scroll x divided by the width is the page shown.
 */
public class ViewFlow extends AdapterView<Adapter> {
	public static final String TAG = "ViewFlow";

	/**
	 * Pixels per second, since the velocity below is computed with units of 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;

	private Adapter mAdapter;
	/** views built for positions mBufferStart .. mBufferStart + size - 1 */
	private ArrayList<View> mLoadedViews = new ArrayList<View>();
	private int mBufferStart = 0;
	/**
	 * With the default of 2, at most five pages are built at once.
	 */
	private int mSideBuffer = 2;
	private int mCurrentScreen = 0;
	/**
	 * Page a running snap is heading to; INVALID_SCREEN means no snap is pending, so computeScroll
	 * leaves mCurrentScreen alone.
	 */
	private int mNextScreen = INVALID_SCREEN;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * Shared by both touch methods; onLayout also checks it so that a layout pass cannot jump the
	 * scroll mid-drag.
	 */
	private boolean mIsBeingDragged = false;
	private float mLastMotionX;

	private FlowIndicator mIndicator;

	/**
	 * Receives the page that became current, with its adapter position.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Number of pages kept built on each side of the current one.
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		// Takes effect at once; with no adapter fillBuffer does nothing.
		fillBuffer();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			// The indicator is handed this flow so it can read the adapter and the scroll.
			mIndicator.setViewFlow(this);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Clearing mLoadedViews before fillBuffer makes every page get rebuilt from the new
		// adapter, instead of reusing views built by the old one.
		mCurrentScreen = 0;
		removeAllViewsInLayout();
		mLoadedViews.clear();
		fillBuffer();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Maps the page to its index in the window; for example page 5 with mBufferStart 3 gives
		// index 2.
		int index = mCurrentScreen - mBufferStart;
		if (index >= 0 && index < mLoadedViews.size()) {
			return mLoadedViews.get(index);
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Stopping the Scroller and clearing mNextScreen keeps computeScroll from later overriding
		// this page with an old snap target.
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		// Clamped: with 4 items, position 9 becomes 3 and -2 becomes 0.
		mCurrentScreen = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		fillBuffer();
		// Before the first layout the width is 0; onLayout then scrolls to the page once the width
		// is known.
		scrollTo(mCurrentScreen * getWidth(), 0);
		requestLayout();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}

	/**
	 * Builds the pages around mCurrentScreen, keeping the ones already built.
	 */
	private void fillBuffer() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// With 10 items and a side buffer of 2, page 0 gives positions 0..2 and page 5 gives 3..7.
		// With 0 items end is -1, so no pages are added and all children are removed.
		int start = Math.max(0, mCurrentScreen - mSideBuffer);
		int end = Math.min(count - 1, mCurrentScreen + mSideBuffer);
		ArrayList<View> views = new ArrayList<View>();
		for (int pos = start; pos <= end; pos++) {
			// A view already built for pos sits at pos - mBufferStart in the old list; other
			// positions get a fresh view with no convertView.
			int old = pos - mBufferStart;
			if (old >= 0 && old < mLoadedViews.size()) {
				views.add(mLoadedViews.get(old));
			} else {
				views.add(mAdapter.getView(pos, null, this));
			}
		}
		// Re-adding the children in window order keeps child i at position mBufferStart + i, which
		// onLayout relies on.
		removeAllViewsInLayout();
		for (int i = 0; i < views.size(); i++) {
			View child = views.get(i);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		mLoadedViews = views;
		mBufferStart = start;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Each page is measured to exactly the flow's own size, so one page fills the view.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With width 480 and mBufferStart 3, child 0 is placed at x 1440 and child 1 at x
			// 1920.
			int left = (mBufferStart + i) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
		// Realigns the scroll to the current page, for example after a size change, but only when
		// no snap or drag is in progress.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A down while a snap is still running is taken at once, so the finger catches the
			// moving pages.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only moves beyond the touch slop become a drag; smaller ones stay with the child, so
			// taps reach the pages.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Skipping the gesture when the width is 0 also keeps snapToDestination from dividing by
		// zero.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			mIsBeingDragged = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (mAdapter.getCount() - 1) * getWidth();
			// Clamped to the pages that exist; 4 pages of width 480 allow 0..1440.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page; anything slower
			// than 1000 px/s snaps to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < mAdapter.getCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page: with width 480, a scroll of 700 gives
		// page 1 and 730 gives page 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, mAdapter.getCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Takes 2 ms per pixel, so a delta of -300 runs for 600 ms; a zero delta finishes at once,
		// and the page is still committed.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls and schedules another; once it has finished,
		// a pending target is committed, the window is rebuilt around it and the switch is
		// reported.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			fillBuffer();
			if (mIndicator != null) {
				mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Scrolls from drags, snaps, setSelection and onLayout all reach the indicator here.
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
