package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

/**
 * While the player is sought, shows the i-frame picture of the position being dragged to and its
 * time, with the mark there if there is one. Frames of a video are iframe_url + sec + ".jpg" (sec
 * from its start); frames of a look-back event are iframe_url + FMT_FOLDER.format(date) + "/" +
 * sec + ".jpg" (sec and date: the event's start plus the offset, in epoch seconds).
 */
public class SeekPreviewHandler implements MediaController.OnSeekControlListener {
	/** The day folder of a look-back frame. */
	public static DateFormat FMT_FOLDER = new SimpleDateFormat("yyyyMMdd");

	private final ImageView iframeView;
	private final TextView markInfoView;
	/** Shown and hidden with the preview; null when the two views are shown by themselves. */
	private final View previewView;
	private final boolean lookback;
	private MarkInfo markInfo;
	private EventDetail eventDetail;
	private VideoDetail videoDetail;
	private long shownSec = -1;

	/** lookback is "1" for a look-back event, else "0". */
	public SeekPreviewHandler(ImageView iframeView, TextView markInfoView, View previewView, String lookback) {
		this.iframeView = iframeView;
		this.markInfoView = markInfoView;
		this.previewView = previewView;
		this.lookback = "1".equals(lookback);
		setVisibility(View.GONE);
	}

	public void setMarkInfo(MarkInfo markInfo) {
		this.markInfo = markInfo;
	}

	public void setEventDetail(EventDetail eventDetail) {
		this.eventDetail = eventDetail;
	}

	public void setVideoDetail(VideoDetail videoDetail) {
		this.videoDetail = videoDetail;
	}

	@Override
	public void onSeekStart() {
		shownSec = -1;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onSeeking(int position) {
		long offset = position / 1000, sec, length;
		String url;
		if (lookback) {
			if (eventDetail == null)
				return;
			sec = eventDetail.getStart_time() + offset;
			length = eventDetail.getEnd_time() - eventDetail.getStart_time();
			url = eventDetail.getIframe_url() + FMT_FOLDER.format(new Date(sec * 1000)) + "/" + sec + ".jpg";
		} else {
			if (videoDetail == null)
				return;
			sec = offset;
			length = videoDetail.getDuration();
			url = videoDetail.getIframe_url() + sec + ".jpg";
		}
		markInfoView.setText(TimeHelper.getHourFromSecond(offset) + markText(sec, Math.max(length / 100, 1)));
		if (sec != shownSec) {
			shownSec = sec;
			SharedImageFetcher.getSharedFetcher(iframeView.getContext()).loadImage(url, iframeView);
		}
	}

	@Override
	public void onSeekEnd() {
		setVisibility(View.GONE);
	}

	/** The mark within tolerance seconds of sec (mark times are on the same scale as sec). */
	private String markText(long sec, long tolerance) {
		if (markInfo == null || markInfo.getMark_list() == null)
			return "";
		for (int i = 0; i < markInfo.getMark_list().size(); i++) {
			if (Math.abs(Long.parseLong(markInfo.getMark_list().get(i).getStart_time()) - sec) <= tolerance)
				return "  标记" + (i + 1);
		}
		return "";
	}

	private void setVisibility(int visibility) {
		if (previewView != null) {
			previewView.setVisibility(visibility);
		} else {
			iframeView.setVisibility(visibility);
			markInfoView.setVisibility(visibility);
		}
	}
}
