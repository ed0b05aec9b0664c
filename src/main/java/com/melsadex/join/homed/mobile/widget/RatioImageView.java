package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose height follows its width. A ratio of 0.56 gives a 16:9 tile, and 0 keeps the
 * usual measuring.
 */
public class RatioImageView extends ImageView {
	private float ratio;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets height divided by width.
	 */
	public void setRatio(float ratio) {
		if (this.ratio != ratio) {
			this.ratio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, Math.round(width * ratio));
		}
	}
}
