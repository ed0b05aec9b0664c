/*
 * Maps the event list reply into EventListItem entries, each with ids, name, start and end times,
 * a status string, a reservation flag and a poster. Status and reservation have setters, so an
 * item can be changed in place after parsing without fetching the list again.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "media/event/get_list".
 */
public class EventListObject {

	@Expose
	private List<EventListItem> event_list;

	public List<EventListItem> getEvent_list() {
		return event_list;
	}

	public static class EventListItem {
		@Expose
		private String event_id;
		@Expose
		private String event_name;
		@Expose
		private String series_id;
		@Expose
		private long start_time;
		@Expose
		private long end_time;
		/**
		 * Held as text, so compare its values with equals and not with ==.
		 */
		@Expose
		private String status;
		@Expose
		private int is_order;
		@Expose
		private PosterList poster_list;

		public String getEvent_id() {
			return event_id;
		}

		public String getEvent_name() {
			return event_name;
		}

		public String getSeries_id() {
			return series_id;
		}

		public long getStart_time() {
			return start_time;
		}

		public long getEnd_time() {
			return end_time;
		}

		/**
		 * "-1" past, "0" on air, "1" to come.
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * Changes only this local copy; nothing here sends the change to the server.
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * 1 when reserved, 0 or -1 when not.
		 */
		public int getIs_order() {
			return is_order;
		}

		public void setIs_order(int is_order) {
			this.is_order = is_order;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}
	}
}
