/*
 * A small working replacement of the outside library's MergeAdapter, written for this project
 * from its callers: one list adapter made of added views and adapters, in the order they are
 * added.
 */
package cn.ipanel.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	/** Passes a change of any added adapter on to the list. */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/** Set by locate: the piece that holds a position, the position inside it, and its first view type. */
	private ListAdapter piece;
	private int local;
	private int typeOffset;

	public void addView(final View view) {
		addAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}
		});
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	private void locate(int position) {
		typeOffset = 0;
		for (ListAdapter p : pieces) {
			if (position < p.getCount()) {
				piece = p;
				local = position;
				return;
			}
			position -= p.getCount();
			typeOffset += p.getViewTypeCount();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter p : pieces) {
			count += p.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		locate(position);
		return piece.getItem(local);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter p : pieces) {
			count += p.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		locate(position);
		int type = piece.getItemViewType(local);
		return type < 0 ? type : typeOffset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		locate(position);
		return piece.isEnabled(local);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		locate(position);
		return piece.getView(local, convertView, parent);
	}
}
