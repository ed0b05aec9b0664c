/*
 * Keeps one scroll offset in pixels, and drawing, touch and selection are all derived from it.
 * Drawing places each row relative to the view's centre minus the offset. Dragging changes the
 * offset within the bounds of the list, and letting go snaps it to a whole multiple of the row
 * height.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker that shows five rows, the middle one selected between two lines. Dragging
 * scrolls the rows, and letting go settles on the nearest one. Indexes start at 0.
 */
public class WheelView extends View {
	private static final int VISIBLE_ROWS = 5;
	private List<String> items = new ArrayList<String>();
	private float itemHeight;
	/** How far the rows are scrolled, in pixels; row i is selected at i * itemHeight. */
	private float offset;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Rows are 40dp tall, so the default height of five rows is 200dp.
		itemHeight = 40 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(density);
	}

	public void setItems(List<String> items) {
		this.items = new ArrayList<String>(items);
		setSelection(0);
	}

	public void setSelection(int index) {
		// Clamps the index to the list; on an empty list min gives -1 and max lifts it to 0, so
		// the offset becomes 0.
		offset = Math.max(0, Math.min(items.size() - 1, index)) * itemHeight;
		invalidate();
	}

	public int getSelectedIndex() {
		// Rounds to the nearest row: with 80px rows, an offset of 170 gives 2.125, which selects
		// row 2.
		return Math.max(0, Math.min(items.size() - 1, Math.round(offset / itemHeight)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ROWS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float textSize = itemHeight * 0.45f;
		int selected = getSelectedIndex();
		for (int i = 0; i < items.size(); i++) {
			float y = center + i * itemHeight - offset;
			// Skips only rows more than one row height outside the view, so partly visible rows
			// are still drawn.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			paint.setTextSize(i == selected ? textSize * 1.2f : textSize);
			paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			// Subtracting the average of ascent and descent centres the text vertically on y.
			canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up raises the offset and brings later rows to the middle; the
			// offset stays between the first row and the last.
			offset = Math.max(0, Math.min((items.size() - 1) * itemHeight, offset + lastY - event.getY()));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearest row, so with 80px rows an offset of 170 settles at 160.
			setSelection(getSelectedIndex());
			break;
		}
		return true;
	}
}
