package com.melsadex.join.homed.mobile.videoviewfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * The episodes of a catch-up series as a grid of numbers, the one playing in the theme colour.
 * Another episode is played through onSeriesItemClick(eventId, null).
 */
@SuppressLint("ValidFragment")
public class TVShowFragment extends DialogFragment {
	private final List<SearchSeriesData.SearchSeriestItem> list;
	private final String videoId;
	private final MoreListener listener;

	public TVShowFragment(List<SearchSeriesData.SearchSeriestItem> list, String videoId, MoreListener listener) {
		this.list = list;
		this.videoId = videoId;
		this.listener = listener;
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(inflater.getContext());
		grid.setNumColumns(5);
		grid.setAdapter(new ArrayAdapter<SearchSeriesData.SearchSeriestItem>(inflater.getContext(), 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number, parent, false));
				SearchSeriesData.SearchSeriestItem item = getItem(position);
				v.setText(item.getPlayShowEvent_idx());
				v.setTextColor(item.getEvent_id().equals(videoId) ? getResources().getColor(Config.currentThemeColorId)
						: getResources().getColor(R.color.black));
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String eventId = list.get(position).getEvent_id();
				dismiss();
				if (!eventId.equals(videoId))
					listener.onSeriesItemClick(eventId, null);
			}
		});
		return grid;
	}
}
