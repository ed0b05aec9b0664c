/*
 * Holds a series info reply: a times count and the SeriesInfoListItem videos of the series, each
 * with an id, name, episode index and duration. Every item field has a setter, so entries can be
 * built or edited in the app as well as parsed.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/series/get_info".
 */
public class SeriesInfoListObject {

	@Expose
	private int times;
	@Expose
	private List<SeriesInfoListItem> video_list;

	public int getTimes() {
		return times;
	}

	public List<SeriesInfoListItem> getVideo_list() {
		return video_list;
	}

	public static class SeriesInfoListItem {
		@Expose
		private String video_id;
		@Expose
		private String video_name;
		/**
		 * Text, so episode order by this field is string order unless it is parsed to a number.
		 */
		@Expose
		private String series_idx;
		@Expose
		private long duration;

		public String getVideo_id() {
			return video_id;
		}

		/**
		 * Changes only this local copy.
		 */
		public void setVideo_id(String video_id) {
			this.video_id = video_id;
		}

		public String getVideo_name() {
			return video_name;
		}

		public void setVideo_name(String video_name) {
			this.video_name = video_name;
		}

		public String getSeries_idx() {
			return series_idx;
		}

		public void setSeries_idx(String series_idx) {
			this.series_idx = series_idx;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
	}
}
