/*
 * Picks a size on each measure by shrinking from the size read at construction, so text that gets
 * shorter can grow back up to that size.
 */
package com.melsadex.join.homed.mobile.widget.autoscale;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks, down to half its given size, until it fits its width.
 */
public class AutofitTextView extends TextView {
	private float maxSize;
	private Paint measure = new Paint();

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		setMaxLines(1);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Forces a new measure, where a size is chosen for the new text.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Fits only when a real width is imposed; in unspecified mode there is no width to fit.
		if (maxSize > 0 && width > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			String text = getText().toString();
			float size = maxSize;
			measure.set(getPaint());
			measure.setTextSize(size);
			// Steps down 1px at a time and stops at half: from 40px the floor is 20px, which is
			// kept even if the text is still too wide.
			while (size > maxSize / 2 && measure.measureText(text) > width) {
				size -= 1;
				measure.setTextSize(size);
			}
			if (size != getTextSize()) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
