/*
 * Builds the find tab as a list of shortcut rows: pull screen, portable viewing, scan, a blank
 * spacer, ranking and topics. On each resume, initData rebuilds the rows and fills the
 * portable-viewing description from the first download task. A fresh MyAdapter is then set so the
 * list shows that text. MyAdapter inflates a spacer or a normal row from each item's type and
 * wires clicks by row position. The first two actions require login.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

import java.util.Iterator;

public class HomeFindFragment extends BaseFragment {

	ListView mListView;
	SharedPreferences preferences;
	/**
	 * Rebuilt by initData on every resume; the click switch in getView relies on the position of
	 * each entry.
	 */
	private ItemInfo[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		preferences = getActivity().getSharedPreferences("homed", Context.MODE_PRIVATE);
		View root = inflater.inflate(R.layout.fragment_home_find, container, false);
		mListView = (ListView) root.findViewById(R.id.listview);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// initData must run before the adapter is set, because getCount reads items.
		initData();
		mListView.setAdapter(new MyAdapter());
		super.onResume();
	}

	private void initData() {
		// Default description, kept when no download task qualifies.
		String text = "暂无已下载影片";
		Iterator<DownloadTaskManager.DownloadTask> iterator = DownloadTaskManager.getInstance().getAllTasks().iterator();
		// only the first task is looked at
		if (iterator.hasNext()) {
			DownloadTaskManager.DownloadTask task = iterator.next();
			// Only a task with status 2 changes the text. Type 2 is decoded as a VideoDetail and
			// shows its name. Type 4 is decoded as an EventDetail and shows its name and index
			// joined by a space. Any other type keeps the default.
			if (task.status == 2) {
				if (task.type == 2) {
					Gson gson = new Gson();
					VideoDetail mVideo = gson.fromJson(task.contentJson, VideoDetail.class);
					text = mVideo.getVideo_name();
				} else if (task.type == 4) {
					Gson gson = new Gson();
					EventDetail mEvent = gson.fromJson(task.contentJson, EventDetail.class);
					text = mEvent.getEvent_name()+" "+mEvent.getShowEvent_idx();
				}
			}
		}

		// Index 3 is the spacer, and its colour is null. getView never parses that colour, because
		// spacer rows skip the normal branch. The descriptions of the last two rows are fixed
		// text.
		items = new ItemInfo[] {
		new ItemInfo("亲", "拉屏", "", MyAdapter.ITEM_NORMAL, "#66d020", MainActivity.class),
		new ItemInfo("丼", "随身看", text, MyAdapter.ITEM_NORMAL, "#58b11e", MainActivity.class),
		new ItemInfo("丽", "扫一扫", "", MyAdapter.ITEM_NORMAL, "#6467f0", MainActivity.class),
		new ItemInfo("", "", "", MyAdapter.ITEM_SPACE, null, null),
		new ItemInfo("丿", "排行榜", "敢爱31", MyAdapter.ITEM_NORMAL, "#f86161", MainActivity.class), 
		new ItemInfo("举", "专题", "平凡的世界", MyAdapter.ITEM_NORMAL, "#2da2ff", MainActivity.class) 
		};
	}

	/**
	 * Immutable holder for one row: the icon glyph, title, description, row type, icon colour as a
	 * hex string, and an activity class.
	 */
	private static class ItemInfo {
		private final String icon;
		private final String title;
		private final String desc;
		private final int type;
		private final String color;
		private final Class<? extends Activity> demoClass;

		public ItemInfo(String icon, String title, String desc, int type, String color, Class<? extends Activity> demoClass) {
			this.icon = icon;
			this.title = title;
			this.desc = desc;
			this.type = type;
			this.color = color;
			this.demoClass = demoClass;
		}

	}

	private class MyAdapter extends BaseAdapter {
		public static final int ITEM_NORMAL = 3;
		public static final int ITEM_SPACE = 1;

		public int getType(int position) {
			return items[position].type;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			Context context = parent.getContext();
			// Any type other than ITEM_SPACE falls into the normal layout.
			switch (getType(position)) {
			case ITEM_SPACE:
				view = LayoutInflater.from(context).inflate(R.layout.list_item_find1, parent, false);
				break;
			case ITEM_NORMAL:
			default:
				view = LayoutInflater.from(context).inflate(R.layout.list_item_find3, parent, false);
				TextView icon = (TextView) view.findViewById(R.id.icon);
				icon.setText(items[position].icon);
				// parseColor throws on a null or malformed colour, so every normal row needs a
				// value such as #66d020.
				icon.setTextColor(Color.parseColor(items[position].color));
				Icon.applyTypeface(icon);

				TextView more = (TextView) view.findViewById(R.id.more);
				Icon.applyTypeface(more);
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(items[position].title);
				TextView desc = (TextView) view.findViewById(R.id.desc);
				desc.setText(items[position].desc);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = null;
						// Actions follow the row position, not the item. Row 0 sends a pull
						// message, 1 opens the download page, 2 starts the scanner, 4 opens the
						// ranking list, and 5 (topics) does nothing. Reordering items means
						// changing this switch too.
						switch (position) {
						case 0:
							// Without login, rows 0 and 1 show the login dialog instead of acting.
							if(Config.islogin == 0){
								showLoginDialog();
							}else{
								SendMessage.getInstance(getActivity()).sendPullMessage(10101L);
							}
							break;
						
						case 1:
							if(Config.islogin == 0){
								showLoginDialog();
							}else{
								intent = new Intent(getActivity(), MyHomeActivity.class);
								intent.putExtra("type", MyHomeActivity.TYPE_DOWNLOAD);
								startActivity(intent);
							}
							break;
						
						case 2:
							intent = new Intent(getActivity(),QRZbarActivity.class);
							startActivity(intent);
							break;
						
						case 4:
							intent = new Intent(getActivity(),RankListActivity.class);
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
				break;
			}
			return view;
		}
	}

}
