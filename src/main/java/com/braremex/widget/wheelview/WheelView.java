/*
 * Draws a vertical wheel of adapter items and turns it by touch. A drag moves scrollingOffset
 * straight through doScroll, while flings and the final settle run on the Scroller, whose
 * positions computeScroll feeds to doScroll as deltas. doScroll turns each whole row of offset
 * into a change of item through setCurrentItem, which tells the listeners and clears the offset,
 * so doScroll puts the leftover back afterwards. When a fling ends, or a drag is released without
 * one, justify starts a short scroll that brings the offset to zero.
 */
package com.braremex.widget.wheelview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel of text items: the current item sits between two lines in the middle, a drag
 * or fling turns the wheel and it settles on the nearest item. Each change of the current item
 * is reported to the changing listeners.
 */
public class WheelView extends View {

	/** Text size in pixels; 0 uses DEFAULT_TEXT_SIZE */
	public int TEXT_SIZE = 0;

	private static final int DEFAULT_TEXT_SIZE = 24;
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	private static final int SCROLLING_DURATION = 400;
	private static final int PADDING = 10;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private Paint textPaint;
	private Paint linePaint;

	/** pixels the items are moved down from their rest positions */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position already handed to doScroll; every fling or settle starts its scroll at 0,
	 * so this is reset along with it.
	 */
	private int lastScrollY;
	/**
	 * Set while a settle scroll runs, so that computeScroll does not start another settle when
	 * that one finishes.
	 */
	private boolean justifying = false;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		// Field initializers run before any constructor body, so gestureListener is already set
		// here.
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The old offset belonged to the old items, and the measured width depends on the items,
		// hence the new layout.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; on a cyclic wheel an index outside the items wraps around, otherwise
	 * it is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps into 0..count-1 even for negative indexes: -1 with 10 items gives (-1 % 10
				// + 10) % 10 = 9.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Clearing the offset puts the new item straight between the lines; doScroll relies on
			// this and reapplies its leftover.
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getTextSize() {
		return TEXT_SIZE > 0 ? TEXT_SIZE : DEFAULT_TEXT_SIZE;
	}

	private int getItemHeight() {
		return getTextSize() * 2;
	}

	private String getItemText(int index) {
		// Callers check for at least one item first, since count is used as a modulus here.
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(getTextSize());
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					textWidth = Math.max(textWidth, textPaint.measureText(text));
				}
			}
		}
		// Fits the widest item plus PADDING on each side and VISIBLE_ITEMS rows; resolveSize lets
		// the parent's spec limit or fix either size.
		int width = (int) textWidth + 2 * PADDING;
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		textPaint.setTextSize(getTextSize());
		// Baseline shift that centres the text between its ascent and descent on a row's middle.
		float textCenter = -(textPaint.ascent() + textPaint.descent()) / 2;
		// Rows from the middle to each edge, plus one so rows sliding in with the offset are
		// drawn: a height of 240 with 48-pixel rows gives 240 / 96 + 1 = 3, rows -3 to 3.
		int half = getHeight() / (2 * itemHeight) + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? VALUE_COLOR : ITEM_COLOR);
			float y = centerY + i * itemHeight + scrollingOffset + textCenter;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// A release that starts no fling leaves the scroller idle, so the wheel is settled here;
		// after a fling, computeScroll settles it instead.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels, changing the current item for each whole item passed.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows count in either direction:
		// rows of 48, item 3 and an offset of 100 give passed 2, new item 1 and a leftover offset
		// of 4.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// Saved because setCurrentItem clears the offset whenever the item changes.
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - passed * itemHeight;
		if (!isCyclic) {
			// the ends of a plain wheel give at most half an item
			if (currentItem == 0) {
				scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
			}
			if (currentItem == count - 1) {
				scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
			}
		}
		invalidate();
	}

	/**
	 * Scrolls to the nearest item so it rests between the lines.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// Past half a row the neighbouring item is nearer: an offset of 30 with rows of 48 becomes
		// -18, and scrolling by 18 carries the offset to 48, which doScroll turns into one item
		// and an offset of 0.
		if (offset > itemHeight / 2) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2) {
			offset += itemHeight;
		}
		if (offset != 0) {
			lastScrollY = 0;
			justifying = true;
			// Moving by -offset ends the offset at zero; computeScroll hands each step of this
			// scroll to doScroll.
			scroller.startScroll(0, 0, 0, -offset, SCROLLING_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		int currY = scroller.getCurrY();
		int delta = currY - lastScrollY;
		lastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		// A finished fling is followed by a settle; a finished settle only clears its flag.
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
			} else {
				justify();
			}
		} else {
			invalidate();
		}
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling or settle, so the finger holds the wheel where it is.
			scroller.forceFinished(true);
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the finger's travel in the opposite sense, so its negation moves the
			// items with the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			// Bounds wide enough that the fling ends by slowing down rather than at a limit; it
			// starts at 0, matching lastScrollY.
			int maxY = 0x7FFFFFFF / 2;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
			invalidate();
			return true;
		}
	};
}
