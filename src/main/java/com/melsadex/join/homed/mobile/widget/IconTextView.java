package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of the bottom bar: an icon above its name. Selecting the view selects both children, and
 * a selected name is drawn in white over the theme colour.
 */
public class IconTextView extends LinearLayout {
	private ImageView icon;
	private TextView text;

	public IconTextView(Context context) {
		this(context, null);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		icon = new ImageView(context);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { Color.WHITE, Color.DKGRAY }));
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void setText(CharSequence s) {
		text.setText(s);
	}

	/**
	 * The size is in sp, as for TextView.setTextSize.
	 */
	public void setTextSize(int size) {
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public TextView getTextView() {
		return text;
	}
}
