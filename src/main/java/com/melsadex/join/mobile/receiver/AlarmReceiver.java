/*
 * Handles a scheduled order broadcast by showing a non-cancelable system-alert dialog for the
 * ordered programme, running a 30-second countdown, and re-arming the alarm for the next order.
 * onReceive stores the context in mContext before anything else, because showMyDialog and the
 * countdown both depend on it. showMyDialog fills the dialog and text_time fields that the Handler
 * later reads. The countdown and both dialog buttons share the handler, and whichever acts first
 * removes the queued message so the others stop. Playback in VideoView_TV starts when the counter
 * reaches zero or when the user taps yes, while setNextAlarm runs on its own.
 */
package com.melsadex.join.mobile.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.mobile.application.MobileApplication;

public class AlarmReceiver extends BroadcastReceiver {
	Context mContext;
	Handler handler;
	/**
	 * Seconds left before playback starts by itself; each handler tick subtracts one, so starting
	 * from 30 the channel opens about 30 seconds after the broadcast.
	 */
	private int second = 30;
	/**
	 * Assigned in showMyDialog and null-checked by the handler before the label is updated.
	 */
	private TextView text_time;
	Dialog dialog = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this action is handled; any other action leaves the receiver doing nothing.
		if ("android.alarm.demo.action".equals(intent.getAction())) {
		mContext  = context;
		// The order arrives as a Serializable extra and is captured by the handler, so the same
		// channel id is used when the countdown expires.
		final OrderListObject.OrderInfo item  = (OrderListObject.OrderInfo) intent.getSerializableExtra("orderinfo");
		showMyDialog(item);
		// Rescheduling starts at once, in parallel with the dialog, so the next alarm is requested
		// whether or not the user watches this one.
		setNextAlarm();
		
		// Counts down once per second; at zero the dialog closes and the channel starts playing
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				second --;
				// The clamp keeps the counter at zero instead of letting it go negative.
				second = Math.max(0, second);
				
				if (second == 0)
				{
					if (dialog != null)
						dialog.dismiss();
					// Clearing any queued tick ends the chain, so playback is launched only once.
					this.removeMessages(0);
					Intent intent = new Intent(mContext, VideoView_TV.class);
					intent.putExtra("channelid", item.getChnl_id());
					intent.putExtra("type", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				else
				{
					if (text_time != null)
						text_time.setText(new StringBuilder(String.valueOf(second)).append("s").toString());
					// Each tick queues the next, so removing message 0 anywhere stops the whole
					// countdown.
					handler.sendEmptyMessageDelayed(0, 1000);
					super.handleMessage(msg);
				}
			}
		};
		
		// Posts the first tick that starts the countdown chain.
		handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	
	private void showMyDialog(final OrderListObject.OrderInfo item)
	{
		final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_order, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		// Not cancelable, so the dialog closes only through a button or the countdown; the
		// system-alert window type lets it appear from a receiver context that has no activity
		// window.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		
		StringBuilder sb = new StringBuilder()
		.append("您预定的: ")
		.append(item.getEvent_name())
		.append(" 即将播放，立即观看?");
		String str = sb.toString();
		text_time = (TextView) view.findViewById(R.id.dialog_time);
		TextView text_channel = (TextView) view.findViewById(R.id.dialog_channel);
		TextView text_content = (TextView) view.findViewById(R.id.dialog_content);
		TextView text_yes = (TextView) view.findViewById(R.id.dialog_yes);
		TextView text_no = (TextView) view.findViewById(R.id.dialog_no);
		text_channel.setText(item.getChnl_name());
		text_content.setText(str);
		
		text_yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The countdown is stopped first so it cannot launch a second VideoView_TV after
				// this one.
				handler.removeMessages(0);
				Intent intent = new Intent(mContext, VideoView_TV.class);
				intent.putExtra("channelid", item.getChnl_id());
				intent.putExtra("type", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				dialog.dismiss();
				
			}
		});
		
		text_no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removing the queued tick means declining never starts playback.
				handler.removeMessages(0);
				dialog.dismiss();
			}
		});
		
	}

	
	private void setNextAlarm()
	{
		
		long now = TimeHelper.getUTCtime();
		// The query asks for page 1 with 2 entries, starting at the current UTC time.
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
						// A null response sets no new alarm.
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
									// Example: with preOrderTime 300 and an order starting 200
									// after now, 200 is not greater than 300, so that order is
									// skipped. If none of the returned orders starts far enough
									// ahead, no alarm is set.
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
