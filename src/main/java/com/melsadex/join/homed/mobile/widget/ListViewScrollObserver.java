package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Turns a list's scrolling into pixel steps for a quick-return header. A positive delta means
 * the content moved down (towards its start). scrollPosition is the top of the content relative
 * to the list, 0 at the start and negative below it; it is exact while the first row is shown and
 * summed from the steps otherwise.
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {
	private OnListViewScrollListener listener;
	private int lastFirst = -1;
	private int lastTop;
	private int lastHeight;
	private int scrollPosition;

	public interface OnListViewScrollListener {
		public void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact);
		public void onScrollIdle();
	}

	public ListViewScrollObserver(AbsListView listView) {
		listView.setOnScrollListener(this);
	}

	public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null) {
			listener.onScrollIdle();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		if (first == null) {
			return;
		}
		int top = first.getTop();
		int height = first.getHeight();
		int delta = 0;
		if (lastFirst == firstVisibleItem) {
			delta = top - lastTop;
		} else if (lastFirst >= 0 && firstVisibleItem > lastFirst) {
			// The old first row left at the top; the new first row started where it ended.
			delta = top - (lastTop + lastHeight);
		} else if (lastFirst >= 0) {
			// A row came in at the top; its bottom now stands where the old first row began.
			delta = top + height - lastTop;
		}
		lastFirst = firstVisibleItem;
		lastTop = top;
		lastHeight = height;
		boolean exact = firstVisibleItem == 0;
		scrollPosition = exact ? top : scrollPosition + delta;
		if (delta != 0 && listener != null) {
			listener.onScrollUpDownChanged(delta, scrollPosition, exact);
		}
	}
}
