/*
 * Plays a monitor channel full screen. onCreate reads the channel id extra, and getMonitorInfo
 * asks the server for the channel. When the response has ret 0, it builds a play URL from the
 * first demand_url and sets it on the VideoSurface. The listeners registered in onResume start
 * playback once the player is prepared. On an error or on completion, they show a toast and close
 * the activity.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorPlayActivity extends BaseActivity{
	public static final String TAG = "MonitorPlayActivity";
	/**
	 * Intent extra key under which callers pass the channel id string.
	 */
	public static final String PARAM_ID = "channelid";
	VideoSurface mVideoSurface;
	String channel_id;
	String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_monitor_play);
		channel_id = getIntent().getStringExtra(PARAM_ID);
		mVideoSurface=(VideoSurface)findViewById(R.id.videoview_video);
		getMonitorInfo();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When Config.islogin is 0, the activity leaves via back press.
		if(Config.islogin==0){
			onBackPressed();
		}
		// The listeners are registered again on every resume; each call sets the surface's
		// listener.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);
	}
	
    IMediaPlayer.OnPreparedListener prepareListener=new IMediaPlayer.OnPreparedListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(IMediaPlayer mp) {
			mVideoSurface.start();	
		}
	};
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(IMediaPlayer mp, int what, int error) {
			// Error 404 and 401 each get their own toast, and any other code is shown by its
			// number. In every case playback stops and the activity finishes, and returning true
			// marks the error as handled.
			if(error==404)
				Toast.makeText(MonitorPlayActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
			else if(error==401)
				Toast.makeText(MonitorPlayActivity.this, "鉴权失败", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(MonitorPlayActivity.this, "播放异常：" + error, Toast.LENGTH_SHORT).show();
			mVideoSurface.stopPlayback();
			finish();
			return true;
		}
	};
	IMediaPlayer.OnCompletionListener completeListener=new IMediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(IMediaPlayer mp) {
			Toast.makeText(MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	private void getMonitorInfo() {
		// For example, with channel_id "7" this requests
		// monitor/channel/get_info?accesstoken=<token>&chnlid=7 on SERVER_SLAVE.
		String requestUrl = Config.SERVER_SLAVE + "monitor/channel/get_info" +
				"?accesstoken="+ Config.access_token + 
				"&chnlid=" + channel_id
				;
		JSONApiHelper.callJSONAPI(MonitorPlayActivity.this, JSONApiHelper.CallbackType.NoCache,
				requestUrl, null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if(content!=null){
							try {
								JSONObject object =new JSONObject(content);
								int ret=object.getInt("ret");
								// A non-zero ret leaves the surface without a source, so nothing
								// plays and the screen stays open.
								if(ret==0){
									name=object.getString("chnl_name");
									// A missing chnl_name or demand_url key, or an empty
									// demand_url array, throws a JSONException, which is caught
									// below without playing anything.
									String demandUrl=object.getJSONArray("demand_url").getString(0);
									Log.i(TAG, "demandUrl:"+demandUrl);
									Uri.Builder builder=Uri.parse(demandUrl).buildUpon();
									builder.appendQueryParameter("playtype", "live");
									builder.appendQueryParameter("protocol", "http");
									builder.appendQueryParameter("accesstoken", Config.access_token);
									builder.appendQueryParameter("programid", channel_id);
									builder.appendQueryParameter("playtoken", "ABCDEFGHIGK");
									builder.appendQueryParameter("verifycode", Config.deviceid+"");
									builder.appendQueryParameter("auth", "no");
									String playUrl=builder.build().toString();
									if(mVideoSurface!=null)
										mVideoSurface.stopPlayback();
									// Once the surface reports the player is prepared,
									// prepareListener calls start.
									mVideoSurface.setVideoURI(Uri.parse(playUrl));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}});
	}
}
