package com.melsadex.join.homed.mobile.widget;

/**
 * Implemented by a PagerAdapter whose tabs carry an icon. TabPageIndicator does not read the
 * value as a drawable, since the adapters here return plain flags.
 */
public interface IconPagerAdapter {
	public int getIconResId(int index);
}
