package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "search/search_series_list": the look-back episodes of a series.
 */
public class SearchSeriesData {

	@Expose
	private List<SearchSeriestItem> event_list;

	public List<SearchSeriestItem> getEvent_list() {
		return event_list;
	}

	public void setEvent_list(List<SearchSeriestItem> event_list) {
		this.event_list = event_list;
	}

	public static class SearchSeriestItem {
		@Expose
		private String event_id;
		@Expose
		private String event_idx;

		public String getEvent_id() {
			return event_id;
		}

		/**
		 * An episode number, or a date such as "20160105" for date-numbered episodes.
		 */
		public String getEvent_idx() {
			return event_idx;
		}

		public String getShowEvent_idx() {
			return EventDetail.showEvent_idx(event_idx);
		}

		/**
		 * The text of the episode's cell: its number, or "01-05" for a date.
		 */
		public String getPlayShowEvent_idx() {
			if (event_idx.length() < 8) {
				return event_idx;
			}
			return event_idx.substring(4, 6) + "-" + event_idx.substring(6, 8);
		}
	}
}
