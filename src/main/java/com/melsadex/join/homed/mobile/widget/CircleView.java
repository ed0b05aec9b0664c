package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round button showing one icon-font glyph. The ring is drawn in the current text colour, so a
 * greyed-out button shows a grey ring too.
 */
public class CircleView extends TextView {
	private Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ring.setColor(getCurrentTextColor());
		float r = (Math.min(getWidth(), getHeight()) - ring.getStrokeWidth()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ring);
		super.onDraw(canvas);
	}
}
