/*
 * A small working replacement of the outside library's BucketListAdapter, written for this
 * project from its callers: shows a flat list as rows of bucketSize cells of equal width, each
 * cell made by the subclass.
 */
package cn.ipanel.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BucketListAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private List<T> items = new ArrayList<T>();
	private int bucketSize;

	public BucketListAdapter(Activity activity) {
		this(activity, 1);
	}

	public BucketListAdapter(Activity activity, int bucketSize) {
		this.activity = activity;
		this.bucketSize = bucketSize;
	}

	public void setBucketSize(int bucketSize) {
		this.bucketSize = bucketSize;
		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** Makes the cell of one element; position is the element's index in the whole list. */
	protected abstract View getBucketElement(View convertView, int position, T element, ViewGroup parent);

	@Override
	public int getCount() {
		return (items.size() + bucketSize - 1) / bucketSize;
	}

	/** The elements of one row. */
	@Override
	public Object getItem(int position) {
		return items.subList(position * bucketSize, Math.min(items.size(), (position + 1) * bucketSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		// A short last row keeps cells of the same width, left-aligned.
		row.setWeightSum(bucketSize);
		int first = position * bucketSize;
		int cells = Math.min(bucketSize, items.size() - first);
		for (int i = 0; i < cells; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell = getBucketElement(old, first + i, items.get(first + i), row);
			LinearLayout.LayoutParams params = cell.getLayoutParams() instanceof LinearLayout.LayoutParams
					? (LinearLayout.LayoutParams) cell.getLayoutParams()
					: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = 0;
			params.weight = 1;
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(cell, i, params);
			} else {
				cell.setLayoutParams(params);
			}
		}
		while (row.getChildCount() > cells) {
			row.removeViewAt(cells);
		}
		return row;
	}
}
