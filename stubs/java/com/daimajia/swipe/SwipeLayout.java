/*
 * A small working replacement for the swipe library's SwipeLayout, written for this project from
 * its callers (the swipe rows of the favourite, message and period lists). The served versions
 * lack the members the code calls.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A row whose last child is the surface and whose first child is the bottom view with the buttons.
 * Dragging the surface left reveals the bottom view, which is kept at the right edge. A tap that no
 * child takes is an item click of the enclosing AdapterView.
 */
public class SwipeLayout extends FrameLayout {

	/** Told when the row becomes open or closed. */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final int touchSlop;
	private boolean swipeEnabled = true;
	private boolean open;
	private boolean dragging;
	private float downX, downY, startOffset;
	private SwipeListener listener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	public void open(boolean smooth) {
		moveTo(-getChildAt(0).getWidth(), smooth);
		setOpen(true);
	}

	public void close(boolean smooth) {
		moveTo(0, smooth);
		setOpen(false);
	}

	private View surface() {
		return getChildAt(getChildCount() - 1);
	}

	private void setOpen(boolean value) {
		if (open != value) {
			open = value;
			if (listener != null) {
				if (value)
					listener.onOpen(this);
				else
					listener.onClose(this);
			}
		}
	}

	/** The bottom view is hidden while closed, so that its buttons take no tap through the surface. */
	private void moveTo(final float x, boolean smooth) {
		final View bottom = getChildAt(0);
		surface().animate().cancel();
		bottom.setVisibility(VISIBLE);
		if (smooth) {
			surface().animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (x == 0)
						bottom.setVisibility(INVISIBLE);
				}
			});
		} else {
			surface().setTranslationX(x);
			if (x == 0)
				bottom.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View back = getChildAt(0);
		int end = getWidth() - getPaddingRight();
		back.layout(end - back.getMeasuredWidth(), back.getTop(), end, back.getBottom());
		if (changed && !dragging) {
			surface().setTranslationX(open ? -back.getWidth() : 0);
			back.setVisibility(open ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkDragStart(ev);
		}
		return dragging;
	}

	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			startOffset = surface().getTranslationX();
			surface().animate().cancel();
			getChildAt(0).setVisibility(VISIBLE);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (dragging) {
				float x = startOffset + ev.getX() - downX;
				surface().setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, x)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Released past half of the bottom view it opens, else it closes.
				if (surface().getTranslationX() < -getChildAt(0).getWidth() / 2f)
					open(true);
				else
					close(true);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				clickItem();
			}
			break;
		}
		return true;
	}

	/** Hands a tap on to the list that holds this row, as its item click. */
	private void clickItem() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION)
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			performClick();
		}
	}
}
