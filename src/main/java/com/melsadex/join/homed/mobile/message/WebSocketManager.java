/*
 * Keeps at most one client per process through a synchronized singleton built on the application
 * context. connect rebuilds the URI from Config each time and reuses the open client only if the
 * URI matches. Incoming frames are posted from the socket's thread to the main looper, where
 * receive turns a 10102 frame into an Intent for VideoView_TV or VideoView_Movie. Look-back needs
 * one more server call for its series id before the player starts.
 */
package com.melsadex.join.homed.mobile.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.Config;

import java.net.URI;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's websocket to the message server. The user and device ids go in the query of
 * Config.WS_URL, so the server lists this phone online in account/device/get_list. A 10102 frame
 * that comes back (the box's answer to a pull) opens the player for what the box plays.
 */
public class WebSocketManager {

	static final String TAG = WebSocketManager.class.getSimpleName();

	private static WebSocketManager sManager;

	private Context mContext;
	private WebSocketClient mClient;
	/**
	 * WebSocketClient calls onMessage on its own thread; this handler moves receive, and the
	 * activities it starts, onto the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** Filled by Gson from account/device/get_list. */
	public static class RespDevList {
		public int ret;
		public List<Device> list;
	}

	private WebSocketManager(Context ctx) {
		// The singleton keeps this context for the life of the process, so it takes the
		// application context rather than an activity.
		mContext = ctx.getApplicationContext();
	}

	public static synchronized WebSocketManager getInstance(Context ctx) {
		if (sManager == null) {
			sManager = new WebSocketManager(ctx);
		}
		return sManager;
	}

	/** Connects, or connects again when the socket is closed or the user has changed. */
	public synchronized void connect() {
		URI uri = URI.create(Config.WS_URL + "?userid=" + Config.uid + "&deviceid=" + Config.deviceid);
		if (mClient != null) {
			// An open client for the same URI is kept; a closed one, or one made for other userid
			// or deviceid values, is closed and replaced.
			if (!mClient.isClosed() && uri.equals(mClient.getURI())) return;
			mClient.close();
		}
		mClient = new WebSocketClient(uri) {

			@Override
			public void onOpen(ServerHandshake handshake) {
				Log.d(TAG, "open " + getURI());
			}

			@Override
			public void onMessage(final String message) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						receive(message);
					}
				});
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.d(TAG, "close " + code + " " + reason);
			}

			@Override
			public void onError(Exception ex) {
				Log.d(TAG, "error " + ex);
			}
		};
		// connect returns at once; the handshake completes on the client's own thread and onOpen
		// logs it.
		mClient.connect();
	}

	public synchronized void send(String text) {
		// Text sent before the socket opens or after it closes is dropped, not queued.
		if (mClient != null && mClient.isOpen()) {
			mClient.send(text);
		}
	}

	public synchronized void abortWebsocket() {
		if (mClient != null) {
			mClient.close();
			// Clearing the field makes the next connect build a fresh client.
			mClient = null;
		}
	}

	/**
	 * A 10102 frame: playstatus 1 live, 2 video, 3 time-shift, 4 look-back, with one parameter
	 * object holding the programme and offtime in seconds.
	 */
	void receive(String message) {
		try {
			// The JSON starts after the first '|'; without one, indexOf gives -1 and the whole
			// message is parsed.
			JSONObject json = new JSONObject(message.substring(message.indexOf('|') + 1));
			if (json.optLong("actiontype") != 10102) return;
			JSONObject p = json.getJSONArray("parameter").getJSONObject(0);
			Intent intent = new Intent();
			switch (json.optInt("playstatus")) {
			case 1:
				intent.setClassName(mContext, "com.melsadex.join.homed.mobile.VideoView_TV");
				intent.putExtra("type", 1);
				intent.putExtra("channelid", p.getString("channelid"));
				break;
			case 3:
				intent.setClassName(mContext, "com.melsadex.join.homed.mobile.VideoView_TV");
				intent.putExtra("type", 4);
				intent.putExtra("channelid", p.getString("channelid"));
				intent.putExtra("eventid", p.optString("eventid"));
				intent.putExtra("starttime", p.optString("starttime", "0"));
				intent.putExtra("endtime", p.optString("endtime", "0"));
				intent.putExtra("seektime", p.optString("offtime", "0"));
				// shifttype is 1 when the frame carries a nonzero starttime, and 0 when it is
				// missing or zero.
				intent.putExtra("shifttype", p.optLong("starttime") != 0 ? 1 : 0);
				JSONArray url = p.optJSONArray("url");
				if (url != null) intent.putExtra("url", url.optString(0));
				break;
			case 2:
				intent.setClassName(mContext, "com.melsadex.join.homed.mobile.VideoView_Movie");
				intent.putExtra("type", 2);
				intent.putExtra("vodid", p.getString("videoid"));
				intent.putExtra("offtime", p.optInt("offtime"));
				break;
			case 4:
				intent.setClassName(mContext, "com.melsadex.join.homed.mobile.VideoView_Movie");
				intent.putExtra("type", 3);
				intent.putExtra("vodid", p.getString("eventid"));
				intent.putExtra("offtime", p.optInt("offtime"));
				// Returns here because startWithSeries starts the player itself once the series id
				// arrives.
				startWithSeries(intent, p.getString("eventid"));
				return;
			default:
				return;
			}
			start(intent);
		} catch (Exception e) {
			Log.d(TAG, "frame " + message + ": " + e);
		}
	}

	/** The look-back player needs the event's series id, which the frame does not carry. */
	private void startWithSeries(final Intent intent, String eventid) {
		String url = Config.SERVER_SLAVE + "media/event/get_info?accesstoken=" + Config.access_token
				+ "&eventid=" + eventid + "&deviceid=" + Config.deviceid;
		JSONApiHelper.callJSONAPI(mContext, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// With no answer the look-back player is not started at all.
						if (content == null) return;
						try {
							intent.putExtra("series_id", new JSONObject(content).optString("series_id"));
							start(intent);
						} catch (JSONException e) {
							Log.d(TAG, "event " + content + ": " + e);
						}
					}
				});
	}

	private void start(Intent intent) {
		// NEW_TASK is needed because mContext is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
