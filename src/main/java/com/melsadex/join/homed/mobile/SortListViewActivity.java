/*
 * Shows a favorites list, passed in the starting intent under "response", as a drag-sort list
 * where tapping a row's icon slides the row sideways to reveal a delete button. An open row is
 * recorded in floatingView with the static isDeleting flag, which turns dragging off, and
 * cancelDelete scrolls it back and turns dragging on again. Deleting removes the item from the
 * adapter at once, then asks the server to cancel the favorite and shows a toast if the reply is
 * missing, unparsable or nonzero. Dropping a row in a new place only shows a notice that sorting
 * is not supported.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.ArrayAdapter;

import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.mobile.application.MobileApplication;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SortListViewActivity extends BaseActivity {

	DragSortListView mListView;
	FavoriteListObject response;
	/**
	 * Static, so it is shared by every instance of this screen; onResume resets it.
	 */
	public static boolean isDeleting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		response = (FavoriteListObject) getIntent().getSerializableExtra(
				"response");
		setContentView(R.layout.activity_sort_list_view);
		initUI();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes an open row before normal handling.
		cancelDelete();
		return super.onTouchEvent(event);
	}

	private void cancelDelete() {
		if (isDeleting) {
			floatingView.scrollTo(0, 0);
			floatingView = null;
			isDeleting = false;
			mListView.setDragEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		// A row left open by this screen is closed again, and dragging comes back.
		if (floatingView != null)
			cancelDelete();
		isDeleting = false;
		super.onResume();
	}

	/**
	 * Offset an open row is scrolled to; scrollX is set in initUI and scrollY stays 0.
	 */
	public int scrollX = 0;
	public int scrollY = 0;

	private void initUI() {
		float densityX = getResources().getDisplayMetrics().density;
		// 74 dp in pixels, for example 148 px at density 2.0.
		scrollX = (int) (74f * densityX);
		mListView = (DragSortListView) findViewById(R.id.draglistview);

		mListView.setDragListener(onDrag);
		mListView.setDropListener(onDrop);
		mListView.setAdapter(new MyAdapter(this, response.getFavoriteList()));

		((TextView) findViewById(R.id.title_center)).setText("今日电视");
		((TextView) findViewById(R.id.title_right)).setText("完成");
		((TextView) findViewById(R.id.title_right))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SortListViewActivity.this.onBackPressed();
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<FavoriteListObject.FavoriteListItem> {
		public MyAdapter(Context context,
				List<FavoriteListObject.FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyView myView;
			// Row views are cached in a MyView tag and reused; listeners are set again on each
			// call so they refer to this position's item.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_program_edit, parent, false);
				myView = new MyView();
				myView.icon = (TextView) convertView.findViewById(R.id.icon);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.delete = (TextView) convertView
						.findViewById(R.id.listview_sure_delete);
				myView.sort = (TextView) convertView
						.findViewById(R.id.drag_handle);
				Icon.applyTypeface(myView.sort);
				Icon.applyTypeface(myView.icon);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			final FavoriteListObject.FavoriteListItem data = getItem(position);

			myView.name.setText(data.getName());
			myView.score.setText("姐姐");
			final View floatView = convertView;
			myView.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					System.out.println("onclick icon");
					// While any row is open, a tap on an icon only closes that row and does not
					// open this one.
					if (isDeleting) {
						cancelDelete();
					} else {
						floatView.scrollTo(scrollX, scrollY);
						floatingView = floatView;
						isDeleting = true;
						mListView.setDragEnabled(false);
					}
				}
			});
			myView.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The row leaves the list before the server call; a failure there shows only a
					// toast.
					MyAdapter.this.remove(data);
					cancelDelete();
					cancel(data.getId());
				}
			});

			// Taps on the name or score close an open row.
			myView.score.setOnClickListener(listener);
			myView.name.setOnClickListener(listener);
			return convertView;
		}

		class MyView {
			TextView icon, name, score, delete, sort;
		}
	}

	View floatingView = null;

	DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {
		@Override
		public void drag(int from, int to) {
		}
	};

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop in place is ignored; any real move shows the notice, and the adapter order is
			// not changed here.
			if (from != to) {
				MessageDialog md = MessageDialog.getInstance(105, "暂不支持排序");
				md.show(getSupportFragmentManager(), "tipDialog");
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			cancelDelete();
		}
	};

	private void cancel(String id) {
		// Sends the access token and item id to favorite/cancel on the slave server; ret 0 counts
		// as success and shows nothing.
		String url = Config.SERVER_SLAVE + "favorite/cancel";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int ret = jsonObject.getInt("ret");
								if (ret != 0)
									Toast.makeText(MobileApplication.sApp,
											"删除失败", Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								Toast.makeText(MobileApplication.sApp, "删除失败",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else
							Toast.makeText(MobileApplication.sApp, "删除失败",
									Toast.LENGTH_SHORT).show();
					}

				});
	}
}
