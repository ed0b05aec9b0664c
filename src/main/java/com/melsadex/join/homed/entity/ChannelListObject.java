/*
 * Maps the channel list reply onto ChannelListItem objects through Gson, one per channel. Each
 * item carries the channel's id, name and number, int flags for hidden, locked, time-shift and
 * favourite, and URL lists for live and time-shift play. It also holds a rate list, a definition
 * string, a PosterList and PfInfo entries. The getters return these unchanged.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/channel/get_list".
 */
public class ChannelListObject {

	/**
	 * Under Gson's default naming the field names are the JSON keys, so renaming one leaves it
	 * unfilled.
	 */
	@Expose
	private List<ChannelListItem> chnl_list;

	public List<ChannelListItem> getChnl_list() {
		return chnl_list;
	}

	public static class ChannelListItem {
		@Expose
		private String chnl_id;
		@Expose
		private String chnl_name;
		@Expose
		private String chnl_num;
		@Expose
		private int is_hide;
		@Expose
		private int is_lock;
		@Expose
		private int is_tstv;
		@Expose
		private int is_favorite;
		/**
		 * Null rather than empty when the reply omits the key, so check it before indexing.
		 */
		@Expose
		private List<String> livetv_url;
		@Expose
		private List<String> tstv_url;
		@Expose
		private List<String> rate_list;
		/**
		 * A String here, while ProgramListItem's definition is an int.
		 */
		@Expose
		private String definition;
		@Expose
		private PosterList poster_list;
		@Expose
		private List<PfInfo> pf_info;

		public String getChnl_id() {
			return chnl_id;
		}

		public String getChnl_name() {
			return chnl_name;
		}

		public String getChnl_num() {
			return chnl_num;
		}

		public int getIs_hide() {
			return is_hide;
		}

		public int getIs_lock() {
			return is_lock;
		}

		public int getIs_tstv() {
			return is_tstv;
		}

		public int getIs_favorite() {
			return is_favorite;
		}

		public List<String> getLivetv_url() {
			return livetv_url;
		}

		public List<String> getTstv_url() {
			return tstv_url;
		}

		public List<String> getRate_list() {
			return rate_list;
		}

		/**
		 * "1" for a high-definition channel.
		 */
		public String getDefinition() {
			return definition;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public List<PfInfo> getPf_info() {
			return pf_info;
		}
	}
}
