package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "score/get_history_comment".
 */
public class CommentListObject {

	@Expose
	private List<CommentListItem> comment_list;

	public List<CommentListItem> getComment_list() {
		return comment_list;
	}

	public static class CommentListItem {
		@Expose
		private String comment_id;
		@Expose
		private String comment;
		@Expose
		private String quote_comment;
		@Expose
		private String user_name;
		@Expose
		private String icon_url;
		@Expose
		private long time;

		public String getComment_id() {
			return comment_id;
		}

		public String getComment() {
			return comment;
		}

		/**
		 * The ids of the comments this one answers, joined by "|"; empty for a comment of its own.
		 */
		public String getQuote_comment() {
			return quote_comment;
		}

		public String getUser_name() {
			return user_name;
		}

		public String geticon() {
			return icon_url;
		}

		/**
		 * Epoch seconds.
		 */
		public long getTime() {
			return time;
		}
	}
}
