/*
 * Holds the app's global settings as mutable static fields: server addresses, the signed-in user's
 * identity and token, display metrics and theme. The two init methods overwrite these fields from
 * the "homed" and "set" preference files, and other classes read them directly.
 * initHomedPreferences can also open the WebSocket connection.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.melsadex.join.homed.mobile.message.WebSocketManager;

public class Config {
	public static final String QQ_APPID = "YOUR_QQ_APPID";
	/**
	 * Zero until assigned elsewhere; nothing in this class sets the screen size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static int TYPE_APPLICATION = 107;// 应用
	public static int TYPE_LOOKBACK_CHANNEL = 131;// 直播回看

	public static String SERVER_SLAVE = "http://slave.tvhost.example/";
	public static String SERVER_ACCESS = "http://access.tvhost.example/";
	public static String WS_URL = "ws://access.tvhost.example:12698/chat";

	public static String access_token = "YOUR_ACCESS_TOKEN";
	public static long uid_int = 50000004;
	public static String uid = "50000004";
	public static int deviceid = 14183;

	public static long home_id = 4;
	public static String homeId = "4";
	public static int is_super_user = 1;
	public static long preOrderTime = 30;
	/**
	 * Comment sending here accepts any non-zero value, while initHomedPreferences only connects
	 * the WebSocket when it equals 1.
	 */
	public static int islogin = 0;

	public static String icon_url = "";

	public static int Server_Version = 35;

	/**
	 * Must be assigned before dp2px or sp2px return anything but 0.
	 */
	public static DisplayMetrics dm = null;
	
	public static int currentTheme = 0;
	public static int currentThemeColorId = R.color.homed_theme0;

	/**
	 * Scales by the display density; for example, with a density of 2.0, dp2px(10) gives 20. It
	 * gives 0 while dm is null.
	 */
	public static float dp2px(float size) {
		if (dm != null) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, dm);
		}
		return 0;
	}

	/**
	 * Uses the scaled density, so the result follows the user's font-size setting as well as the
	 * screen density.
	 */
	public static float sp2px(float size) {
		if (dm != null) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, dm);
		}
		return 0;
	}

	public static void initHomedPreferences(Context ctx,boolean connect) {
		SharedPreferences preferences = ctx.getSharedPreferences("homed", Context.MODE_PRIVATE);
		uid=preferences.getString("userid", "50000004");
		// parseLong throws NumberFormatException if the stored userid is not a number.
		uid_int = Long.parseLong(uid);
		homeId = String.valueOf(preferences.getInt("homeid", 4));
		home_id = Long.parseLong(homeId);
		deviceid = preferences.getInt("deviceid", 14183);
		access_token = preferences.getString("access_token",
				"YOUR_ACCESS_TOKEN");
		// A missing key gives 0 here, even though the field starts at 1.
		is_super_user = preferences.getInt("is_super_user", 0);
		islogin = preferences.getInt("login", 0);
		icon_url = preferences.getString("icon_url", null);
		// Connects only when the stored login flag is exactly 1 and the caller asks for it.
		if(islogin == 1 && connect){
			WebSocketManager.getInstance(ctx).connect();
		}
	}

	/**
	 * Reads the same "set" file that the domain settings screen writes, so calling this after that
	 * write makes the new addresses live for all readers of Config.
	 */
	public static void initSetPreferences(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("set", Context.MODE_PRIVATE);
		Server_Version=preferences.getInt("serverVersion", 35);
		SERVER_SLAVE=preferences.getString("server_slave", "http://slave.tvhost.example/");
		SERVER_ACCESS=preferences.getString("server_access", "http://access.tvhost.example/");
		WS_URL=preferences.getString("ws_url", "ws://access.tvhost.example:12698/chat");
		currentTheme = preferences.getInt("current_theme", 0);
		// Stores an Android color resource id, not a color value.
		currentThemeColorId = preferences.getInt("current_theme_color", R.color.homed_theme0);
	}
}
