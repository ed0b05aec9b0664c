/*
 * Holds one on-demand video's details: name, description, duration, play token, demand URLs, rate
 * list, an iframe URL and the mark_info string. It also carries a favourite flag, praise and
 * degrade counts and the viewer's score. It shares most of these fields and their string forms of
 * the counts with EventDetail.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/video/get_info": an on-demand video.
 */
public class VideoDetail {

	@Expose
	private int ret;
	@Expose
	private String video_name;
	@Expose
	private String desc;
	@Expose
	private long duration;
	@Expose
	private String play_token;
	/**
	 * Null when the key is missing, so check it before taking a URL.
	 */
	@Expose
	private List<String> demand_url;
	@Expose
	private List<String> rate_list;
	@Expose
	private String iframe_url;
	/**
	 * Raw text; MarkInfo's list comes from it only after it is wrapped into an object and parsed.
	 */
	@Expose
	private String mark_info;
	@Expose
	private int is_favourite;
	@Expose
	private int praise_num;
	@Expose
	private int degrade_num;
	@Expose
	private int my_score;

	public int getRet() {
		return ret;
	}

	public String getVideo_name() {
		return video_name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * In seconds.
	 */
	public long getDuration() {
		return duration;
	}

	public String getPlay_token() {
		return play_token;
	}

	public List<String> getDemand_url() {
		return demand_url;
	}

	public List<String> getRate_list() {
		return rate_list;
	}

	public String getIframe_url() {
		return iframe_url;
	}

	/**
	 * "mark_list:" followed by a JSON array of marks; see MarkInfo.
	 */
	public String getMark_info() {
		return mark_info;
	}

	public int getIs_favourite() {
		return is_favourite;
	}

	public String getShowPraise_num() {
		// Appending "" turns the int into decimal text, so 7 gives "7" and a missing count gives
		// "0".
		return praise_num + "";
	}

	public String getShowDegrade_num() {
		return degrade_num + "";
	}

	/**
	 * 100 liked, 0 disliked, -1 not scored yet.
	 */
	public int getMy_score() {
		return my_score;
	}

	/**
	 * Changes only this local copy, for example from -1 to 100; nothing here reports it to the
	 * server.
	 */
	public void setMy_score(int my_score) {
		this.my_score = my_score;
	}
}
