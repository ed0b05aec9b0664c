package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is used as a page of a ViewPager. A ListView takes over only vertical drags, so
 * horizontal swipes are left to the pager around it.
 */
public class HFreeListView extends ListView {

	public HFreeListView(Context context) {
		super(context);
	}

	public HFreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
