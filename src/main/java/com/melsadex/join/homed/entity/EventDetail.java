package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/event/get_info": a look-back programme.
 */
public class EventDetail {

	@Expose
	private int ret;
	@Expose
	private String event_name;
	@Expose
	private String event_idx;
	@Expose
	private String series_id;
	@Expose
	private String desc;
	@Expose
	private long start_time;
	@Expose
	private long end_time;
	@Expose
	private String play_token;
	@Expose
	private List<String> demand_url;
	@Expose
	private List<String> rate_list;
	@Expose
	private String iframe_url;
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

	/**
	 * An episode number shows as "第3集"; a date-numbered episode (8 digits, "20160105") shows as
	 * "20160105期". Callers tell the two apart by the length of the result (under 8 or not).
	 */
	static String showEvent_idx(String event_idx) {
		if (event_idx == null || event_idx.length() == 0) {
			return "";
		}
		return event_idx.length() < 8 ? "第" + event_idx + "集" : event_idx + "期";
	}

	public int getRet() {
		return ret;
	}

	public String getEvent_name() {
		return event_name;
	}

	public String getShowEvent_idx() {
		return showEvent_idx(event_idx);
	}

	public String getSeries_id() {
		return series_id;
	}

	public String getDesc() {
		return desc;
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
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

	public void setMy_score(int my_score) {
		this.my_score = my_score;
	}
}
