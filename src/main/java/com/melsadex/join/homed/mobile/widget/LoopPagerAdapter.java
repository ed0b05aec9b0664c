package com.melsadex.join.homed.mobile.widget;

import android.support.v4.view.PagerAdapter;

/**
 * A pager adapter whose count is far larger than its data, so the pager scrolls as an endless
 * loop. getRealCount gives the number of distinct pages, which CirclePageIndicator draws.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
	public abstract int getRealCount();
}
