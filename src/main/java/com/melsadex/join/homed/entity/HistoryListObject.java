/*
 * Maps the viewing-history reply into HistoryListItem entries. Each entry holds an id, name and
 * type, the resume point, a poster, singer and album names, and a duration. The getters only
 * return what Gson filled.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "history/get_list".
 */
public class HistoryListObject {

	@Expose
	private List<HistoryListItem> history_list;

	public List<HistoryListItem> getHistoryList() {
		return history_list;
	}

	public static class HistoryListItem {
		@Expose
		private String id;
		@Expose
		private String name;
		@Expose
		private int type;
		/**
		 * An int of seconds, while duration is a long; the two are separate fields and are not
		 * derived from each other.
		 */
		@Expose
		private int offtime;
		/**
		 * Null when the reply has no poster_list key.
		 */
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

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		/**
		 * Where the viewer stopped, in seconds.
		 */
		public int getOfftime() {
			return offtime;
		}

		public PosterList getPosterList() {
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
