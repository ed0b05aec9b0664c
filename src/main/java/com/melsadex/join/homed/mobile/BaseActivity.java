package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that every screen hosts support
 * fragments and dialogs. Each screen draws its own title bar; the bars take the colour of the
 * theme chosen when the screen is created (Config.currentTheme) through ?attr/themeColor.
 */
public class BaseActivity extends FragmentActivity {

	/** Parallel to the homed_theme colours and to Config.currentTheme. */
	private static final int[] THEME_COLORS = { R.style.ThemeColor0, R.style.ThemeColor1, R.style.ThemeColor2,
			R.style.ThemeColor3, R.style.ThemeColor4, R.style.ThemeColor5, R.style.ThemeColor6, R.style.ThemeColor7,
			R.style.ThemeColor8, R.style.ThemeColor9, R.style.ThemeColor10, R.style.ThemeColor11, R.style.ThemeColor12,
			R.style.ThemeColor13 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getTheme().applyStyle(THEME_COLORS[Config.currentTheme], true);
		super.onCreate(savedInstanceState);
	}
}
