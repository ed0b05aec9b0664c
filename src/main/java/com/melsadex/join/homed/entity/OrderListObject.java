/*
 * Maps the reserved-programme reply into OrderInfo entries holding channel and event ids and names
 * plus a start time. Only OrderInfo is Serializable; the outer object is not, so single entries,
 * not the whole reply, can go into an Intent.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "media/event/get_order_list": the reserved programmes.
 */
public class OrderListObject {

	@Expose
	private List<OrderInfo> order_list;

	public List<OrderInfo> getOrderInfoList() {
		return order_list;
	}

	/**
	 * Serializable because it travels in the reminder's Intent.
	 */
	public static class OrderInfo implements Serializable {
		/**
		 * Every field is a String or a long, which keeps the entry serializable.
		 */
		@Expose
		private String chnl_id;
		@Expose
		private String chnl_name;
		@Expose
		private String event_id;
		@Expose
		private String event_name;
		@Expose
		private long start_time;

		public String getChnl_id() {
			return chnl_id;
		}

		public String getChnl_name() {
			return chnl_name;
		}

		public String getEvent_id() {
			return event_id;
		}

		public String getEvent_name() {
			return event_name;
		}

		public long getStart_time() {
			return start_time;
		}
	}
}
