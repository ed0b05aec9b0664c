/*
 * A small working replacement of the outside library's EndlessAdapter, written for this project
 * from its callers: wraps a list adapter and, while more may come, ends it with a pending row;
 * showing that row loads the next page off the main thread.
 */
package cn.ipanel.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View pendingView;
	private boolean keepOnAppending = true;
	private boolean loading;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Runs off the main thread; returns false when no more data is to come. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Runs on the main thread after cacheInBackground returned true. */
	protected abstract void appendCachedData();

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	public void restartAppending() {
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		}
		if (!loading) {
			loading = true;
			new Thread() {
				@Override
				public void run() {
					boolean more;
					try {
						more = cacheInBackground();
					} catch (Exception e) {
						Log.e("EndlessAdapter", "loading the next page failed", e);
						more = false;
					}
					final boolean append = more;
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading = false;
							if (append) {
								appendCachedData();
							} else {
								keepOnAppending = false;
							}
							notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
		return pendingView;
	}
}
