/*
 * Holds a list of playable music items and converts several content entity types into that single
 * item shape. Each MusicPlayItem constructor copies id, name, singer, album and duration from its
 * source. This lets the browse popup treat items from programs, favorites, history, search and
 * recommendations the same way. Fields carry Gson's Expose annotation, which takes effect when
 * Gson is configured to skip unannotated fields. Both classes implement Serializable for Java
 * serialization.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import com.google.gson.annotations.Expose;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;

import java.io.Serializable;
import java.util.List;

public class MusicPlayObject implements Serializable {

	/**
	 * Stays null until setList is called or deserialization fills it.
	 */
	@Expose
	private List<MusicPlayItem> list;

	public static class MusicPlayItem implements Serializable {
		@Expose
		private String music_id;

		public String getMusic_id() {
			return music_id;
		}

		public void setMusic_id(String music_id) {
			this.music_id = music_id;
		}

		public String getMusic_name() {
			return music_name;
		}

		public void setMusic_name(String music_name) {
			this.music_name = music_name;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public void setSinger_name(String singer_name) {
			this.singer_name = singer_name;
		}

		public String getAlbum_name() {
			return album_name;
		}

		public void setAlbum_name(String album_name) {
			this.album_name = album_name;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
		@Expose
		private String music_name;
		@Expose
		private String singer_name;
		@Expose
		private String album_name;
		@Expose
		private long duration;

		/**
		 * Duration is copied unchanged. The browse list formats it with
		 * TimeHelper.getTimeFromSecond unless it is 0.
		 */
		public MusicPlayItem(ProgramListObject.ProgramListItem item) {
			this.music_id = item.getId();
			this.music_name = item.getName();
			this.singer_name = item.getSinger_name();
			this.album_name = item.getAlbum_name();
			this.duration = item.getDuration();
		}

		public MusicPlayItem(FavoriteListObject.FavoriteListItem item) {
			this.music_id = item.getId();
			this.music_name = item.getName();
			this.singer_name = item.getSinger_name();
			this.album_name = item.getAlbum_name();
			this.duration = item.getDuration();
		}

		/**
		 * Recommendation entries supply only an id and a name. Singer and album get placeholder
		 * text, and duration is set to 0, which the browse list shows as an unknown length.
		 */
		public MusicPlayItem(RecommendData.RecommendInfo item) {
			this.music_id = item.getId();
			this.music_name = item.getName();
			this.singer_name = "未知";
			this.album_name = "未知";
			this.duration = 0;
		}
		public MusicPlayItem(HistoryListObject.HistoryListItem item){
			this.music_id = item.getId();
			this.music_name = item.getName();
			this.singer_name = item.getSinger_name();
			this.album_name = item.getAlbum_name();
			this.duration = item.getDuration();
		}
		public MusicPlayItem(SearchListObject.SearchProgItem item){
			this.music_id = item.getId();
			this.music_name = item.getName();
			this.singer_name = item.getSinger_name();
			this.album_name = item.getAlbum_name();
			this.duration = item.getDuration();
		}
	}

	public List<MusicPlayItem> getList() {
		return list;
	}

	public void setList(List<MusicPlayItem> list) {
		this.list = list;
	}
}
