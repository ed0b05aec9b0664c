/*
 * Holds the program list reply: a total count and the ProgramListItem entries. SearchListObject
 * reuses the item by extending ProgramListItem, so any field added to ProgramListItem also appears
 * on search hits. The getters return what Gson filled.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "homed/program/get_list".
 */
public class ProgramListObject {

	/**
	 * Read from the reply, not counted from list, so it can differ from list's size.
	 */
	@Expose
	private int total;
	@Expose
	private List<ProgramListItem> list;

	public int getTotal() {
		return total;
	}

	public List<ProgramListItem> getList() {
		return list;
	}

	public static class ProgramListItem {
		@Expose
		private String id;
		@Expose
		private String series_id;
		@Expose
		private String name;
		@Expose
		private String desc;
		@Expose
		private int score;
		@Expose
		private int type;
		/**
		 * An int here, while ChannelListItem's definition is a String.
		 */
		@Expose
		private int definition;
		@Expose
		private int times;
		/**
		 * Text rather than a number, so compare it as a string.
		 */
		@Expose
		private String series_idx;
		@Expose
		private PosterList poster_list;
		@Expose
		private String singer_name;
		@Expose
		private String album_name;
		@Expose
		private long duration;

		public String getId() {
			return id;
		}

		public String getSeries_id() {
			return series_id;
		}

		public String getName() {
			return name;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * In tenths: 85 is a score of 8.5.
		 */
		public int getScore() {
			return score;
		}

		public int getType() {
			return type;
		}

		public int getDefinition() {
			return definition;
		}

		public int getTimes() {
			return times;
		}

		/**
		 * times is the only item field with a setter, so it alone can be changed after parsing.
		 */
		public void setTimes(int times) {
			this.times = times;
		}

		public String getSeries_idx() {
			return series_idx;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public String getAlbum_name() {
			return album_name;
		}

		public long getDuration() {
			return duration;
		}
	}
}
