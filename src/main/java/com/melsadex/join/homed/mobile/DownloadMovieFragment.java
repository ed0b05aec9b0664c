package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the episodes of a series to cache. A film or VOD series (DOWNLOAD_MOVIE) lists the videos
 * of media/series/get_info, or the film alone when it has none; a look-back series lists its
 * recorded events from search/search_series_list, one per episode, numbered ones first to last and
 * dated ones newest first. A tap hands the episode to LocalDownloadManager, which caches it at the
 * quality chosen in DownloadActivity and tells the outcome. Cells of episodes already cached or
 * picked here are marked.
 */
public class DownloadMovieFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	int downloadType;
	String seriesId;
	/** {id, text of the cell} in the order shown. */
	List<String[]> episodes = new ArrayList<String[]>();
	/** Task keys (type_id) of the episodes cached or picked. */
	Set<String> picked = new HashSet<String>();
	private GridView grid;
	private TextView nodata;
	private EpisodeAdapter adapter = new EpisodeAdapter();

	public static DownloadMovieFragment createFragment(int downloadType, String seriesId) {
		return init(new DownloadMovieFragment(), downloadType, seriesId);
	}

	static <T extends DownloadMovieFragment> T init(T f, int downloadType, String seriesId) {
		Bundle b = new Bundle();
		b.putInt(DownloadActivity.DOWNLOAD_TYPE, downloadType);
		b.putString("series_id", seriesId);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		downloadType = getArguments().getInt(DownloadActivity.DOWNLOAD_TYPE);
		seriesId = getArguments().getString("series_id");
		View view = inflater.inflate(R.layout.frag_download, container, false);
		nodata = (TextView) view.findViewById(R.id.view_nodata);
		grid = (GridView) view.findViewById(R.id.download_grid);
		if (downloadType == DownloadActivity.DOWNLOAD_NEWS) {
			grid.setNumColumns(1);
		}
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		for (DownloadTaskManager.DownloadTask task : DownloadTaskManager.getInstance().getAllTasks()) {
			picked.add(task.type + "_" + task.id);
		}
		getData();
		return view;
	}

	/** Videos are cached as task type 2, look-back events as type 4. */
	String key(String id) {
		return (downloadType == DownloadActivity.DOWNLOAD_MOVIE ? 2 : 4) + "_" + id;
	}

	void getData() {
		final boolean movie = downloadType == DownloadActivity.DOWNLOAD_MOVIE;
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("seriesid", seriesId);
		params.put("pageidx", "1");
		params.put("pagenum", movie ? "300" : "1000");
		params.put("deviceid", Config.deviceid + "");
		String url = Config.SERVER_SLAVE + (movie ? "media/series/get_info" : "search/search_series_list");
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (!isAdded()) {
							return;
						}
						if (content == null) {
							showNoInternetDialog();
							return;
						}
						episodes.clear();
						if (movie) {
							addVideos(new Gson().fromJson(content, SeriesInfoListObject.class));
						} else {
							addEvents(new Gson().fromJson(content, SearchSeriesData.class));
						}
						nodata.setText("暂无可缓存的剧集");
						nodata.setVisibility(episodes.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
	}

	/** A film has no episode list, or one video without an index: it is its own single video. */
	void addVideos(SeriesInfoListObject data) {
		if (data.getVideo_list() == null || data.getVideo_list().isEmpty()) {
			episodes.add(new String[] { seriesId, "全片" });
			return;
		}
		for (SeriesInfoListObject.SeriesInfoListItem item : data.getVideo_list()) {
			episodes.add(new String[] { item.getVideo_id(), TextUtils.isEmpty(item.getSeries_idx()) ? "全片" : item.getSeries_idx() });
		}
	}

	/** Recordings of the same episode (same event_idx) are shown once. */
	void addEvents(SearchSeriesData data) {
		if (data.getEvent_list() == null) {
			return;
		}
		List<SearchSeriesData.SearchSeriestItem> list = data.getEvent_list();
		Collections.sort(list, new Comparator<SearchSeriesData.SearchSeriestItem>() {
			@Override
			public int compare(SearchSeriesData.SearchSeriestItem a, SearchSeriesData.SearchSeriestItem b) {
				String x = a.getEvent_idx(), y = b.getEvent_idx();
				int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
				return x.length() >= 8 ? -c : c;
			}
		});
		String last = null;
		for (SearchSeriesData.SearchSeriestItem item : list) {
			if (!item.getEvent_idx().equals(last)) {
				episodes.add(new String[] { item.getEvent_id(),
						downloadType == DownloadActivity.DOWNLOAD_NEWS ? item.getShowEvent_idx() : item.getPlayShowEvent_idx() });
			}
			last = item.getEvent_idx();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String episode = episodes.get(position)[0];
		if (downloadType == DownloadActivity.DOWNLOAD_MOVIE) {
			LocalDownloadManager.getInstance().downloadMovie(episode, getFragmentManager());
		} else {
			LocalDownloadManager.getInstance().downloadSeries(episode, getFragmentManager());
		}
		picked.add(key(episode));
		adapter.notifyDataSetChanged();
	}

	class EpisodeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return episodes.size();
		}

		@Override
		public Object getItem(int position) {
			return episodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_episode, parent, false));
			boolean isPicked = picked.contains(key(episodes.get(position)[0]));
			cell.setText(episodes.get(position)[1]);
			cell.setTextColor(getResources().getColor(isPicked ? R.color.white : R.color.black_textcolor));
			cell.setBackgroundColor(getResources().getColor(isPicked ? R.color.homed_theme0 : R.color.lightgray));
			return cell;
		}
	}
}
