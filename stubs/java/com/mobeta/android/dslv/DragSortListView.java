/*
 * A small working replacement for the drag-sort list library's view, written for this project
 * from its caller (SortListViewActivity and its row layout list_item_program_edit).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their view with the id drag_handle: the row follows the
 * finger, the drag listener hears each row it crosses, and the drop listener hears where it ends.
 * The adapter's order is left to the listeners.
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private boolean dragEnabled = true;
	private DragListener dragListener;
	private DropListener dropListener;
	private View dragged;
	private int from, current;
	private float downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && startDrag(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	/** Starts a drag when the touch is on a row's drag handle. */
	private boolean startDrag(MotionEvent ev) {
		int position = rowAt(ev.getY());
		if (position == INVALID_POSITION)
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		int handleId = getResources().getIdentifier("drag_handle", "id", getContext().getPackageName());
		View handle = handleId == 0 ? null : row.findViewById(handleId);
		if (handle == null)
			return false;
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		if (!rect.contains((int) ev.getX(), (int) ev.getY()))
			return false;
		dragged = row;
		from = current = position;
		downY = ev.getY();
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	/** The position of the row laid out under y, the dragged row's offset aside. */
	private int rowAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom())
				return getFirstVisiblePosition() + i;
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragged == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragged.setTranslationY(ev.getY() - downY);
			int position = rowAt(ev.getY());
			if (position != INVALID_POSITION && position != current) {
				if (dragListener != null)
					dragListener.drag(current, position);
				current = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged.setTranslationY(0);
			dragged = null;
			if (dropListener != null)
				dropListener.drop(from, current);
			break;
		}
		return true;
	}
}
