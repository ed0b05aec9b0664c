/*
 * When the "pushmessage" preference is on, posts a notification about the current network type and
 * cancels it after a short countdown. onReceive stores the context in ctx, which showNotification
 * needs. showNotification stores the NotificationManager in nm, which the Handler later uses to
 * cancel notification NOTIFICATION_NUMBER. On WIFI no notification is posted, so nm can stay null;
 * that is why the handler checks it.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.media.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * The same ID is used for notify and cancel, so the countdown removes exactly the notification
	 * posted here.
	 */
	public static final int NOTIFICATION_NUMBER = 1000;
	Context ctx;
	NotificationManager nm;
	Handler mHandler;
	/**
	 * Starting at 5 with one tick per second, the notification is cancelled about 5 seconds after
	 * it is shown.
	 */
	private int second = 5;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		SharedPreferences preferences = context.getSharedPreferences("set", 0);
		// The preference defaults to false, so nothing happens until the setting is enabled.
		if(!preferences.getBoolean("pushmessage", false)){
			return;
		}
		int type = NetWorkUtils.getNetWorkType(context);
		showNotification(type);
		// Cancels the notification after a short countdown
		mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				second--;
				second = Math.max(0, second);
				
				if (second == 0){
					if (nm != null) {
						nm.cancel(NOTIFICATION_NUMBER);
					}
				}else{
					// Each tick queues the next until the counter reaches zero.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
			
		};
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void showNotification(int type) {
		// type 4: WIFI, type 0: no network
		if (type != 4) {
			String TickerText = "";
			String content = "";
			// Any type other than 0 and 4 gets the non-WIFI warning about data usage.
			if (type == 0) {
				TickerText = new StringBuilder(ctx.getResources().getString(R.string.app_name)).append("：您的网络已断开，请检查网络设置").toString();
				content = "您的网络已断开，请检查网络设置";
			} else {
				TickerText =  new StringBuilder(ctx.getResources().getString(R.string.app_name)).append("：您当前使用非WIFI网络").toString();
				content = "您当前使用非WIFI网络，会消耗大量的流量";
			}

			nm = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Built from an empty Intent that names no target component.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx,
					R.string.app_name, new Intent(), 0);
			Notification notify = new Notification();
			notify.icon = com.melsadex.join.homed.mobile.R.drawable.ic_app;
			notify.tickerText = TickerText;
			notify.when = System.currentTimeMillis();
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			// recoverBuilder carries the icon, ticker, time and flags set above into a builder,
			// which then adds the title, text and content intent.
			notify = Notification.Builder.recoverBuilder(ctx, notify).setContentTitle(ctx.getResources().getString(
					R.string.app_name)).setContentText(content).setContentIntent(contentIntent).build();
			// Defaults are set on the built notification, after build, so sound and vibration
			// apply when it is posted.
			notify.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			nm.notify(NOTIFICATION_NUMBER, notify);
		}
	}

}
