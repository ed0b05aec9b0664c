/*
 * Full-screen landscape player for a channel, either live (TYPE_TV) or time-shifted (TYPE_TSTV).
 * onResume attaches the player listeners and then either shows a login or non-Wi-Fi reminder or
 * calls checkNetWork. Loading runs through getChannelList, then getPlayChannel, then optionally
 * unlockDialog and unlockChannel, then getChannelInfo, and ends in playTV or playTSTV, which
 * rebuild the stream address from shared fields (type, channelItem, playtoken, playRate, playmode,
 * tsBaseUrl) each time. In time-shift mode the playback offset is saved into seektime on pause, on
 * a rate change or when the network drops, and onPrepared seeks back to it. Screen gestures,
 * buttons and MoreListener callbacks drive the MediaController, the dialog fragments and channel
 * switching.
 */
package com.melsadex.join.homed.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.DetailFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.videoviewfragment.ProgramSwitchFragment;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared between asynchronous network callbacks and UI listeners, all of which run
 * on the main thread, so each play method reads whatever values the last callback left.
 */
public class VideoView_TV extends BaseActivity {

	MobileApplication mobileApplication;
	VideoSurface mVideoSurface;
	Button pushScreenButton, tsButton, programButton, rateButton, moreButton;
	TextView mName;
	private View remindView;
	SharedPreferences preferences;
	public static String TAG = VideoView_TV.class.getSimpleName();
	SeekPreviewHandler mSeekPreviewHandler;
	MediaController mMediaController;
	PopupWindow popupWindow;
	/**
	 * live_url and tstv_url come from the channel's URL lists in getPlayChannel. tsBaseUrl is the
	 * address that playTSTV appends its query to, and playUrl holds the last built address
	 * (initially the intent's URL).
	 */
	String live_url, tstv_url, tsstarttime, tsendtime, eventid, playUrl,
			playtoken, tsBaseUrl;
	private ChannelListObject.ChannelListItem channelItem = null;
	/**
	 * akeyshift becomes true when the user switches from live to time-shift, and makes playTSTV
	 * take its window from eventItem. out is cleared when playback catches up with live, so the
	 * next 5225/404 error is absorbed once instead of closing the screen.
	 */
	private Boolean akeyshift = false, out = true;
	/**
	 * 0 or 1. The favorite callback flips it with (isFavorite + 1) % 2, and MoreFragment gets it
	 * as a boolean.
	 */
	private int isFavorite = 0;
	List<ChannelListObject.ChannelListItem> mChannelList = new ArrayList<ChannelListObject.ChannelListItem>();
	List<EventListObject.EventListItem> mEventList = new ArrayList<EventListObject.EventListItem>();
	private EventListObject.EventListItem eventItem = null;
	/**
	 * Playback offset in whole seconds from the stream's start time, kept as a string. For
	 * example, a present time of 1,000,095,500 ms and a start of 1,000,000,000 ms give "95".
	 */
	String channel_id, seektime = "0";
	/**
	 * Changes at runtime. Catching up with live, the time-shift button, the next action and the
	 * end of playback all switch it.
	 */
	int type = TYPE_TV;
	public static final int TYPE_TV = 1;
	public static final int TYPE_TSTV = 4;
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_ID = "channelid";
	public static final String PARAM_URL = "url";
	public static final String PARAM_EVENTID = "eventid";
	public static final String PARAM_STARTTIME = "starttime";
	public static final String PARAM_ENDTIME = "endtime";
	public static final String PARAM_SEEKTIME = "seektime";
	public static final String PARAM_SHIFTTYPE = "shifttype";
	public static final String PARAM_PLAYTOKEN = "playtoken";
	/**
	 * playmode 0 selects protocol=http and surface mode 3, and any other value selects hls and
	 * mode 4. It is reread from preferences on every resume. shifttype's initial 1 is always
	 * overwritten in onCreate, defaulting to 0 when the extra is absent.
	 */
	int playmode = 0, shifttype = 1;
	/**
	 * "normal" adds no rate parameter to the URL. Other values are the tags of the rate popup
	 * items.
	 */
	String playRate = "normal";
	Boolean isSlide = false;
	/**
	 * Set to false only by doPause, so the network receiver prompts to resume only after a
	 * disconnect has paused playback.
	 */
	boolean networkAvailable = true;
	private float mDownX, mDownY;
	/**
	 * operation is the gesture chosen for the current touch: 0 none yet, 1 seek, 2 brightness, 3
	 * volume, 4 channel swipe. It is reset to 0 on every ACTION_UP.
	 */
	private int mSlop, operation = 0;

