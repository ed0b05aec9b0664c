/*
 * A small working replacement for the dynamic grid library's adapter, written for this project
 * from its caller (TypeSortActivity). No served package has the API shape the code calls.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds its own copy of the items, which DynamicGridView reorders while a cell is dragged; the
 * subclass supplies getView. Each item keeps its id wherever it moves.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

	private final List<T> items;
	private final Map<T, Long> ids = new HashMap<T, Long>();
	private final int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
		this.items = new ArrayList<T>(items);
		for (T item : items)
			ids.put(item, (long) ids.size());
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ids.get(items.get(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/** Moves the item at from to to, the others shifting up or down by one. */
	public void reorderItems(int from, int to) {
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}
}
