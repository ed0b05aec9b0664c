package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are given already grouped, one list of elements per row. Each row is
 * a horizontal strip in which the subclass's cells share the width equally.
 */
public abstract class BucketMapAdapter<T> extends BaseAdapter {
	private Activity mContext;
	private List<List<T>> rows = new ArrayList<List<T>>();

	public BucketMapAdapter(Activity ctx) {
		mContext = ctx;
	}

	public void setItems(List<List<T>> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}

	/**
	 * The number of cells in the given row.
	 */
	protected abstract int getRowSize(List<T> line);

	/**
	 * Builds or rebinds one cell. convertView is a cell from a recycled row of the same size, or
	 * null.
	 */
	protected abstract View getBucketElement(View convertView, int bucketSize, T element, ViewGroup parent);

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public List<T> getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<T> line = getItem(position);
		int size = getRowSize(line);
		LinearLayout row;
		// A recycled row is reused only when it holds as many cells as this one.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == size) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		for (int i = 0; i < size; i++) {
			View old = row.getChildAt(i);
			View cell = getBucketElement(old, size, line.get(i), row);
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				LinearLayout.LayoutParams lp = cell.getLayoutParams() instanceof LinearLayout.LayoutParams
						? (LinearLayout.LayoutParams) cell.getLayoutParams()
						: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.width = 0;
				lp.weight = 1;
				row.addView(cell, i, lp);
			}
		}
		return row;
	}
}
