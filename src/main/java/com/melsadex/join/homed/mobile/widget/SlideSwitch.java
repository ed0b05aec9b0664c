package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob. A tap
 * flips it; a drag moves the knob and the side it is let go on decides. A change made by the user
 * always calls the listener. setState calls it only while callbacks on status change are wanted,
 * and setSlideEnable(false) locks the switch against the user.
 */
public class SlideSwitch extends View {
	private boolean isOpen;
	private boolean needCallback = true;
	private boolean slideEnable = true;
	private SlideListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	/** The knob's left edge while dragging, or -1 when it rests at its state's end. */
	private float knobLeft = -1;
	private float downX;
	private float downKnob;

	public interface SlideListener {
		public void open();
		public void close();
	}

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setNeedCallbackWhenChangeStatus(boolean need) {
		needCallback = need;
	}

	public void setSlideEnable(boolean enable) {
		slideEnable = enable;
	}

	public void setState(boolean open) {
		isOpen = open;
		knobLeft = -1;
		invalidate();
		if (needCallback) {
			notifyListener();
		}
	}

	private void notifyListener() {
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	private float knobTravel() {
		return getWidth() - getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float left = knobLeft >= 0 ? knobLeft : (isOpen ? knobTravel() : 0);
		rect.set(0, 0, getWidth(), h);
		paint.setColor(left > knobTravel() / 2 ? 0xFF4CAF50 : Color.LTGRAY);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(left + h / 2, h / 2, h / 2 - 2 * getResources().getDisplayMetrics().density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slideEnable || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downKnob = isOpen ? knobTravel() : 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			knobLeft = Math.max(0, Math.min(knobTravel(), downKnob + event.getX() - downX));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			boolean open;
			if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				open = !isOpen;
			} else {
				open = knobLeft > knobTravel() / 2;
			}
			knobLeft = -1;
			invalidate();
			if (open != isOpen) {
				isOpen = open;
				notifyListener();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			knobLeft = -1;
			invalidate();
			break;
		}
		return true;
	}
}
