/*
 * Collects string key constants in one class so that callers share a single spelling for each key.
 * The values are lowercase names, and some differ from the constant's name; SHOW is "showname" and
 * SUPER_USER is "is_super_user".
 */
package com.melsadex.join.homed.mobile;

public class UserMessage {
	/**
	 * Account credentials come first, then set-top box, login, phone, status, token and progress
	 * keys.
	 */
	public static final String USER_ID = "userid";
	public static final String USER_NAME = "username";
	public static final String USER_PWD = "password";
	
	/**
	 * The three STB keys hold id, name and device id as separate entries.
	 */
	public static final String STB_ID = "stb_id";
	public static final String STB_NAME = "stb_name";
	public static final String STB_DEVICEID = "stb_deviceid";
	public static final String LOGIN = "login";
	public static final String USER_PHONE = "phone";
	public static final String USER_STATUS = "status";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String PROGRESS = "progress";
	
	//personal informations of user
	public static final String NICK_NAME = "nickname";
	/**
	 * From here on the keys cover personal details, home and device ids, and display settings such
	 * as font, colour, format and theme.
	 */
	public static final String BIRTH = "birth";
	public static final String GENDER = "gender";
	public static final String ADDRESS = "address";
	public static final String QQ_BIND = "qq_bind";
	public static final String ICON_URL = "icon_url";
	public static final String AGE = "age";
	public static final String SHOW = "showname";
	public static final String HOME_NAME = "home";      
	public static final String STB_ON= "stb_on";           
	public static final String DEVICE_ID = "deviceid";  
	public static final String HOME_ID = "homeid";  
	public static final String SUPER_USER = "is_super_user";	
	public static final String NOTIFY = "notify";                      
	public static final String JUMP_START = "jumpstart";             
	public static final String FONT = "fontid";            
	public static final String COLOR = "colorid";
	public static final String FORMAT = "formatid";
	public static final String CURRENT_THEME = "current_theme";
	public static final String CURRENT_THEME_COLOR = "current_theme_color";
}
