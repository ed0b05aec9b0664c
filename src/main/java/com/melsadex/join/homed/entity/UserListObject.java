/*
 * Holds a home's member list reply: the home id and one UserListItem per member with user id, user
 * name, nick name and icon URL.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "account/user/get_list": the members of a home.
 */
public class UserListObject {

	@Expose
	private int home_id;
	/**
	 * Null when the reply has no user_list key.
	 */
	@Expose
	private List<UserListItem> user_list;

	public int getHome_id() {
		return home_id;
	}

	public List<UserListItem> getUser_list() {
		return user_list;
	}

	public static class UserListItem {
		@Expose
		private String user_id;
		@Expose
		private String user_name;
		@Expose
		private String nick_name;
		@Expose
		private String icon_url;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getNick_name() {
			return nick_name;
		}

		public String geticon() {
			return icon_url;
		}
	}
}