	// fragment id
	private static final int Fragment_more = 1;
	/**
	 * These ids are also the fragment tags, as decimal strings, that switchFragment uses to find
	 * an existing dialog.
	 */
	private static final int Fragment_channel = 2;
	private static final int Fragment_program = 3;
	private static final int Fragment_recommend = 4;
	private static final int Fragment_share = 5;
	private static final int Fragment_detail = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// onCreate only reads the launch extras and builds the views. Playback starts later from
		// onResume.
		type = getIntent().getIntExtra(PARAM_TYPE, TYPE_TV);
		channel_id = getIntent().getStringExtra(PARAM_ID);
		tsBaseUrl = playUrl = getIntent().getStringExtra(PARAM_URL);
		eventid = getIntent().getStringExtra(PARAM_EVENTID);
		tsstarttime = getIntent().getStringExtra(PARAM_STARTTIME);
		tsendtime = getIntent().getStringExtra(PARAM_ENDTIME);
		seektime = getIntent().getStringExtra(PARAM_SEEKTIME);
		playtoken = getIntent().getStringExtra(PARAM_PLAYTOKEN);
		shifttype = getIntent().getIntExtra(PARAM_SHIFTTYPE, 0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_video_view__tv);

		// The same "set" preferences hold "playstyles" (read into playmode) and the non-Wi-Fi
		// reminder flags used by checkNetWork.
		preferences = getSharedPreferences("set", Context.MODE_PRIVATE);
		initUI();
	}

	private void initUI() {
		System.out.println("VideoView_TV,initUI");
		ViewConfiguration vc = ViewConfiguration.get(this);
		// Moves shorter than this touch slop on both axes are ignored by onTouchEvent, so a tap
		// never starts a gesture.
		mSlop = vc.getScaledTouchSlop();

		mName = (TextView) findViewById(R.id.video_name);
		remindView = findViewById(R.id.remind_fragmentholder);
		remindView.setVisibility(View.INVISIBLE);
		pushScreenButton = (Button) findViewById(R.id.video_push);
		pushScreenButton.setText("推屏");
		pushScreenButton.setEnabled(true);
		pushScreenButton.setOnClickListener(pushListener);

		tsButton = (Button) findViewById(R.id.video_timeshift);
		tsButton.setText("从头看");
		tsButton.setEnabled(true);
		tsButton.setVisibility(View.VISIBLE);
		tsButton.setOnClickListener(tsListener);

		programButton = (Button) findViewById(R.id.video_program);
		programButton.setText("节目");
		programButton.setEnabled(true);
		programButton.setVisibility(View.VISIBLE);
		programButton.setOnClickListener(programListener);

		rateButton = (Button) findViewById(R.id.video_epizode);
		rateButton.setText("原画");
		rateButton.setEnabled(true);
		rateButton.setVisibility(View.VISIBLE);
		rateButton.setOnClickListener(rateButtonListener);

		moreButton = (Button) findViewById(R.id.video_more);
		moreButton.setText("丈");
		moreButton.setEnabled(true);
		moreButton.setVisibility(View.VISIBLE);
		// The label is drawn with the Icon typeface rather than as plain text.
		Icon.applyTypeface(moreButton.getContext(), moreButton.getPaint());
		moreButton.setOnClickListener(moreListener);

		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		// The controller's progress hook is overridden to detect when time-shifted playback
		// reaches the wall clock and to hand over to live.
		mMediaController = new MediaController(findViewById(R.id.video_controller), type) {
			@Override
			protected int setProgress() {
				// Only checked when the stream reports an end time. A zero end time leaves
				// progress to the base controller.
				if (type == TYPE_TSTV && mVideoSurface.getEndTime() != 0) {
					if (mVideoSurface.getPresentTime() >= System.currentTimeMillis()) {
						// Clearing out lets errorListener ignore one following 5225/404 error
						// instead of finishing.
						out = false;
						type = TYPE_TV;
						Toast.makeText(VideoView_TV.this, "追上直播",
								Toast.LENGTH_SHORT).show();
						System.out.println("eeeeeeeeeeeeeeeeeeeeeee");

						playTV();
						// Returns 0 rather than the base progress, because playTV has just
						// replaced the stream.
						return 0;
					}
				}
				return super.setProgress();

			}
		};
		mVideoSurface.setMediaController(mMediaController);
		mMediaController.setOrientation(MediaController.LANDSCAPE);
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
		mMediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
		mMediaController.setMessageView(
				(TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mMediaController.setMoreListener(moreItemListener);
	}

	/**
	 * Requests the first page of up to 20 events for the channel with pfflag=1 and keeps the first
	 * event whose status is "0". Nothing is requested while channel_id is null, and eventItem
	 * keeps its old value when no event matches. eventItem later bounds the time-shift window and
	 * feeds the detail fragment.
	 */
	private void getPFData() {
		String urlString;
		if (channel_id != null) {
			urlString = Config.SERVER_SLAVE + "media/event/get_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("pageidx", "1");
			params.put("pagenum", "20");
			params.put("chnlid", channel_id);
			params.put("pfflag", "1");

			JSONApiHelper.callJSONAPI(this,
					JSONApiHelper.CallbackType.ForceUpdate, urlString, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								EventListObject response = gson.fromJson(
										content, EventListObject.class);
								for (EventListObject.EventListItem item : response
										.getEvent_list()) {
									if (item.getStatus().equals("0")) {
										eventItem = item;
										mMediaController.setEventItem(eventItem);
										return;
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Loads up to 500 channels in one uncached page and drops those with is_hide == 1.
	 * mChannelList is replaced only when the response has a list, so the indices used by
	 * onChannelSwitch always refer to the filtered list.
	 */
	private void getChannelList() {
		String urlString = Config.SERVER_SLAVE
				+ "media/channel/get_list?accesstoken=" + Config.access_token
				+ "&pageidx=1&pagenum=500";
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache, urlString, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							ChannelListObject response = gson.fromJson(content,
									ChannelListObject.class);
							if (response.getChnl_list() != null) {
								mChannelList = response.getChnl_list();
								// Hidden items are collected first and removed afterwards, because
								// removing inside the for-each loop would throw
								// ConcurrentModificationException.
								List<ChannelListObject.ChannelListItem> deleteList = new ArrayList<ChannelListObject.ChannelListItem>();
								for (ChannelListObject.ChannelListItem item : mChannelList) {

									if (item.getIs_hide() == 1)
										deleteList.add(item);

								}
								mChannelList.removeAll(deleteList);
								getPlayChannel();
							}
						}
					}
				});
	}

	/**
	 * Searches mChannelList by channel_id only while channelItem is null, so callers that switch
	 * channels set channelItem first. A missing channel, or fewer than two live URLs, shows a
	 * message and finishes the activity.
	 */
	private void getPlayChannel() {
		if (channelItem == null) {
			for (ChannelListObject.ChannelListItem item : mChannelList) {
				if (item.getChnl_id().equals(channel_id)) {
					channelItem = item;
					break;
				}
			}
			if (channelItem == null) {
				Toast.makeText(this, "暂时无法播放", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		if (channelItem.getLivetv_url() == null
				|| channelItem.getLivetv_url().size() < 2) {
			Toast.makeText(this, "播放地址有误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		live_url = channelItem.getLivetv_url().get(1);

		// Channels without time-shift support leave tstv_url as it was.
		if (channelItem.getIs_tstv() == 1)
			tstv_url = channelItem.getTstv_url().get(0);

		isFavorite = channelItem.getIs_favorite();
		// Requested before the lock check, so the current event loads even while the unlock dialog
		// is open.
		getPFData();
		// A locked channel needs a password unless Config.is_super_user is 1. Otherwise playback
		// proceeds right away.
		if (channelItem.getIs_lock() != 0 && Config.is_super_user != 1) {
			unlockDialog();
		} else {

			// Live playback first fetches a fresh play token through getChannelInfo(String).
			// Time-shift plays directly with the intent's URL and token.
			if (type == TYPE_TV) {
				getChannelInfo(channel_id);
				if (channelItem.getPf_info() != null)
					eventid = channelItem.getPf_info().get(0).getId();
			} else
				playTSTV();
		}
	}

	/**
	 * A password-masked input. Unlock sends it to unlockChannel, and cancel leaves the screen
	 * through onBackPressed.
	 */
	void unlockDialog() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("请输入密码解锁 " + channelItem.getChnl_name()).setView(input);
		builder.setPositiveButton("解锁",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString();
						unlockChannel(channel_id, value);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
		builder.create().show();
	}

	/**
	 * Only the MD5 digest of the password goes into the URL. A null response does nothing, and a
	 * JSON parse error only prints its stack trace, so in both cases nothing starts playing.
	 */
	void unlockChannel(String id, String pwd) {
		String urlString = Config.SERVER_SLAVE + "lock/unlock?accesstoken="
				+ Config.access_token + "&id=" + id + "&pwd="
				+ OperationUtils.getMD5(pwd);
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache, urlString, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getdata: " + content);
							JSONObject json;
							try {
								json = new JSONObject(content);
								int ret = json.getInt("ret");
								// ret 0 continues exactly like the unlocked branch of
								// getPlayChannel.
								if (ret == 0) {
									if (type == TYPE_TV) {
										getChannelInfo(channel_id);
										if (channelItem.getPf_info() != null)
											eventid = channelItem.getPf_info()
													.get(0).getId();
									} else
										playTSTV();
								} else if (ret == 61000) {
									Toast.makeText(VideoView_TV.this, "密码输入错误",
											Toast.LENGTH_SHORT).show();
									onBackPressed();
								} else {
									Toast.makeText(VideoView_TV.this, "解锁失败",
											Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Runs before each live start. On ret 0 it stores the play token and calls playTV, on a
	 * nonzero ret it does nothing, and a null response leaves the screen.
	 */
	void getChannelInfo(String channelid) {
		String urlString = Config.SERVER_SLAVE
				+ "media/channel/get_info?accesstoken=" + Config.access_token
				+ "&chnlid=" + channelid + "&verifycode=" + Config.deviceid;
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache, urlString, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							ChannelDetail channelDetail = gson.fromJson(
									content, ChannelDetail.class);
							if (channelDetail.getRet() == 0) {
								playtoken = channelDetail.getPlay_token();
								playTV();
							}
						} else {
							onBackPressed();
						}
					}
				});
	}

	/**
	 * Builds the live address from the first livetv_url entry. With playmode 1 and playRate "hd"
	 * the appended query reads playtype=live, protocol=hls, accesstoken, programid, playtoken,
	 * rate=hd, verifycode, auth=no. For server versions other than 33 and 35, playUrl keeps its
	 * previous value.
	 */
	void playTV() {
		if (Config.Server_Version == 35) {
			playUrl = channelItem.getLivetv_url().get(0);
			// An empty first URL returns before stopping the current stream, so playback continues
			// unchanged.
			if (TextUtils.isEmpty(playUrl))
				return;
			Uri.Builder builder = Uri.parse(playUrl).buildUpon();
			builder.appendQueryParameter("playtype", "live");
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", channelItem.getChnl_id());
			builder.appendQueryParameter("playtoken", playtoken);
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");
			playUrl = builder.build().toString();
		} else if (Config.Server_Version == 33) {
			playUrl = channelItem.getLivetv_url().get(0);
			if (TextUtils.isEmpty(playUrl))
				return;
			Uri.Builder builder = Uri.parse(playUrl).buildUpon();
			builder.appendQueryParameter("playtype", "live");
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", channelItem.getChnl_id());
			builder.appendQueryParameter("playtoken", playtoken);
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");
			playUrl = builder.build().toString();
		}
		mMediaController.setVideoType(TYPE_TV);
		System.out.println("TYPE_TV,playUrl:" + playUrl);
		// The old stream is stopped before the new URI is set, so two streams never play at once.
		if (mVideoSurface != null)
			mVideoSurface.stopPlayback();
		if (playmode == 0)
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 3);
		else
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 4);
		// Keeps channel_id in step with channelItem after a channel switch.
		channel_id = channelItem.getChnl_id();
		// chnl_num must parse as an integer. "7" is shown as "007".
		String chnl_num = String.format("%03d", Integer.valueOf(channelItem.getChnl_num()));
		mName.setText(chnl_num + "     " + channelItem.getChnl_name());
		mName.setGravity(Gravity.CENTER);
		tsButton.setText("从头看");

	}

	/**
	 * Needs a non-empty playUrl. The window comes either from the current event (akeyshift) or
	 * from the intent's start and end strings, and the rest of the query matches playTV except
	 * that playtype is timeshift and programid is channel_id.
	 */
	void playTSTV() {
		if (TextUtils.isEmpty(playUrl)) {
			showTip("频道暂不支持时移播放！");
			return;
		}
		// Built from the time-shift address, not from playUrl, which holds the last built one.
		Uri.Builder builder = Uri.parse(tsBaseUrl).buildUpon();

		// eventItem must already be loaded by getPFData. Its start and end times are formatted
		// with TimeHelper.getDateTime_d.
		if (akeyshift) {
			builder.appendQueryParameter("starttime",
					TimeHelper.getDateTime_d(eventItem.getStart_time()));
			builder.appendQueryParameter("endtime",
					TimeHelper.getDateTime_d(eventItem.getEnd_time()));

		} else {
			// A start of "0" passes both strings through unformatted. Any other start requires
			// both strings to parse as long values.
			if (tsstarttime.equals("0")) {
				builder.appendQueryParameter("starttime", tsstarttime);
				builder.appendQueryParameter("endtime", tsendtime);

			} else {
				builder.appendQueryParameter("starttime", TimeHelper
						.getDateTime_d(Long.parseLong(tsstarttime)));
				builder.appendQueryParameter("endtime",
						TimeHelper.getDateTime_d(Long.parseLong(tsendtime)));
			}

		}

		if (Config.Server_Version == 35) {
			builder.appendQueryParameter("playtype", "timeshift");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("playtoken", playtoken);
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("programid", channel_id);
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");
			playUrl = builder.build().toString();
		} else if (Config.Server_Version == 33) {
			builder.appendQueryParameter("playtype", "timeshift");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("playtoken", playtoken);
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("programid", channel_id);
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");
			playUrl = builder.build().toString();
		}
		System.out.println("TSTV,playurl: " + playUrl);
		mMediaController.setVideoType(TYPE_TSTV);

		if (mVideoSurface != null)
			mVideoSurface.stopPlayback();

		if (playmode == 0)
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 3);

		else
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 4);

		// The same button now offers the way back to live, as tsListener checks type.
		tsButton.setText("直播");
		String chnl_num = String.format("%03d", Integer.valueOf(channelItem.getChnl_num()));
		mName.setText(chnl_num + "     " + channelItem.getChnl_name());
		mName.setGravity(Gravity.CENTER);
	}

	/**
	 * Network type 0 shows a message and leaves the screen. Types 1–3 may first show the reminder
	 * fragment of type 2. Type 4 loads channels directly, and any other value does nothing.
	 */
	public void checkNetWork() {
		int mtype = NetWorkUtils.getNetWorkType(VideoView_TV.this);
		System.out.println("NetWorkUtils.getNetWorkType:  " + mtype);

		switch (mtype) {
		case 0:
			Toast.makeText(VideoView_TV.this, "当前网络不可用！", Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
			break;
		case 1:
		case 2:
		case 3:
			SharedPreferences preferences = getSharedPreferences("set",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			int remindtimes = preferences.getInt("nonwifiremind", 1);
			Boolean isRemind = preferences.getBoolean("isRemind", false);

			// nonwifiremind defaults to 1, which means remind every time. With 0 the reminder
			// shows only once: it sets isRemind, so the next resume goes straight to
			// getChannelList. Any other value never reminds.
			if (remindtimes == 1 || (remindtimes == 0 && !isRemind)) {
				if (remindtimes == 0)
					editor.putBoolean("isRemind", true).commit();
				// Loading continues only when the reminder's button reaches remindListener case 2.
				showRemindFragment(2);
			} else {
				getChannelList();
			}
			break;
		case 4:
			getChannelList();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The first move past the slop fixes the gesture for the rest of the touch. A dominant
	 * horizontal move seeks in time-shift or swipes channels in live. A vertical move adjusts
	 * brightness on the left half of the screen and volume on the right half.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
				if (operation == 0) {// 进度条/亮度/音量未启动
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {// 滑动方向
						if (type == TYPE_TV)
							operation = 4;
						if (type == TYPE_TSTV)
							operation = 1;
					} else {
						// Horizontal positions are measured against Config.screenHeight and
						// vertical ones against Config.screenWidth, consistently in every branch
						// below.
						if (mDownX < Config.screenHeight / 2)
							operation = 2;
						else
							operation = 3;
					}
					mMediaController.showMessage(operation);
				} else if (operation == 1) {
					// Evaluated left to right, so 300 px on a screenHeight of 1920 gives 300 /
					// 1920 / 2 ≈ 0.078.
					float percent = deltaX / Config.screenHeight / 2;
					mMediaController.showProgress(percent);

				} else if (operation == 2) {
					// Negated so that dragging up gives a positive change. A 216 px rise on a
					// screenWidth of 1080 gives 0.2.
					float percent = -deltaY / Config.screenWidth;
					mMediaController.onBrightnessSlide(percent);
				} else if (operation == 3) {
					// Volume moves 1.5 times faster than brightness, so the same 216 px rise gives
					// 0.3.
					float percent = (float) ((-1.5) * deltaY / Config.screenWidth);
					mMediaController.onVolumeSlide(percent);
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			float deltaX1 = event.getX() - mDownX;
			float deltaY1 = event.getY() - mDownY;
			// A channel switch needs a horizontal travel above one fifth of screenHeight (384 px
			// for 1920) and a vertical travel below half of screenWidth. A rightward swipe passes
			// true.
			if (operation == 4 && Math.abs(deltaX1) > Config.screenHeight / 5
					&& Math.abs(deltaY1) < Config.screenWidth / 2) {
				mMediaController.switchChannel(deltaX1 > 0);
			}

			if (operation != 0)
				mMediaController.dismissMessage(operation);
			operation = 0;
			break;
		default:
			break;
		}

		// Every touch event is consumed so that gestures keep receiving their move and up events.
		return true;
	}

	/**
	 * The popup width is screenHeight/9 in live and /10 otherwise. It opens 150 dp above the
	 * button and dismisses itself after 3 s.
	 */
	private void showPopUp(View v) {
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_window,
				null, false);
		if (type == TYPE_TV)
			popupWindow = new PopupWindow(popView, Config.screenHeight / 9,
					LayoutParams.WRAP_CONTENT);
		else
			popupWindow = new PopupWindow(popView, Config.screenHeight / 10,
					LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView shd = ((TextView) popView.findViewById(R.id.shd));
		shd.setOnClickListener(selectRateListener);
		TextView hd = ((TextView) popView.findViewById(R.id.hd));
		hd.setOnClickListener(selectRateListener);
		TextView sd = ((TextView) popView.findViewById(R.id.sd));
		sd.setOnClickListener(selectRateListener);
		TextView ld = ((TextView) popView.findViewById(R.id.ld));
		ld.setOnClickListener(selectRateListener);
		TextView normal = ((TextView) popView.findViewById(R.id.normal));
		normal.setOnClickListener(selectRateListener);
		List<String> rateList = channelItem.getRate_list();
		// Items are only enabled here, never disabled, so an item's other state comes from the
		// layout. A null rate list leaves every item as inflated.
		if (rateList != null) {
			if (rateList.contains("shd"))
				shd.setEnabled(true);
			if (rateList.contains("hd"))
				hd.setEnabled(true);
			if (rateList.contains("sd"))
				sd.setEnabled(true);
			if (rateList.contains("ld"))
				ld.setEnabled(true);
		}

		// The current rate's item is highlighted with the theme color.
		if (playRate.equals("shd"))
			shd.setBackgroundColor(getResources().getColor(
					Config.currentThemeColorId));
		if (playRate.equals("hd"))
			hd.setBackgroundColor(getResources().getColor(
					Config.currentThemeColorId));
		if (playRate.equals("sd"))
			sd.setBackgroundColor(getResources().getColor(
					Config.currentThemeColorId));
		if (playRate.equals("ld"))
			ld.setBackgroundColor(getResources().getColor(
					Config.currentThemeColorId));
		if (playRate.equals("normal"))
			normal.setBackgroundColor(getResources().getColor(
					Config.currentThemeColorId));

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - (int) Config.dp2px(150));
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 3000);
	}

	/**
	 * Each popup item's tag holds its rate key. Choosing the current rate again does nothing. Any
	 * other choice relabels rateButton and restarts playback with the new rate.
	 */
	View.OnClickListener selectRateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			if (!playRate.equals(v.getTag().toString())) {
				playRate = v.getTag().toString();
				if (playRate.equals("shd"))
					rateButton.setText("超高清");
				if (playRate.equals("hd"))
					rateButton.setText("高清");
				if (playRate.equals("sd"))
					rateButton.setText("标清");
				if (playRate.equals("ld"))
					rateButton.setText("流畅");
				if (playRate.equals("normal"))
					rateButton.setText("原画");
				if (type == TYPE_TV) {
					playTV();
				} else {
					// The time-shift offset is saved first so that onPrepared resumes at the same
					// point. An offset of 95,500 ms becomes "95" through integer division.
					seektime = (mVideoSurface.getPresentTime() - mVideoSurface
							.getStartTime()) / 1000
							+ "";
					playTSTV();
				}
			}
		}
	};

	public void showTip(String content) {
		MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	/**
	 * Both buttons hide the reminder and the controller. 1 opens LoginActivity in a new task, and
	 * 2 continues loading the channel list.
	 */
	RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
		@Override
		public void onButtonClick(int type) {
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (type) {
			case 1:
				Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 2:
				getChannelList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the current playback to another screen through SendMessage with code 10102. Live sends
	 * only the channel id, with 1 as the second argument. Time-shift uses 3 and also sends the
	 * event id, the offset in seconds, the window bounds and the first three time-shift URLs.
	 */
	View.OnClickListener pushListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.show(3000);
			try {
				if (type == TYPE_TV) {
					JSONObject paras = new JSONObject();
					paras.put("channelid", Long.parseLong(channelItem
							.getChnl_id()));
					JSONArray parameter = new JSONArray();
					parameter.put(paras);
					SendMessage.getInstance(VideoView_TV.this).sendPushMessage(
							10102, 1, parameter);
				} else {
					JSONObject paras = new JSONObject();
					paras.put("channelid", Long.parseLong(channelItem
							.getChnl_id()));
					paras.put("eventid", Long.parseLong(eventid));
					// The real start and end seconds are sent only for shifttype 1 or a time-shift
					// started from live. Otherwise both are sent as 0, with the offset still
					// given.
					if (shifttype == 1 || akeyshift) {
						paras.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface
										.getStartTime()) / 1000);
						paras.put("starttime",
								mVideoSurface.getStartTime() / 1000);
						paras.put("endtime", mVideoSurface.getEndTime() / 1000);
					} else {

						System.out.println("getPresentTime :"
								+ mVideoSurface.getPresentTime());
						System.out.println("getStartTime   : "
								+ mVideoSurface.getStartTime());
						paras.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface
										.getStartTime()) / 1000);
						paras.put("starttime", 0);
						paras.put("endtime", 0);
					}

					JSONArray url = new JSONArray();
					// Requires at least three tstv_url entries. The ids above must parse as long
					// values, or parseLong throws.
					url.put(channelItem.getTstv_url().get(0));
					url.put(channelItem.getTstv_url().get(1));
					url.put(channelItem.getTstv_url().get(2));
					paras.put("url", url);
					JSONArray parameter = new JSONArray();
					parameter.put(paras);
					SendMessage.getInstance(VideoView_TV.this).sendPushMessage(
							10102, 3, parameter);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Live switches to time-shift only when is_tstv is 1, going through getChannelInfo() to get a
	 * fresh token. Time-shift switches straight back to live.
	 */
	View.OnClickListener tsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (type == TYPE_TV) {
				if (channelItem.getIs_tstv() == 1) {
					type = TYPE_TSTV;
					getChannelInfo();
				} else {
					showTip("本频道不支持时移播放！");
				}
			} else {
				type = TYPE_TV;
				playTV();
			}

		}
	};

	View.OnClickListener programListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_program);
		}
	};

	View.OnClickListener moreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_more);
		}
	};

	View.OnClickListener rateButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopUp(v);
		}
	};

	/**
	 * Recommend and offline both open the channel switch fragment. Favorite calls set or cancel
	 * depending on isFavorite.
	 */
	MoreListener moreItemListener = new MoreListener() {

		@Override
		public void onRecommendClick() {
			mMediaController.hide();
			switchFragment(Fragment_channel);
		}

		@Override
		public void onOfflineClick() {
			mMediaController.hide();
			switchFragment(Fragment_channel);
		}

		@Override
		public void onFavoriteClick() {
			String urlString;
			if (isFavorite == 0) {
				urlString = Config.SERVER_SLAVE + "favorite/set?accesstoken="
						+ Config.access_token + "&id=" + channel_id;
			} else
				urlString = Config.SERVER_SLAVE + "favorite/cancel"
						+ "?accesstoken=" + Config.access_token + "&id="
						+ channel_id;
			JSONApiHelper.callJSONAPI(VideoView_TV.this,
					JSONApiHelper.CallbackType.NoCache, urlString, null,
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content == null) {
								Toast.makeText(VideoView_TV.this,
										"操作失败", Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject json;
							try {
								json = new JSONObject(content);
								// isFavorite flips only when ret_msg is "success". A null
								// response, a parse error or any other message shows the failure
								// toast.
								if (json.getString("ret_msg").equals("success")) {
									isFavorite = (isFavorite + 1) % 2;
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(VideoView_TV.this,
									"操作失败", Toast.LENGTH_SHORT).show();
						}
					});
		}

		@Override
		public void onChannelSwitch(boolean isNext) {
			int size = mChannelList.size();
			if (size == 0)
				return;
			// The list wraps around. With 10 channels, next from index 9 gives (9 + 1) % 10 = 0,
			// and previous from 0 gives (0 + 9) % 10 = 9. A channel missing from the list (index
			// −1) moves to 0 on next.
			channelItem = mChannelList.get((mChannelList.indexOf(channelItem) + (isNext ? 1 : size - 1)) % size);
			channel_id = channelItem.getChnl_id();
			getPlayChannel();
		}

		@Override
		public void onShareClick() {

		}

		@Override
		public void onSeriesItemClick(String eventid, String seriesid) {
			// The first argument is used as the channel id. If nothing matches, channelItem keeps
			// its old value, and getPlayChannel, which only searches when channelItem is null,
			// plays that channel.
			channel_id = eventid;
			for (ChannelListObject.ChannelListItem item : mChannelList) {
				if (item.getChnl_id().equals(channel_id)) {
					channelItem = item;
					break;
				}
			}

			getPlayChannel();
		}

		@Override
		public void onDetailClick() {
			mMediaController.hide();
			switchFragment(Fragment_detail);
		}

		@Override
		public void onNextClick() {
			// In time-shift this jumps to live the same way setProgress does. In live it refreshes
			// the current event and restarts the stream.
			if (type == TYPE_TSTV) { // TSTV-->TV
				out = false;
				type = TYPE_TV;
				Toast.makeText(VideoView_TV.this, "追上直播", Toast.LENGTH_SHORT)
						.show();
				playTV();
			} else if (type == TYPE_TV) {
				getPFData();
				playTV();

			}
		}

		@Override
		public void onScreenChanged() {

		}

	};

	/**
	 * Pops the whole back stack, then shows the requested dialog unless one of that type already
	 * holds the tag. Fragment_recommend and Fragment_share fall through to default and show
	 * nothing.
	 */
	public void switchFragment(int fragmentType) {
		DialogFragment f;
		f = (DialogFragment) getSupportFragmentManager().findFragmentByTag(
				fragmentType + "");
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (fragmentType) {
		case Fragment_more:
			if (f instanceof MoreFragment && f != null)
				break;
			MoreFragment fragment = MoreFragment.createFragment(
					isFavorite == 0 ? false : true, type, moreItemListener);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			fragment.show(ft, fragmentType + "");
			break;
		case Fragment_channel:
			if (f instanceof ChannelSwitchFragment && f != null)
				break;
			final ChannelSwitchFragment channelFragment = ChannelSwitchFragment
					.createFragment(channel_id, moreItemListener);
			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			channelFragment.show(ft2, fragmentType + "");
			break;
		case Fragment_program:
			if (f instanceof ProgramSwitchFragment && f != null)
				break;
			ProgramSwitchFragment programFragment = ProgramSwitchFragment
					.createFragment(channel_id, channelItem.getChnl_name());
			FragmentTransaction ft3 = getSupportFragmentManager()
					.beginTransaction();
			programFragment.show(ft3, fragmentType + "");
			break;
		case Fragment_detail:
			// The detail dialog needs the current event. Its data is fetched first, and the dialog
			// appears only once a parsed response arrives.
			if (eventItem != null) {
				String url = Config.SERVER_SLAVE
						+ "media/event/get_info?accesstoken="
						+ Config.access_token + "&eventid="
						+ eventItem.getEvent_id() + "&deviceid="
						+ Config.deviceid;
				JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
						url, null, new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									EventDetail mEvent = gson.fromJson(
											content, EventDetail.class);
									if (mEvent != null) {
										DetailFragment fragment = DetailFragment
												.createFragment(mEvent);
										FragmentTransaction ft = getSupportFragmentManager()
												.beginTransaction();
										fragment.show(ft, fragmentType + "");
									}
								}
							}
						});

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Starts playback, then in time-shift seeks to the start time plus seektime seconds. With
	 * seektime "95" the target is start + 95,000 ms, and the seek is skipped when that target is
	 * not before the end time.
	 */
	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer player) {
			mVideoSurface.start();
			if (type == TYPE_TSTV && !TextUtils.isEmpty(seektime)) {
				long time = Long.parseLong(seektime) * 1000
						+ mVideoSurface.getStartTime();
				if (time < mVideoSurface.getEndTime())
					mVideoSurface
							.seekTo(Long.parseLong(seektime) * 1000
									+ mVideoSurface.getStartTime());

			}
			mMediaController.show();
		}

	};

	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer player, int what, int extra) {
			System.out.println("OnErrorListener,out:  " + out + "");
			// In live, this code pair restarts everything through getChannelList with the
			// listeners attached again.
			if (what == 5225 && extra == 2222
					&& type == TYPE_TV) {
				Toast.makeText(VideoView_TV.this, "解码器已崩溃,播放器将重新打开，请稍后。。。",
						Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				mVideoSurface.setOnPreparedListener(prepareListener);
				mVideoSurface.setOnErrorListener(errorListener);
				getChannelList();
			}
			else if (what == 5225 && extra == 404) {
				// Closes the screen unless out was cleared by catching up with live. In that case
				// the error is absorbed once and out is set again.
				if (out) {
					finish();
					Toast.makeText(VideoView_TV.this, "资源已被删除",
							Toast.LENGTH_SHORT).show();
				} else
					out = true;
			} else {
				Toast.makeText(VideoView_TV.this, "播放异常【" + what + ":" + extra + "】",
						Toast.LENGTH_SHORT).show();

				finish();
			}
			// Returning true marks every error as handled by this listener.
			return true;
		}
	};

	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer player) {
			onPlayEnd();
		}

	};

	/**
	 * When time-shifted playback ends, type is set to live before reloading, so getPlayChannel
	 * takes the live path. Live completion does nothing.
	 */
	private void onPlayEnd() {
		if (type == TYPE_TSTV) {
			type = TYPE_TV;
			getChannelList();
		}

	}

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null NetworkInfo counts as a disconnect.
			NetworkInfo netInfo = manager.getActiveNetworkInfo();
			// Any connected network (Wi-Fi or mobile) keeps playing. A disconnect pauses, and a
			// reconnect prompts only if a pause happened first, since networkAvailable is false
			// only after doPause().
			if (netInfo == null || !netInfo.isConnected()) { // 网络断开，暂停并设置最后播放位置
				doPause();
			} else if (netInfo.isConnected() && !networkAvailable) {
				doResume();
			}
		}
	};

	/**
	 * Time-shift keeps the surface but saves the offset and removes the completion listener. Live
	 * stops playback outright.
	 */
	private void doPause() {
		networkAvailable = false;
		if (type == TYPE_TSTV) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface
					.getStartTime()) / 1000
					+ "";
			mVideoSurface.setOnCompletionListener(null);
		} else {
			mVideoSurface.stopPlayback();
		}

	}

	/**
	 * Continue attaches all three listeners again, since doPause may have removed the completion
	 * listener, and reloads from the channel list. Back leaves the screen.
	 */
	private void doResume() {
		new AlertDialog.Builder(this)
				.setTitle("网络提示")
				.setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mVideoSurface
										.setOnPreparedListener(prepareListener);
								mVideoSurface.setOnErrorListener(errorListener);
								mVideoSurface
										.setOnCompletionListener(completeListener);
								getChannelList();
							}
						})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				}).show();
	}

	/**
	 * The no-argument form used for live to time-shift. It switches the base and current URL to
	 * tstv_url, sets akeyshift and resets seektime to "0", so playback starts at the current
	 * event's start. Unlike the one-argument form it does not check ret.
	 */
	void getChannelInfo() {
		System.out.println("getChannelInfo()");
		String urlString = Config.SERVER_SLAVE + "media/channel/get_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("chnlid", channelItem.getChnl_id());
		params.put("verifycode", Config.deviceid + "");
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.ForceUpdate, urlString, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							ChannelDetail channelDetail = gson.fromJson(
									content, ChannelDetail.class);
							playtoken = channelDetail.getPlay_token();
							akeyshift = true;
							tsBaseUrl = playUrl = tstv_url;
							seektime = "0";
							playTSTV();
						} else
							onBackPressed();
					}
				});

	}

	@Override
	protected void onPause() {
		System.out.println("video_tv:onPause");
		// Paired with the registration in onResume. Both must stay so the receiver is registered
		// only while the activity is resumed.
		unregisterReceiver(networkReceiver);
		// Saves the time-shift offset, because playback is stopped next and restarted from scratch
		// on resume.
		if (type == TYPE_TSTV) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface
					.getStartTime()) / 1000
					+ "";
		}
		mVideoSurface.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		System.out.println("video_tv:onResume");
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);

		// Listeners are attached on every resume because doPause and the error path may have
		// changed them.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);

		playmode = preferences.getInt("playstyles", 0);

		// Without a login, the reminder of type 1 is shown instead of loading, and the main
		// buttons are made unclickable below.
		if (Config.islogin == 0) {
			showRemindFragment(1);
		} else
			checkNetWork();

		networkAvailable = true;
		if (Config.islogin == 0) {
			pushScreenButton.setClickable(false);
			programButton.setClickable(false);
			tsButton.setClickable(false);
			moreButton.setClickable(false);
		} else {
			pushScreenButton.setClickable(true);
			programButton.setClickable(true);
			tsButton.setClickable(true);
			moreButton.setClickable(true);
		}

		super.onResume();
	}

	/**
	 * Reuses a RemindFragment already in the holder and only changes its type, otherwise creates
	 * one. The controller is kept visible for 3,600,000 ms, one hour, while the reminder shows.
	 */
	private void showRemindFragment(int type) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);
		mMediaController.show(3600000);

		RemindFragment fragment;
		if (!(f instanceof RemindFragment)) {
			fragment = RemindFragment.createFragment(type);
		} else {
			fragment = (RemindFragment) f;
			fragment.setType(type);
		}
		fragment.setRemindClickListener(remindListener);
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commit();
	}

	public void showLoginDialog() {
		MessageDialog dialog = MessageDialog.getInstance(104);
		dialog.show(getSupportFragmentManager(), "videoview");
	}

}
