package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The marks of a video or event, parsed from its "mark_info" string ("mark_list:[...]") wrapped
 * into an object.
 */
public class MarkInfo {

	@Expose
	private List<MarkItem> mark_list;

	public List<MarkItem> getMark_list() {
		return mark_list;
	}

	public static class MarkItem {
		@Expose
		private String start_time;

		/**
		 * Seconds: from the start for a video, epoch seconds for a look-back event.
		 */
		public String getStart_time() {
			return start_time;
		}
	}
}
