/*
 * Wraps the favourites reply as a list of FavoriteListItem entries that Gson fills from the JSON
 * keys. Both classes implement Serializable, as PosterList does, so the whole graph can be written
 * into an Intent extra. Every field type added here must also be Serializable, or writing the
 * extra fails with NotSerializableException.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "favorite/get_list". Serializable because it travels in an Intent to the sort screen.
 */
public class FavoriteListObject implements Serializable {

	@Expose
	private List<FavoriteListItem> favorite_list;

	public List<FavoriteListItem> getFavoriteList() {
		return favorite_list;
	}

	/**
	 * No serialVersionUID is declared, so changing the fields changes the computed one, and an
	 * older serialized copy no longer reads back.
	 */
	public static class FavoriteListItem implements Serializable {
		@Expose
		private String id;
		@Expose
		private int type;
		@Expose
		private String name;
		@Expose
		private String desc;
		@Expose
		private int series_idx;
		/**
		 * Holds whatever list Gson made, which is null when the key is missing.
		 */
		@Expose
		private List<String> url;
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

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * 1 for a single film.
		 */
		public int getSeriesIdx() {
			return series_idx;
		}

		public List<String> getUrl() {
			return url;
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
