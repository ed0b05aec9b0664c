/*
 * Takes the series list, the playing video id and the listener through its constructor, so it is
 * built directly rather than through a factory. The adapter inflates list_item_movieshow rows and
 * compares each row's video_id with videoId to colour and mark the playing one. A tap dismisses
 * the dialog and reports only a different video.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * The videos of a film or series with their lengths, the one playing in the theme colour with the
 * playing mark. Another one is played through onSeriesItemClick(videoId, null).
 */
@SuppressLint("ValidFragment")
public class MovieShowFragment extends DialogFragment {
	private final List<SeriesInfoListObject.SeriesInfoListItem> list;
	private final String videoId;
	private final MoreListener listener;

	public MovieShowFragment(List<SeriesInfoListObject.SeriesInfoListItem> list, String videoId, MoreListener listener) {
		this.list = list;
		this.videoId = videoId;
		this.listener = listener;
		// setStyle runs before the dialog is created, giving it no title bar.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView view = new ListView(inflater.getContext());
		// The layout id 0 is never used, because getView inflates its own row layout.
		view.setAdapter(new ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>(inflater.getContext(), 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused, so every text, colour and the icon's visibility is set on each
				// call, for playing rows and others alike.
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movieshow, parent, false);
				SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView duration = (TextView) convertView.findViewById(R.id.duration);
				boolean playing = item.getVideo_id().equals(videoId);
				// The playing row and its duration take the theme colour; every other row is
				// black.
				int color = getResources().getColor(playing ? Config.currentThemeColorId : R.color.black);
				name.setText(item.getVideo_name() + "  " + item.getSeries_idx());
				name.setTextColor(color);
				duration.setText(TimeHelper.getHourFromSecond(item.getDuration()));
				duration.setTextColor(color);
				convertView.findViewById(R.id.icon).setVisibility(playing ? View.VISIBLE : View.GONE);
				return convertView;
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String picked = list.get(position).getVideo_id();
				dismiss();
				// Tapping the playing video only closes the list.
				if (!picked.equals(videoId))
					listener.onSeriesItemClick(picked, null);
			}
		});
		return view;
	}
}
