package com.melsadex.join.homed.mobile.widget;

/**
 * Implemented by a PagerAdapter whose tabs carry an icon. TabPageIndicator does not read it:
 * the adapters here return plain flags, not drawables.
 */
public interface IconPagerAdapter {
	public int getIconResId(int index);
}
