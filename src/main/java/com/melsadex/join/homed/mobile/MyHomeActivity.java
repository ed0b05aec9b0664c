/*
 * Picks its content once in onCreate from the type extra: fragment types replace the built-in
 * list, and the rest run initList and fill the grid. Every list type ends in show, which copies
 * rows into the items list that ItemAdapter draws and onItemClick reads. History and reservations
 * are fetched on each onResume, downloads are read from the local task manager every second until
 * onPause, and stills come only from the intent. Tapping a history row opens the matching player
 * screen, while tapping a cached download plays its file in the embedded VideoSurface, which the
 * back key closes first.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.HistoryListObject.HistoryListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.DownloadTaskManager.DownloadTask;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * "My home", hosting by the "type" extra: the watch history (101), the favourites (102), the
 * downloads with their state (103), the reservations (104), the family members (105), the messages
 * (106), the stills of a programme from the "datas" extra (107) and the settings (110). The hosted
 * fragments draw their own title bar and leave through onBackPressed; the other lists are drawn
 * here.
 */
public class MyHomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int TYPE_HISTORY = 101;
	public static final int TYPE_FAVORITE = 102;
	public static final int TYPE_DOWNLOAD = 103;
	public static final int TYPE_ORDER = 104;
	public static final int TYPE_MEMBER = 105;
	public static final int TYPE_MESSAGE = 106;
	public static final int TYPE_POSTER = 107;
	public static final int TYPE_SET = 110;
	/**
	 * Indexed by DownloadTask.status, so a status must lie in 0 to 3; status 2, "已缓存", is the only
	 * one onItemClick plays.
	 */
	static final String[] DOWNLOAD_STATES = { "等待缓存", "正在缓存", "已缓存", "缓存失败" };

	/**
	 * Read once in onCreate; a missing extra means history, and an unknown value gets the list
	 * with the history title but never loads rows.
	 */
	private int type;
	private TextView nodata;
	/**
	 * Stays null when a fragment is hosted, because only initList assigns it; onBackPressed tests
	 * for that.
	 */
	private VideoSurface player;
	/** The rows shown: HistoryListItem, DownloadTask, OrderInfo or a still's URL. */
	private List<Object> items = new ArrayList<Object>();
	private ItemAdapter adapter = new ItemAdapter();
	/**
	 * Created along with the activity on the main thread, so the polling runnable runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler();
	/** The downloads move on while they are shown, so their list is read again every second. */
	private Runnable refreshDownloads = new Runnable() {
		@Override
		public void run() {
			// Each tick rebuilds the rows from the current tasks and posts itself again; onResume
			// starts the loop and onPause removes it.
			List<DownloadTask> tasks = DownloadTaskManager.getInstance().getAllTasks();
			show(tasks, "暂无缓存的节目");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", TYPE_HISTORY);
		setContentView(R.layout.activity_myhome);
		Fragment fragment = null;
		// Only favourites, members, messages and settings use a fragment; history, downloads,
		// reservations, stills and any unknown type fall through to the list.
		switch (type) {
		case TYPE_FAVORITE:
			fragment = new FavoriteListFragment();
			break;
		case TYPE_MEMBER:
			fragment = new MemberFragment();
			break;
		case TYPE_MESSAGE:
			fragment = new MessageListFragment();
			break;
		case TYPE_SET:
			fragment = SetFragment.createFragment(this);
			break;
		}
		if (fragment != null) {
			// the fragment has views of the same ids as the list's
			View content = findViewById(R.id.myhome_content);
			((ViewGroup) content.getParent()).removeView(content);
			getSupportFragmentManager().beginTransaction().replace(R.id.myhome_holder, fragment).commit();
		} else {
			// nodata and player exist only after this, so show and the player code must only run
			// in list modes.
			initList();
		}
	}

	private void initList() {
		TextView back = (TextView) findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.toolbar_center);
		// 103 gives 随身看, 104 我的预约, 107 剧照, and 101 or any other value 历史记录.
		title.setText(type == TYPE_DOWNLOAD ? "随身看" : type == TYPE_ORDER ? "我的预约" : type == TYPE_POSTER ? "剧照" : "历史记录");
		nodata = (TextView) findViewById(R.id.view_nodata);
		GridView grid = (GridView) findViewById(R.id.myhome_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		player = (VideoSurface) findViewById(R.id.videoview_video);
		// The player stays hidden until a cached download is tapped; it starts as soon as the file
		// is prepared, and hides itself again on completion or error.
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				player.start();
			}
		});
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				stopPlayer();
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Toast.makeText(MyHomeActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
				stopPlayer();
				return true;
			}
		});
		if (type == TYPE_POSTER) {
			grid.setNumColumns(3);
			Bundle datas = getIntent().getBundleExtra("datas");
			// Stills are never fetched: they come only from the "urls" list in the "datas" bundle,
			// and a missing bundle or list shows 暂无剧照.
			show(datas == null ? null : datas.getStringArrayList("urls"), "暂无剧照");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (type == TYPE_DOWNLOAD) {
			// Runs the first tick at once instead of waiting a second.
			refreshDownloads.run();
		} else if (type == TYPE_HISTORY || type == TYPE_ORDER) {
			// Reloaded on every return, so a reservation or viewing made on another screen shows
			// up here.
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this, the one-second loop would keep reposting while the screen is hidden.
		handler.removeCallbacks(refreshDownloads);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a playing download, and only then leaves the screen.
		if (player != null && player.getVisibility() == View.VISIBLE) {
			stopPlayer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Replaces the rows wholesale, so a null list, as after a failed request, empties the grid.
	 */
	void show(List<?> list, String empty) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// The text only shows when there are no rows; when logged out (islogin 0) it asks for
		// login instead, except for stills, so a logged-out empty history shows the login prompt.
		nodata.setText(Config.islogin == 0 && type != TYPE_POSTER ? "登录后才能查看，请先登录！" : empty);
		nodata.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** The history (the latest 100) or the reservations from now on. */
	void getData() {
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		// Both lists take only the first page, of up to 100 rows.
		params.put("pagenum", "100");
		String url = Config.SERVER_SLAVE + "history/get_list";
		if (type == TYPE_ORDER) {
			url = Config.SERVER_SLAVE + "media/event/get_order_list";
			// starttime is now in epoch seconds, so reservations that have already started are
			// left out.
			params.put("starttime", TimeHelper.getUTCtime() + "");
		}
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content == null) {
					// A null reply means the request failed; the old rows are cleared and the
					// error text is shown.
					show(null, "无法连接服务器, 请检查网络！");
				} else if (type == TYPE_HISTORY) {
					show(new Gson().fromJson(content, HistoryListObject.class).getHistoryList(), "暂无观看记录");
				} else {
					List<OrderInfo> orders = new Gson().fromJson(content, OrderListObject.class).getOrderInfoList();
					show(orders, "暂无预约");
					// the reminder follows the first reservation left, as the programme guide sets it
					for (int i = 0; orders != null && i < orders.size(); i++) {
						// Takes the first reservation starting more than Config.preOrderTime
						// seconds from now: with 300, one starting in 200 s is skipped and one in
						// 600 s gets the alarm, and the loop stops there.
						if (orders.get(i).getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime) {
							MobileApplication.sApp.setAlarm(orders.get(i));
							break;
						}
					}
				}
			}
		});
	}

	void cancelOrder(OrderInfo order) {
		// All values travel in the query string, so the call passes no RequestParams; ordertime is
		// the reservation's start in epoch seconds.
		String url = Config.SERVER_SLAVE + "media/event/cancel_order?accesstoken=" + Config.access_token + "&chnlid="
				+ order.getChnl_id() + "&eventid=" + order.getEvent_id() + "&ordertime=" + order.getStart_time();
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				int ret = -1;
				try {
					ret = new JSONObject(content).getInt("ret");
				} catch (Exception e) {
					// no reply or not JSON: the cancel failed
				}
				// Only ret 0 counts as success, and the list is then fetched again so the
				// cancelled row drops out.
				if (ret == 0) {
					getData();
				} else {
					Toast.makeText(MyHomeActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = items.get(position);
		if (item instanceof HistoryListItem) {
			play((HistoryListItem) item);
		} else if (item instanceof DownloadTask && ((DownloadTask) item).status == 2) {
			player.setVisibility(View.VISIBLE);
			// The local file goes to the embedded player, whose prepared listener starts it.
			player.setVideoURI(Uri.fromFile(new File(((DownloadTask) item).path)));
		}
	}

	void stopPlayer() {
		player.stopPlayback();
		// onBackPressed checks this visibility to tell whether a file is playing.
		player.setVisibility(View.GONE);
	}

	/** As "continue watching" on the home page: from where the viewer stopped. */
	void play(final HistoryListItem item) {
		// Item type 2 is a VOD video, 4 a look-back event and 5 music; any other type does
		// nothing.
		if (item.getType() == 2) {
			Intent intent = new Intent(this, VideoView_Movie.class);
			intent.putExtra("type", 2);
			intent.putExtra("vodid", item.getId());
			intent.putExtra("offtime", item.getOfftime());
			startActivity(intent);
		} else if (item.getType() == 4) {
			// the player needs the series of the event
			String url = Config.SERVER_SLAVE + "media/event/get_info?accesstoken=" + Config.access_token + "&eventid="
					+ item.getId() + "&deviceid=" + Config.deviceid;
			// On a null reply nothing opens and no message is shown.
			JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String content) {
					if (content != null) {
						Intent intent = new Intent(MyHomeActivity.this, VideoView_Movie.class);
						intent.putExtra("vodid", item.getId());
						intent.putExtra("offtime", item.getOfftime());
						intent.putExtra("series_id", new Gson().fromJson(content, EventDetail.class).getSeries_id());
						// The player is given 3 here, against 2 for a VOD video.
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				}
			});
		} else if (item.getType() == 5) {
			// the playlist is the music of the history
			MusicPlayObject object = new MusicPlayObject();
			List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<MusicPlayObject.MusicPlayItem>();
			// Every row is a HistoryListItem in history mode, so the casts hold; the playlist
			// keeps the history order, and musicid marks where playback starts.
			for (Object o : items) {
				if (((HistoryListItem) o).getType() == 5) {
					musicLists.add(new MusicPlayObject.MusicPlayItem((HistoryListItem) o));
				}
			}
			object.setList(musicLists);
			Intent intent = new Intent(this, MusicPlayerActivity.class);
			intent.putExtra("musicid", item.getId());
			intent.putExtra("musicobject", object);
			intent.putExtra("offtime", item.getOfftime());
			startActivity(intent);
		}
	}

	class ItemAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			if (type == TYPE_POSTER) {
				ImageView still = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
				// Cells are 72 dp tall, converted to pixels; at density 2.0 that is 144 px.
				still.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density)));
				still.setScaleType(ImageView.ScaleType.CENTER_CROP);
				still.setBackgroundColor(getResources().getColor(R.color.lightgray));
				SharedImageFetcher.getSharedFetcher(MyHomeActivity.this).loadImage((String) item, still);
				return still;
			}
			View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_myhome_row, parent, false);
			ImageView poster = (ImageView) view.findViewById(R.id.poster);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			View cancel = view.findViewById(R.id.cancel);
			// Cleared first because a recycled row may still show another poster; only history
			// rows load a new one.
			poster.setImageDrawable(null);
			poster.setVisibility(type == TYPE_HISTORY ? View.VISIBLE : View.GONE);
			// Shown only for reservations; its listener is set on each bind, replacing the one
			// left from the row's previous item.
			cancel.setVisibility(type == TYPE_ORDER ? View.VISIBLE : View.GONE);
			if (item instanceof HistoryListItem) {
				HistoryListItem history = (HistoryListItem) item;
				name.setText(history.getName());
				desc.setText("观看至 " + TimeHelper.getHourFromSecond(history.getOfftime()));
				if (history.getPosterList() != null && !TextUtils.isEmpty(history.getPosterList().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(MyHomeActivity.this).loadImage(history.getPosterList().getPostUrl(), poster);
				}
			} else if (item instanceof DownloadTask) {
				DownloadTask task = (DownloadTask) item;
				// contentJson holds a VideoDetail for type-2 tasks and an EventDetail otherwise.
				if (task.type == 2) {
					name.setText(new Gson().fromJson(task.contentJson, VideoDetail.class).getVideo_name());
				} else {
					EventDetail event = new Gson().fromJson(task.contentJson, EventDetail.class);
					name.setText(event.getEvent_name() + " " + event.getShowEvent_idx());
				}
				desc.setText(DOWNLOAD_STATES[task.status]);
			} else {
				final OrderInfo order = (OrderInfo) item;
				name.setText(order.getEvent_name());
				desc.setText(order.getChnl_name() + " " + TimeHelper.getDateTimeString_c(order.getStart_time()));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(order);
					}
				});
			}
			return view;
		}
	}
}
