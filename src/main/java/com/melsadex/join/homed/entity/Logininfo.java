/*
 * Holds the login reply: a result code, the account's user id, user name and nick name, its icon
 * URL, the access token, and the numeric home and device ids with a super-user flag.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

/**
 * Reply of "account/login".
 */
public class Logininfo {

	@Expose
	private int ret;
	@Expose
	private String user_id;
	@Expose
	private String user_name;
	@Expose
	private String nick_name;
	@Expose
	private String icon_url;
	@Expose
	private String access_token;
	/**
	 * Numeric here, so code that stores it as text must convert it.
	 */
	@Expose
	private int home_id;
	@Expose
	private int device_id;
	@Expose
	private int is_super_user;

	public int getRet() {
		return ret;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	/**
	 * Returns icon_url; the getter's name does not follow the field name.
	 */
	public String geticon() {
		return icon_url;
	}

	public String getAccess_token() {
		return access_token;
	}

	public int getHome_id() {
		return home_id;
	}

	public int getDevice_id() {
		return device_id;
	}

	public int getIs_super_user() {
		return is_super_user;
	}
}
