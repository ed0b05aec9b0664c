package com.melsadex.join.homed.database;

/**
 * A saved account row of the users table (fields read by dbHelper). state 1 is logged in, 0
 * logged out.
 */
public class userInfo {
	String username;
	String userid;
	String password;
	String birthday;
	String homeId;
	String iconURL;
	int type;
	int state;
	int passwordLength;

	public userInfo(String username, String userid, String password, String birthday,
			String homeId, String iconURL, int type, int state, int passwordLength) {
		this.username = username;
		this.userid = userid;
		this.password = password;
		this.birthday = birthday;
		this.homeId = homeId;
		this.iconURL = iconURL;
		this.type = type;
		this.state = state;
		this.passwordLength = passwordLength;
	}

	public String getUsername() {
		return username;
	}

	public String getUserid() {
		return userid;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setState(int state) {
		this.state = state;
	}
}
