/*
 * Holds one song's details from the music info reply: names, a favourite flag, a times count, the
 * lyric URL, a poster and a list of AttributeInfo entries. The audio to play comes from the url of
 * an AttributeInfo entry, not from this object directly.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/music/get_info".
 */
public class MusicDetail {

	@Expose
	private int ret;
	@Expose
	private String music_name;
	@Expose
	private String singer_name;
	@Expose
	private String album_name;
	@Expose
	private int is_favorite;
	@Expose
	private int times;
	@Expose
	private String lyric_url;
	@Expose
	private PosterList poster_list;
	/**
	 * Null when the key is missing, so check it before taking an entry's url.
	 */
	@Expose
	private List<AttributeInfo> attribute_info;

	public int getRet() {
		return ret;
	}

	public String getMusic_name() {
		return music_name;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public int getTimes() {
		return times;
	}

	public String getLyric_url() {
		return lyric_url;
	}

	public PosterList getPoster_list() {
		return poster_list;
	}

	public List<AttributeInfo> getAttribute_info() {
		return attribute_info;
	}

	/**
	 * One encoding of the song; its url is the audio to play.
	 */
	public static class AttributeInfo {
		/**
		 * Filled only from the JSON key "url" under Gson's default naming.
		 */
		@Expose
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
