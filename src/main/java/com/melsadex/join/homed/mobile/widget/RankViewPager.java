package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.util.SparseArray;

/**
 * The rank pager. Its adapter registers each page with setObjectForPosition; while pages slide,
 * the ones beside the centre shrink a little, so the current page stands out among the
 * partly visible neighbours.
 */
public class RankViewPager extends ViewPager {
	private SparseArray<View> pages = new SparseArray<View>();

	public RankViewPager(Context context) {
		super(context);
	}

	public RankViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(View page, int position) {
		pages.put(position, page);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		scale(pages.get(position), 1 - offset);
		scale(pages.get(position + 1), offset);
	}

	private void scale(View page, float weight) {
		if (page != null) {
			float s = 0.9f + 0.1f * weight;
			page.setScaleX(s);
			page.setScaleY(s);
		}
	}
}
