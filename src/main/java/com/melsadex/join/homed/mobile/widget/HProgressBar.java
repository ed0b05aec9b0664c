package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The music player's horizontal position bar. It is a plain SeekBar, so the player sets its
 * change listener on it directly.
 */
public class HProgressBar extends SeekBar {

	public HProgressBar(Context context) {
		super(context);
	}

	public HProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
