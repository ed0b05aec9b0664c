/*
 * Handles the second order-alarm broadcast by posting a notification rather than a dialog. When
 * the "pushmessage" preference is on, the notification opens VideoView_TV on the ordered channel.
 * The receiver then re-arms the alarm for the next order in every case. onReceive stores the
 * context in ctx before showNotification uses it. setNextAlarm follows the same logic as the one
 * in AlarmReceiver: it fetches the order list from the current UTC time and passes the first order
 * far enough ahead to MobileApplication.setAlarm.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.media.R;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.mobile.application.MobileApplication;

public class NewAlarmReceiver extends BroadcastReceiver {
	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.newalarm.demo.action".equals(intent.getAction())) {
			System.out.println("newalarm received");
			ctx = context;
			SharedPreferences preferences = context.getSharedPreferences("set", 0);
			// Only the notification depends on the setting; setNextAlarm runs either way, so the
			// chain of alarms continues even with notifications off.
			if(preferences.getBoolean("pushmessage", false)){
				final OrderListObject.OrderInfo item = (OrderListObject.OrderInfo) intent.getSerializableExtra("orderinfo");
				showNotification(item);
			}
			setNextAlarm();
		}
	}


	private void showNotification(final OrderListObject.OrderInfo content) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ctx, VideoView_TV.class);
		intent.putExtra("channelid", content.getChnl_id());
		intent.putExtra("type", 1);
		// CLEAR_TOP brings an existing VideoView_TV to the top instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of any earlier pending
		// intent, so a tap opens the latest order's channel.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification();
		notify.icon = com.melsadex.join.homed.mobile.R.drawable.ic_app;
		// The formatted start time is appended to the app name in the notification title.
		String starttime = TimeHelper.getTimeString_e(content.getStart_time());
		StringBuilder sb = new StringBuilder()
		.append("您预定的: ")
		.append(content.getEvent_name())
		.append(" 即将播放，立即观看?");
		String str = sb.toString();
		notify.tickerText = new StringBuilder(ctx.getResources().getString(R.string.app_name)).append("：您预定的节目即将播放").toString();
		notify.when = System.currentTimeMillis();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify = Notification.Builder.recoverBuilder(ctx, notify).setContentTitle(new StringBuilder(ctx.getResources().getString(R.string.app_name))
				.append("  ")
				.append(starttime).toString()).setContentText(str).setContentIntent(contentIntent).build();
		notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// The fixed ID 1 means each new order notification replaces the previous one.
		nm.notify(1, notify);

	}

	/**
	 * Requests up to two orders starting from now and schedules the first one that is far enough
	 * ahead.
	 */
	private void setNextAlarm()
	{

		long now = TimeHelper.getUTCtime();
		String url = new StringBuilder(String.valueOf(Config.SERVER_SLAVE))
				.append("media/event/get_order_list?")
				.append("accesstoken=")
				.append(Config.access_token)
				.append("&pageidx=1&pagenum=2")
				.append("&starttime=")
				.append(now)
				.toString();

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, null,
				new JSONApiHelper.StringResponseListener()
				{

					@Override
					public void onResponse(String json)
					{
						if (json != null)
						{
							GsonBuilder gb = new GsonBuilder();
							Gson gson = gb.create();
							final OrderListObject content = gson.fromJson(
									json, OrderListObject.class);
							if (content.getOrderInfoList() != null
									&& content.getOrderInfoList().size() > 0)
							{
								// Schedule the first order that starts later than the advance notice time
								for (final OrderListObject.OrderInfo info : content
										.getOrderInfoList())
								{
									// Example: with preOrderTime 300, an order starting 500 after
									// now qualifies because 500 is greater than 300; the loop then
									// breaks, so only one alarm is set.
									if (info.getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime)
									{
										MobileApplication.sApp.setAlarm(info);
										break;
									}
								}
							}
						}
					}
				});

	}

}
