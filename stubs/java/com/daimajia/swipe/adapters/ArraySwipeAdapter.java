/*
 * A small working replacement for the swipe library's ArraySwipeAdapter, written for this project
 * from its callers (HomeTVFragment, MessageListFragment, FavoriteListFragment, PeriodListActivity).
 * The served versions lack closeItem(int, boolean), a reachable mItemManger and a typed getItem.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ArrayAdapter whose rows hold a SwipeLayout. At most one row is open; the open position is
 * kept here, so that a recycled row shows the state of the position it is bound to.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

	protected final ItemManager mItemManger = new ItemManager();

	public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	/** The id of the SwipeLayout within the row view of this position. */
	public abstract int getSwipeLayoutResourceId(int position);

	/** One entry: the open position, or -1 when no row is open. */
	public List<Integer> getOpenItems() {
		return Collections.singletonList(mItemManger.openPosition);
	}

	public void closeItem(int position, boolean smooth) {
		for (Map.Entry<SwipeLayout, Integer> entry : mItemManger.positions.entrySet()) {
			if (entry.getValue() == position)
				entry.getKey().close(smooth);
		}
		if (mItemManger.openPosition == position)
			mItemManger.openPosition = -1;
	}

	/** Binds row views to positions, and closes the other rows when one opens. */
	public class ItemManager implements SwipeLayout.SwipeListener {
		private int openPosition = -1;
		private final Map<SwipeLayout, Integer> positions = new HashMap<SwipeLayout, Integer>();

		/** For a row view just inflated. */
		public void initialize(View convertView, int position) {
			layoutIn(convertView, position).setSwipeListener(this);
			updateConvertView(convertView, position);
		}

		/** For a row view bound again, possibly to another position. */
		public void updateConvertView(View convertView, int position) {
			SwipeLayout layout = layoutIn(convertView, position);
			positions.put(layout, position);
			if (position == openPosition)
				layout.open(false);
			else
				layout.close(false);
		}

		private SwipeLayout layoutIn(View convertView, int position) {
			return (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			openPosition = positions.get(layout);
			for (SwipeLayout other : positions.keySet()) {
				if (other != layout)
					other.close(true);
			}
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (positions.get(layout) == openPosition)
				openPosition = -1;
		}
	}
}
