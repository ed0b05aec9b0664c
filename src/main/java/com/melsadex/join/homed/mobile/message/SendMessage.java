/*
 * Sends remote-control commands from this phone to the user's set-top box over the WebSocket. Each
 * send method stores its action type and payload in instance fields, then calls getDevice to fetch
 * the home's device list. The response callback picks out this user's mobile and set-top box
 * entries into static fields. It then posts a message to a main-looper handler, which builds JSON
 * for the stored action and sends it prefixed with "f02|". Because the payload lives in shared
 * fields, the values sent are those present when the handler runs.
 */
package com.melsadex.join.homed.mobile.message;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.widget.ToastShow;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {
	
	static final String TAG = SendMessage.class.getSimpleName();
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static SendMessage sMessage;
	
	/**
	 * Static fields that getInstance clears and the device-list callback fills in.
	 */
	static Device mStb = null;
	public static Device mobileDevice = null;
	private Context mContext;
	
	/**
	 * The last requested action. The handler sends only for 10101, 10102 and 10103.
	 */
	public long actiontype = 0;
	int keyvalue = -1;
	int playstatus = 0;
	JSONArray parameter = new JSONArray();
	public ToastShow mToastShow;
	
	private Gson gson = new Gson();
	List<Device> mOnlineDevices = new ArrayList<Device>();
	
	public SendMessage(Context ctx){
		// The application context is used to start LoginActivity with FLAG_ACTIVITY_NEW_TASK.
		mContext = ctx.getApplicationContext();
		mToastShow = new ToastShow(ctx);
	}
	
	/**
	 * Later callers' contexts are ignored once the instance exists. Every call clears mStb and
	 * mobileDevice, so each send resolves the devices again.
	 */
	public static synchronized SendMessage getInstance(Context ctx){
		if (sMessage == null) {
			sMessage = new SendMessage(ctx);
		}
		mStb = null;
		mobileDevice = null;
		return sMessage;
	}
	
	/**
	 * Only records the values; the actual send happens later in the handler after the device list
	 * returns.
	 */
	public void sendKeyMessage(long action_type,int key_value){
		actiontype = action_type;
		keyvalue = key_value;
		getDevice();
	}
	
	public void sendPullMessage(long action_type){
		actiontype = action_type;
		getDevice();
	}
	
	/**
	 * The play status and parameter array are sent only when the action is 10102.
	 */
	public void sendPushMessage(long action_type,int play_status,JSONArray _parameter){
		actiontype = action_type;
		playstatus = play_status;
		parameter = _parameter;
		getDevice();
	}		
	
	
	/**
	 *  获取设备
	 */
	public void getDevice() {
		String url = Config.SERVER_ACCESS + "account/device/get_list";
		final RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("homeid", Config.homeId);
		params.put("isonline", "2");
	
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String JsonContent) {
						// A null response, such as a failed request, drops the command without any
						// message.
						if (JsonContent == null) return;
						Log.d(TAG, "deviceList:\n" + JsonContent);
						WebSocketManager.RespDevList resp = gson.fromJson(JsonContent, WebSocketManager.RespDevList.class);
						// Codes 9021 and 9022 are handled by opening login with "out" set to true,
						// and nothing is sent.
						if (resp.ret == 9021 || resp.ret == 9022) {
							System.out.println(" 退出登录：  " + TAG + "  getDeviceList");
							Intent intent =new Intent(mContext,LoginActivity.class);
							intent.putExtra("out", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							// what stays 0 (box offline) unless an entry for this user with type 1
							// or 2 is found. If several entries match, the last one in the list
							// wins.
							Message msg = new Message();
							msg.what = 0;
							mOnlineDevices = resp.list;
							if (mOnlineDevices != null) {
								Device dev;
								for (int i = 0; i < mOnlineDevices.size(); i++) {
									dev = mOnlineDevices.get(i);
									if (dev.device_type == 3 && dev.user_id == Config.uid_int) {
										mobileDevice = dev;
									}
									if ((dev.device_type == 1 || dev.device_type == 2)
											&& dev.user_id == Config.uid_int) {
										mStb = dev;
										msg.what = 1;
									}
								}

							}
							handler.sendMessage(msg);
						}
					}

				});
		
	}
	
	
	/**
	 * Bound to the main looper so that toasts and WebSocket calls run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Without this user's mobile entry, no command is sent. If a network is connected, the
			// WebSocket is reconnected; either way the user sees a toast.
			if (SendMessage.mobileDevice == null) {
				if (isNetworkAvailable(mContext)) {// 网络正常，socket断开重新连接
					WebSocketManager.getInstance(mContext).connect();
					mToastShow.toastShow("连接已断开，正在尝试重新连接，请稍后再试！");
				} else {
					mToastShow.toastShow("网络已断开！");
				}
				return;
			}
			switch (msg.what) {
			case 0:
				System.out.println("盒子不在线");
				mToastShow.toastShow("盒子不在线");
				break;

			case 1: {
				if (SendMessage.mStb == null) {
					System.out.println("mstb = null");
					return;
				}
				try {
					JSONObject json = new JSONObject();
					if (actiontype == 10103) {
						json.put("actiontype", 10103);
						json.put("srcuserid", Config.uid_int);
						json.put("srcdeviceid", Config.deviceid);
						json.put("srchomeid", Config.home_id);
						json.put("dstuserid", Config.uid_int);
						// Actions 10103 and 10102 send dstdeviceid as an Integer parsed with
						// Integer.valueOf, so device_id must be numeric. Action 10101 sends it as
						// the string.
						json.put("dstdeviceid", Integer.valueOf(mStb.device_id));
						json.put("dsthomeid", Config.home_id);
						// Each message gets a fresh random UUID as its session id.
						json.put("sessionid", UUID.randomUUID().toString());
						json.put("keyvalue", keyvalue);
						WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
					} else if (actiontype == 10102) {
						json.put("actiontype", 10102);
						json.put("srcuserid", Config.uid_int);
						json.put("srcdeviceid", Config.deviceid);
						json.put("srchomeid", Config.home_id);
						json.put("dstuserid", Config.uid_int);
						json.put("dstdeviceid", Integer.valueOf(mStb.device_id));
						json.put("dsthomeid", Config.home_id);
						json.put("sessionid", UUID.randomUUID().toString());
						json.put("playstatus", playstatus);
						json.put("parameter", parameter);
						WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
					} else if (actiontype == 10101) {
						json.put("actiontype", 10101);
						json.put("srcuserid", Config.uid_int);
						json.put("srcdeviceid", Config.deviceid);
						json.put("srchomeid", Config.home_id);
						json.put("dstuserid", Config.uid_int);
						json.put("dstdeviceid", mStb.device_id);
						json.put("dsthomeid", Config.home_id);
						json.put("sessionid", UUID.randomUUID().toString());
						WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns true as soon as any network reports CONNECTED. A null ConnectivityManager, or no
	 * connected network, gives false.
	 */
	public Boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
}
