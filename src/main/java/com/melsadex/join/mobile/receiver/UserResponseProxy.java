/*
 * Checks JSON API responses for the account-error return codes. On a match, it signs the user out
 * locally and posts a notification that opens LoginActivity. handleResponse returns true only in
 * that case, and returns false for null content, any other code, or JSON that cannot be parsed.
 * Parsing and logout run under a lock on the class, so concurrent error responses are handled one
 * at a time.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.media.R;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.WebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed into JSONApiHelper as a response proxy; the context given to the constructor is used for
 * preferences, the database and notifications.
 */
public class UserResponseProxy extends JSONApiHelper.ResponseProxy {
	/**
	 * This ID is distinct from the other receivers' notification IDs, so the login prompt does not
	 * replace them.
	 */
	public static final int NOTIFICATION_ERROR_LOGIN = 1001;
	private Context ctx;

	public UserResponseProxy(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public boolean handleResponse(String content, boolean isCacheData) {
		try {
			if (content != null) {
				synchronized (UserResponseProxy.class) {
					JSONObject obj = new JSONObject(content);
					// A missing "ret" field throws JSONException, which is caught below, so the
					// method returns false.
					int ret = obj.getInt("ret");
					// Account error codes: log the user out and ask for a new login
					if (ret == 9022 || ret == 9021) {
						logout();
						showNotification();
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showNotification() {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ctx, LoginActivity.class);
		// CLEAR_TOP closes any activities above an existing LoginActivity, so the user lands on
		// the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification();
		notify.icon = com.melsadex.join.homed.mobile.R.drawable.ic_app;
		String content = "您的帐号异常，请重新登录 ";
		notify.tickerText = new StringBuilder(ctx.getResources().getString(R.string.app_name)).append("：您的帐号异常，请重新登录").toString();
		notify.when = System.currentTimeMillis();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify = Notification.Builder.recoverBuilder(ctx, notify).setContentTitle(ctx.getResources().getString(R.string.app_name)).setContentText(content).setContentIntent(contentIntent).build();
		notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		nm.notify(NOTIFICATION_ERROR_LOGIN, notify);
	}

	private void logout() {
		// Clearing the "homed" preferences removes every stored value in that file; commit writes
		// the change synchronously before the steps that follow.
		SharedPreferences preference = ctx.getSharedPreferences(
				"homed", 0);
		SharedPreferences.Editor edit = preference.edit();
		edit.clear();
		edit.commit();
		// The stored record for Config.uid is marked with state 0 and written back; if no record
		// exists, this step is skipped.
		userInfo info = dbHelper.getInstance(ctx).getUser(Config.uid);
		if (info != null) {
			info.setState(0);
			dbHelper.getInstance(ctx).insertUser(info);
		}
		WebSocketManager.getInstance(ctx).abortWebsocket();
		// Runs last, after the preferences have been cleared and the websocket aborted.
		Config.initHomedPreferences(ctx, false);
	}

}
