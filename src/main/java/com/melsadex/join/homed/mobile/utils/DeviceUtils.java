package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * The phone's "deviceno": its ANDROID_ID, or else a random id made once and kept in the "device"
	 * preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = preferences.getString("deviceno", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("deviceno", id).commit();
		}
		return id;
	}
}
