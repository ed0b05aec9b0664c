/*
 * A small working replacement of the outside library's WeightGridLayout, written for this
 * project from its callers: lays an adapter's views out in a grid of square unit cells, as many
 * columns as the adapter says, each view spanning the cells the adapter gives it.
 */
package cn.ipanel.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeightGridLayout extends ViewGroup {

	/** Says the grid's shape; the sizes are in cells and the spaces in pixels. */
	public static abstract class WeightGridAdapter extends BaseAdapter {

		public abstract int getChildXSize(int position);

		public abstract int getChildYSize(int position);

		public abstract int getXSize();

		public abstract int getYSize();

		public abstract int getXSpace();

		public abstract int getYSpace();
	}

	private WeightGridAdapter adapter;
	/** Column and row of each child's top-left cell, set by onMeasure. */
	private int[] columns = new int[0];
	private int[] rows = new int[0];
	private int unit;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public WeightGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WeightGridAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		populate();
	}

	private void populate() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (adapter == null) {
			setMeasuredDimension(width, 0);
			return;
		}
		int xSize = adapter.getXSize();
		int xSpace = adapter.getXSpace();
		int ySpace = adapter.getYSpace();
		unit = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (xSize - 1) * xSpace) / xSize);
		// Each child takes the first free place, row by row, where all its cells fit.
		List<boolean[]> used = new ArrayList<boolean[]>();
		columns = new int[getChildCount()];
		rows = new int[getChildCount()];
		for (int i = 0; i < getChildCount(); i++) {
			int w = Math.min(adapter.getChildXSize(i), xSize);
			int h = adapter.getChildYSize(i);
			int row = 0;
			int column = 0;
			while (!fits(used, row, column, w, h, xSize)) {
				if (++column > xSize - w) {
					column = 0;
					row++;
				}
			}
			for (int r = row; r < row + h; r++) {
				for (int c = column; c < column + w; c++) {
					used.get(r)[c] = true;
				}
			}
			columns[i] = column;
			rows[i] = row;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w * unit + (w - 1) * xSpace, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h * unit + (h - 1) * ySpace, MeasureSpec.EXACTLY));
		}
		int ySize = Math.max(adapter.getYSize(), used.size());
		int height = ySize > 0 ? ySize * unit + (ySize - 1) * ySpace : 0;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	/** Whether a w by h child fits with its top-left at row, column; adds the rows it needs. */
	private static boolean fits(List<boolean[]> used, int row, int column, int w, int h, int xSize) {
		while (used.size() < row + h) {
			used.add(new boolean[xSize]);
		}
		for (int r = row; r < row + h; r++) {
			for (int c = column; c < column + w; c++) {
				if (used.get(r)[c]) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount() && i < columns.length; i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + columns[i] * (unit + adapter.getXSpace());
			int top = getPaddingTop() + rows[i] * (unit + adapter.getYSpace());
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
