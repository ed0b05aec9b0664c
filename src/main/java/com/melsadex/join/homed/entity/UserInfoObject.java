/*
 * Holds the account-info reply: a result code, names, icon, gender, birthday, address and
 * telephone. It also carries display and colour settings, a portal id, a bind flag and the
 * home_list entries, each a HomeInfo id and name pair. The getters return the parsed values as
 * they are.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "account/user/get_info".
 */
public class UserInfoObject {

	@Expose
	private int ret;
	@Expose
	private String user_name;
	@Expose
	private String nick_name;
	@Expose
	private String icon_url;
	/**
	 * An int code; the getter's comment gives only the value for male.
	 */
	@Expose
	private int gender;
	@Expose
	private String birthday;
	/**
	 * Null when the reply leaves the key out.
	 */
	@Expose
	private String address;
	/**
	 * Text, so its "0" is compared as a string, not as a number.
	 */
	@Expose
	private String telephone;
	@Expose
	private int show_name;
	@Expose
	private int color_id;
	@Expose
	private int portal_id;
	@Expose
	private int qq_bind_flag;
	/**
	 * Null when the key is missing, so check it before iterating.
	 */
	@Expose
	private List<HomeInfo> home_list;

	public int getRet() {
		return ret;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	/**
	 * Returns icon_url under a getter name that differs from the field.
	 */
	public String geticon() {
		return icon_url;
	}

	/**
	 * 1 for male.
	 */
	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * "0" when no phone is bound.
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * 1 shows the user name, 2 the nick name.
	 */
	public int getShow_name() {
		return show_name;
	}

	public int getColor_id() {
		return color_id;
	}

	public int getPortal_id() {
		return portal_id;
	}

	public int getQq_bind_flag() {
		return qq_bind_flag;
	}

	public List<HomeInfo> getHome_list() {
		return home_list;
	}

	public static class HomeInfo {
		@Expose
		private int home_id;
		@Expose
		private String home_name;

		public int getHome_id() {
			return home_id;
		}

		public String getHome_name() {
			return home_name;
		}
	}
}
