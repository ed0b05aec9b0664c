package com.melsadex.join.mobile.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

/**
 * The app-wide singleton. It holds the programme type tree that the splash or the home tabs load,
 * schedules the reservation alarms and sets up what every screen reads from Config.
 */
public class MobileApplication extends Application {
	public static MobileApplication sApp;
	/** Root of homed/programtype/get_list; null until a screen has loaded it. */
	public TypeListObject.TypeChildren root;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Config.dm = dm;
		// The portrait width and height, whichever way the phone is held now.
		Config.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		Config.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		Config.initSetPreferences(this);
		Config.initHomedPreferences(this, false);
		JSONApiHelper.setResponseProxy(new UserResponseProxy(this));
	}

	/** The node of the type tree with this id, or null when the tree is not loaded or lacks it. */
	public static TypeListObject.TypeChildren getTypeChildren(int typeId) {
		if (sApp == null || sApp.root == null) {
			return null;
		}
		return find(sApp.root, typeId);
	}

	private static TypeListObject.TypeChildren find(TypeListObject.TypeChildren node, int typeId) {
		if (node.getId() == typeId) {
			return node;
		}
		if (node.getChildren() != null) {
			for (TypeListObject.TypeChildren child : node.getChildren()) {
				TypeListObject.TypeChildren found = find(child, typeId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Books the reminder of a reservation Config.preOrderTime seconds before it starts: the
	 * countdown dialog (AlarmReceiver) and the notification (NewAlarmReceiver). Each booking
	 * replaces the previous one.
	 */
	public void setAlarm(OrderListObject.OrderInfo info) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long at = (info.getStart_time() - Config.preOrderTime) * 1000;
		String[] actions = { "android.alarm.demo.action", "android.newalarm.demo.action" };
		for (int i = 0; i < actions.length; i++) {
			Intent intent = new Intent(actions[i]);
			intent.setPackage(getPackageName());
			intent.putExtra("orderinfo", info);
			PendingIntent pi = PendingIntent.getBroadcast(this, i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
		}
	}
}
