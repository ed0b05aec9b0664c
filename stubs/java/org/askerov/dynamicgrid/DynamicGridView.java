/*
 * A small working replacement for the dynamic grid library's view, written for this project from
 * its caller (TypeSortActivity). No served package has the API shape the code calls.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with an edit mode: the held cell follows the finger, moving its item in the
 * BaseDynamicGridAdapter to each cell it crosses, and letting go ends the drag.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private boolean editMode;
	private boolean wobbleInEditMode = true;
	private int heldPosition = INVALID_POSITION;
	private OnDropListener dropListener;
	private OnDragListener dragListener;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only recorded: cells in edit mode are drawn as they are. */
	public void setWobbleInEditMode(boolean wobbleInEditMode) {
		this.wobbleInEditMode = wobbleInEditMode;
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	public void setOnDragListener(OnDragListener listener) {
		dragListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseDynamicGridAdapter)
			setNumColumns(((BaseDynamicGridAdapter<?>) adapter).getColumnCount());
	}

	/** Enters edit mode, holding the cell at position (if valid) for the touch in progress. */
	public void startEditMode(int position) {
		editMode = true;
		if (position != INVALID_POSITION)
			hold(position);
	}

	public void stopEditMode() {
		editMode = false;
		heldPosition = INVALID_POSITION;
	}

	private void hold(int position) {
		heldPosition = position;
		if (dragListener != null)
			dragListener.onDragStarted(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (editMode && ev.getActionMasked() == MotionEvent.ACTION_DOWN && position != INVALID_POSITION)
			hold(position);
		if (heldPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (position != INVALID_POSITION && position != heldPosition) {
				((BaseDynamicGridAdapter<?>) getAdapter()).reorderItems(heldPosition, position);
				if (dragListener != null)
					dragListener.onDragPositionsChanged(heldPosition, position);
				heldPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			heldPosition = INVALID_POSITION;
			// The grid's own touch state ends too, with no item click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (dropListener != null)
				dropListener.onActionDrop();
			break;
		}
		return true;
	}
}
