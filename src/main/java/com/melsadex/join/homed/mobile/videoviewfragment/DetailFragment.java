/*
 * Each factory reduces its entity to three lines of text (name, time and plot) and stores them in
 * the fragment. onCreateView just shows that text in a padded, scrollable TextView.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;

/** The details of the programme being played, as the portrait "详情" tab gives them. */
public class DetailFragment extends DialogFragment {
	private String text;

	public static DetailFragment createFragment(EventDetail event) {
		// For an event, the time line is its start and end, each formatted by
		// TimeHelper.getTimeString_e and joined by a dash.
		return create(event.getEvent_name() + "  " + event.getShowEvent_idx(),
				TimeHelper.getTimeString_e(event.getStart_time()) + "-" + TimeHelper.getTimeString_e(event.getEnd_time()),
				event.getDesc());
	}

	public static DetailFragment createFragment(VideoDetail video) {
		// For a video, the time line is its duration passed through getHourFromSecond.
		return create(video.getVideo_name(), TimeHelper.getHourFromSecond(video.getDuration()), video.getDesc());
	}

	private static DetailFragment create(String name, String time, String desc) {
		DetailFragment fragment = new DetailFragment();
		// An empty or null description is shown as 暂无.
		fragment.text = name + "\n" + time + "\n剧情： " + (TextUtils.isEmpty(desc) ? "暂无" : desc);
		fragment.setStyle(STYLE_NO_TITLE, 0);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		TextView view = new TextView(inflater.getContext());
		// 16dp in pixels: at density 2 the padding is 32 px on each side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setText(text);
		scroll.addView(view);
		return scroll;
	}
}
