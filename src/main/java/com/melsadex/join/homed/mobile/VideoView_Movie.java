/*
 * Plays one programme on a full page with a four-tab info area below it, in one of three modes
 * picked by the intent's type extra: lookback events (TYPE_BACKTV), a single movie (TYPE_MOVIE),
 * and any other value as a video series. onResume starts an asynchronous chain for the mode. A
 * list request fills seriesData or movieSeriesData, an item step picks video_id, and a play-info
 * request fills mEvent or mVideo and markInfo. A URL builder then appends query parameters, and
 * login and network checks either play or show a RemindFragment overlay. The fields video_id,
 * series_id, offtime, playRate, markInfo and isFavorite are shared by these callbacks, the tab
 * adapters, the landscape dialog fragments and the end-of-play logic, which reruns the same chain
 * for the next or a recommended item. onPause reports the position in seconds and stops playback;
 * the accelerometer and connectivity listeners are active only between onResume and onPause.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;
import cn.ipanel.android.widget.WeightGridLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.videoviewfragment.DetailFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.videoviewfragment.MovieShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.recomendFragment;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.IconPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.mobile.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.mobile.widget.ShareToFamilyDialog;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.homed.mobile.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoView_Movie extends BasePageIndicatorActivity {

	/**
	 * Keys for switchFragment. Each dialog fragment is shown with its key's decimal string as tag,
	 * so findFragmentByTag(type + "") finds a dialog of that kind already on screen.
	 */
	private static final int Fragment_more = 1;
	private static final int Fragment_idx = 2;
	private static final int Fragment_recommend = 3;
	private static final int Fragment_share = 4;
	private static final int Fragment_detail = 5;

	/**
	 * Log tag, also used in console lines printed for certain purchase and vote responses.
	 */
	public static String TAG = VideoView_Movie.class.getSimpleName();
	/**
	 * Intent extra names read in onCreate: vodid is the video or event id, offtime a start
	 * position in seconds, series_id the series to list, and type one of the TYPE_ values below.
	 */
	public static final String PARAM_ID = "vodid";
	public static final String PARAM_OFFTIME = "offtime";
	public static final String PARAM_SERIES_ID = "series_id";
	public static final String PARAM_TYPE = "type";
	/**
	 * Mode values. onResume and doResume send every value other than 2 and 3 down the series path,
	 * while onPlayEnd acts only on these three exact values.
	 */
	public static final int TYPE_MOVIE = 2;
	public static final int TYPE_BACKTV = 3;
	public static final int TYPE_MOVIE_SERIES = 98;

	/**
	 * Registered with the accelerometer in onResume and removed in onPause; it forwards
	 * orientation readings to orientationChangeListener.
	 */
	private OrientationSensorListener OSlistener;
	private SensorManager sm;
	private Sensor sensor;

	/**
	 * Replaced each time the comment tab is built; getComments writes into it, so a comment reload
	 * needs that tab to exist first.
	 */
	private CommentAdapter cAdapter;
	/**
	 * The favourite icon's glyph and colour are set from is_favourite in each play-info response
	 * and flipped by addToMyFavorite after a successful call.
	 */
	TextView favoriteTextView;
	TextView shareTextView;
	TextView downloadTextView;
	TextView homeseeTextView;
	/**
	 * Bound by showPraise to the comment tab's header and updated by the setPraise callback after
	 * a vote succeeds.
	 */
	TextView up_icon, up_text;
	TextView down_icon, down_text;
	/**
	 * moreButton, episodeButton and rateButton are visible only in landscape, fullScreenButton
	 * only in portrait; showFullscreenPlayer and showPortraitPlayer swap them.
	 */
	Button fullScreenButton, moreButton, episodeButton, pushScreenButton,
			rateButton;

	TextView mName;
	VideoSurface mVideoSurface;
	/**
	 * Lookback episode list filled by getSeriesList after ordering and de-duplication; read by
	 * getSeriesItem, playNext, the episode tab and the episode dialog.
	 */
	SearchSeriesData seriesData;
	/**
	 * Video list of the current series from getMovieSeriesList; needed when video_id is empty, and
	 * by playMovieNext and onPlayEnd in series mode.
	 */
	SeriesInfoListObject movieSeriesData;
	/**
	 * Receives seek events from the controller; play() hands it the current detail and, when
	 * present, the marks.
	 */
	SeekPreviewHandler mSeekPreviewHandler;

	MediaController mMediaController;

	MobileApplication mobileApplication;
	SharedPreferences preferences;
	View videoContent;
	private View remindView;
	int type = TYPE_MOVIE;
	/**
	 * Starts as Configuration.ORIENTATION_PORTRAIT and later holds
	 * ActivityInfo.SCREEN_ORIENTATION_ values. The mixed comparisons hold because both portrait
	 * constants equal 1.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;// 默认为竖屏
	View videoview_lookback_view;
	/**
	 * Resume position in seconds. It is set from the intent, by a rate switch, by doPause and by
	 * onPause, then consumed once by prepareListener as a seek and reset to 0.
	 */
	int offtime = 0;
	/**
	 * From the "playstyles" preference: 0 selects protocol=http in the URL and setVideoURI mode 3,
	 * any other value protocol=hls and mode 4.
	 */
	int playmode = 0;
	/**
	 * video_id holds an event id in lookback mode and a video id otherwise. An empty value makes
	 * the item step take the first entry of the fetched list.
	 */
	String series_id, video_id = null;
	/**
	 * The last URL built by playSeriesItem or playMovieSeriesItem, kept so the non-WiFi reminder's
	 * button can start it later without rebuilding.
	 */
	private String playUrl;
	VideoDetail mVideo = null;
	EventDetail mEvent = null;
	/**
	 * Comments from the last getComments response. Its size sets the next-comment number in the
	 * hint and the number passed to a new comment popup.
	 */
	List<CommentListObject.CommentListItem> commentListItems = new ArrayList<CommentListObject.CommentListItem>();
	/**
	 * Comments carrying a quote_comment, refilled by getComments in reversed order and filtered
	 * per parent by getAllReply.
	 */
	List<CommentListObject.CommentListItem> replyItems = new ArrayList<CommentListObject.CommentListItem>();
	private CommentListObject.CommentListItem clickitem = null;
	/**
	 * Rate key. "normal" adds no rate parameter to the play URL; any other key ("shd", "hd", "sd",
	 * "ld") is appended as rate=key.
	 */
	String playRate = "normal";
	/**
	 * Decides in addToMyFavorite whether the set or the cancel request is sent, and is passed to
	 * MoreFragment for its own display.
	 */
	boolean isFavorite = false;
	/**
	 * Found lazily on the first play. Afterwards each play sets a fresh TypePagerAdapter, so all
	 * four tabs are rebuilt against the new video_id.
	 */
	TabPageIndicator indicator = null;
	ViewPager pager = null;
	/**
	 * False between doPause and the next reconnect. The receiver calls doResume only while it is
	 * false, and onResume resets it to true.
	 */
	boolean networkAvailable = true;
	private EditText writeComment;
	/**
	 * Parsed from the detail's mark_info string and cleared before each parse, so marks of a
	 * previous programme are never applied to the next one.
	 */
	private MarkInfo markInfo;

	/**
	 * Touch origin of the current gesture. A move counts only once either delta from this point
	 * exceeds mSlop.
	 */
	private float mDownX, mDownY;
	private int mSlop;
	/**
	 * Gesture kind, fixed on the first qualifying move and kept until ACTION_UP resets it to 0.
	 */
	private int operation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.out.println("VideoView_Movie,onCreate");
		// The extras are read before initUI because the controller mode and the seek preview flag
		// are chosen from type there.
		type = getIntent().getIntExtra(PARAM_TYPE, TYPE_MOVIE);
		video_id = getIntent().getStringExtra(PARAM_ID);
		series_id = getIntent().getStringExtra(PARAM_SERIES_ID);
		offtime = getIntent().getIntExtra(PARAM_OFFTIME, 0);
		setContentView(R.layout.activity_video_view__movie);
		// The "set" preferences also hold playstyles, jumpstart, nonwifiremind and isRemind, which
		// are read elsewhere in this class.
		preferences = getSharedPreferences("set", Context.MODE_PRIVATE);
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Only the sensor is fetched here; listening starts in onResume so that no readings arrive
		// before the views exist.
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		OSlistener = new OrientationSensorListener(orientationChangeListener);
		initUI();
	}

	/** 初始化UI控件 */
	private void initUI() {
		videoContent = findViewById(R.id.video_content);
		mName = (TextView) findViewById(R.id.video_name);

		remindView = findViewById(R.id.remind_fragmentholder);
		// Kept invisible until showRemindFragment needs it. While visible it also blocks touch
		// gestures and changes how showFullscreenPlayer shows the controller.
		remindView.setVisibility(View.INVISIBLE);

		pushScreenButton = (Button) findViewById(R.id.video_push);
		pushScreenButton.setEnabled(true);
		pushScreenButton.setText("推屏");
		pushScreenButton.setOnClickListener(pushListener);

		episodeButton = (Button) findViewById(R.id.video_epizode);
		episodeButton.setText("选集");
		episodeButton.setEnabled(true);
		// The episode, rate and more buttons start hidden because the page opens in portrait.
		episodeButton.setVisibility(View.GONE);
		episodeButton.setOnClickListener(episodeListener);

		rateButton = (Button) findViewById(R.id.video_program);
		rateButton.setText("原画");
		rateButton.setVisibility(View.GONE);
		rateButton.setEnabled(true);
		rateButton.setOnClickListener(buttonListener);

		fullScreenButton = (Button) findViewById(R.id.video_fullscreen);
		// The text is a glyph drawn by the icon typeface applied on the next line, not a readable
		// label.
		fullScreenButton.setText("わ");
		Icon.applyTypeface(fullScreenButton.getContext(),
				fullScreenButton.getPaint());
		fullScreenButton.setVisibility(View.VISIBLE);
		fullScreenButton.setEnabled(true);
		fullScreenButton.setOnClickListener(fullListener);

		moreButton = (Button) findViewById(R.id.video_more);
		moreButton.setText("丈");
		moreButton.setEnabled(true);
		moreButton.setVisibility(View.GONE);
		Icon.applyTypeface(moreButton.getContext(), moreButton.getPaint());
		moreButton.setOnClickListener(moreListener);

		favoriteTextView = (TextView) findViewById(R.id.add_favorite);
		Icon.applyTypeface(favoriteTextView);
		favoriteTextView.setOnClickListener(buttonListener);

		shareTextView = (TextView) findViewById(R.id.add_share);
		Icon.applyTypeface(shareTextView);
		shareTextView.setOnClickListener(buttonListener);

		downloadTextView = (TextView) findViewById(R.id.add_download);
		Icon.applyTypeface(downloadTextView);
		downloadTextView.setOnClickListener(buttonListener);

		homeseeTextView = (TextView) findViewById(R.id.add_homedsee);
		Icon.applyTypeface(homeseeTextView);
		homeseeTextView.setOnClickListener(buttonListener);

		videoview_lookback_view = findViewById(R.id.videoview_backlook_list);

		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		// Both movie modes share the TYPE_MOVIE controller mode; only lookback gets TYPE_BACKTV.
		mMediaController = new MediaController(
				findViewById(R.id.video_controller), type == TYPE_BACKTV ? TYPE_BACKTV : TYPE_MOVIE);
		mVideoSurface.setMediaController(mMediaController);
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
		mMediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
		mMediaController.setMessageView(
				(TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mMediaController.setMoreListener(moreItemListener);
		// The preview handler gets "1" for lookback and "0" for the other modes, with null as its
		// third argument.
		mSeekPreviewHandler = new SeekPreviewHandler(
				(ImageView) findViewById(R.id.videoview_movie_iframe),
				(TextView) findViewById(R.id.videoview_movie_markinfo), null, type == TYPE_BACKTV ? "1" : "0");
		mMediaController.setSeekControlListener(mSeekPreviewHandler);
	}

	@Override
	protected void onResume() {
		System.out.println("VideoView_Movie,onResume,offtime:" + offtime);
		// Listeners are reattached on every resume because doPause removes the completion listener
		// when the network drops.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);
		// Re-read on each resume so a changed setting applies to the URL built by the chain
		// started next.
		playmode = preferences.getInt("playstyles", 0);
		// TYPE_BACKTV loads the lookback series, TYPE_MOVIE loads the single video, and any other
		// type loads a video series.
		if (type == TYPE_BACKTV) {
			getSeriesList();
		} else if (type == TYPE_MOVIE) {
			getMovieSeriesItem();
		} else {
			getMovieSeriesList();
		}
		// Both registrations are undone in onPause. CONNECTIVITY_ACTION is sticky, so the receiver
		// fires once right away.
		sm.registerListener(OSlistener, sensor, SensorManager.SENSOR_DELAY_UI);
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		networkAvailable = true;
		// Logged-out users keep these views, but clicks are disabled. The check repeats on each
		// resume, so coming back from LoginActivity re-enables them.
		if (Config.islogin == 0) {
			favoriteTextView.setClickable(false);
			shareTextView.setClickable(false);
			downloadTextView.setClickable(false);
			homeseeTextView.setClickable(false);
			pushScreenButton.setClickable(false);
		} else {
			favoriteTextView.setClickable(true);
			shareTextView.setClickable(true);
			downloadTextView.setClickable(true);
			homeseeTextView.setClickable(true);
			pushScreenButton.setClickable(true);
		}
		super.onResume();
	}

	/** 显示提醒 */
	private void showRemindFragment(int type) {
		// The holder's fragment is read before the back stack is popped. An existing
		// RemindFragment is reused with the new type instead of stacking another. The types used
		// are 1 (logged out), 2 (non-WiFi warning) and 3 (logged in without a play token),
		// matching the cases of remindListener.
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.remind_fragmentholder);
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);
		RemindFragment fragment = null;
		if (!(f instanceof RemindFragment)) {
			fragment = RemindFragment.createFragment(type);
		} else {
			fragment = (RemindFragment) f;
			fragment.setType(type);
		}
		fragment.setRemindClickListener(remindListener);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.remind_fragmentholder, fragment).commit();
	}

	/** 处理提醒时的点击事件 */
	RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {

		@Override
		public void onButtonClick(int _type) {
			// The overlay and the controller are hidden before any choice is acted on.
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (_type) {
			case 1:
				// Case 1 opens the login screen in a new task; on return onResume reruns the whole
				// load chain.
				Intent intent = new Intent(VideoView_Movie.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 2:
				// Case 2 starts the URL that checkNetWork held back.
				play(playUrl);
				break;
			case 3:
				// programtype 3 for lookback and 2 otherwise, the same values as TYPE_BACKTV and
				// TYPE_MOVIE.
				int mtype = 2;
				if (type == TYPE_BACKTV) {
					mtype = 3;
				}
				// Case 3 looks up purchase targets for the current programme.
				String url = Config.SERVER_SLAVE
						+ "feemanager/ordermanager/get_price_info?accesstoken="
						+ Config.access_token + "&programid=" + video_id
						+ "&programtype=" + mtype;
				JSONApiHelper.callJSONAPI(VideoView_Movie.this,
						JSONApiHelper.CallbackType.NoCache, url, null,
						new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Log.i(TAG, " get price info: " + content);
									Gson gson = new Gson();
									PriceInfoObject response = gson.fromJson(
											content, PriceInfoObject.class);
									List<PriceInfoObject.PriceTargetItem> listItems = response
											.getTarget_list();
									// The last target in the list is bought; with three targets,
									// index 2 goes to post. An empty or missing list ends with a
									// toast and leaving the page, and a null response does
									// nothing.
									if (listItems != null && listItems.size() > 0) {
										post(video_id, listItems.get(
												listItems.size() - 1)
												.getTarget_id(), listItems.get(
												listItems.size() - 1)
												.getTarget_type());
									} else {
										Toast.makeText(VideoView_Movie.this,
												"购买失败！", Toast.LENGTH_SHORT).show();
										onBackPressed();
									}
								}
							}
						});
				break;
			default:
				break;
			}
		}
	};

	/** 推屏监听事件 */
	OnClickListener pushListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Nothing is pushed without an id, and the id must parse as a long.
				if (!TextUtils.isEmpty(video_id)) {
					if (type != TYPE_BACKTV) {
						JSONObject paras = new JSONObject();
						paras.put("videoid", Long.parseLong(video_id));
						// The position is in milliseconds, so dividing by 1000 gives seconds.
						// Below one second offtime is sent instead: a page opened with offtime 120
						// and not yet started pushes 120.
						if (mVideoSurface.getCurrentPosition() / 1000 == 0) {
							paras.put("offtime", offtime);
						} else {
							paras.put("offtime",
									mVideoSurface.getCurrentPosition() / 1000);
						}
						JSONArray parameter = new JSONArray();
						parameter.put(paras);
						// The message code and argument array are passed through unchanged. The
						// lookback branch differs only in the eventid key and the second argument
						// 4 instead of 2.
						SendMessage
								.getInstance(
										VideoView_Movie.this)
								.sendPushMessage(10102L, 2, parameter);

					} else {
						JSONObject para = new JSONObject();
						para.put("eventid", Long.parseLong(video_id));
						if (mVideoSurface.getCurrentPosition() / 1000 == 0) {
							para.put("offtime", offtime);
						} else {
							para.put("offtime",
									mVideoSurface.getCurrentPosition() / 1000);
						}
						JSONArray parameter = new JSONArray();
						parameter.put(para);
						SendMessage
								.getInstance(
										VideoView_Movie.this)
								.sendPushMessage(10102L, 4, parameter);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** 全屏监听事件 */
	OnClickListener fullListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any non-portrait value returns to portrait. From portrait this always requests plain
			// landscape, never reverse landscape.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			} else {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		}
	};

	/** 更多监听事件 */
	OnClickListener moreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The controller is hidden first so it does not stay over the dialog.
			mMediaController.hide();
			switchFragment(Fragment_more);
		}
	};

	/** 剧集监听事件 */
	OnClickListener episodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_idx);
		}
	};

	/** 按钮点击事件集合 */
	OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Favourite, download, share-to-family and rate share this listener and are told apart
			// by view id.
			switch (v.getId()) {
			case R.id.add_favorite:
				addToMyFavorite();
				break;
			case R.id.add_download:
				// Only TYPE_MOVIE downloads a single movie; lookback and series both go to
				// downloadSeries with the current video_id.
				if (type == TYPE_MOVIE) {
					LocalDownloadManager.getInstance().downloadMovie(video_id,
							getSupportFragmentManager());
				} else {
					LocalDownloadManager.getInstance().downloadSeries(
							video_id, getSupportFragmentManager());
				}
				break;
			case R.id.add_homedsee:
				// Uses series_id and the title play() last put on screen.
				ShareToFamilyDialog dialog = ShareToFamilyDialog.createFragment(series_id, mName.getText().toString());
				dialog.show(getSupportFragmentManager(), "ShareToFamilyDialog");
				break;
			case R.id.video_program:
				showPopUp(v);
				break;
			default:
				break;
			}
		}
	};

	/** 切换清晰度时的事件 */
	OnClickListener selectRateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes on any choice, including the rate already playing.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Each rate entry's tag holds its rate key, so picking the current rate changes
			// nothing.
			if (!playRate.equals(v.getTag().toString())) {
				// The position is saved so prepareListener seeks back after the reload; 95300 ms
				// gives offtime 95.
				offtime = mVideoSurface.getCurrentPosition() / 1000;
				playRate = v.getTag().toString();
				if (playRate.equals("shd")) {
					rateButton.setText("超高清");
				}
				if (playRate.equals("hd")) {
					rateButton.setText("高清");
				}
				if (playRate.equals("sd")) {
					rateButton.setText("标清");
				}
				if (playRate.equals("ld")) {
					rateButton.setText("流畅");
				}
				if (playRate.equals("normal")) {
					rateButton.setText("原画");
				}
				// video_id is already set, so both calls go straight to the play-info request and
				// rebuild the URL with the new rate parameter.
				if (type == TYPE_BACKTV) {
					getSeriesItem();
				} else {
					getMovieSeriesItem();
				}
			}
		}

	};

	/** 横竖屏切换监听 */
	ChangeOrintationLisenner orientationChangeListener = new ChangeOrintationLisenner() {

		@Override
		public void on_LANDSCAPE() {
			// The sensor reports repeatedly. Comparing with the stored value avoids re-laying out
			// an orientation already applied.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void on_REVERSE_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

		}

		@Override
		public void on_REVERSE_PORTRAIT() {

		}

		@Override
		public void on_PORTRAIT() {
			// At start orientation is 1, equal to SCREEN_ORIENTATION_PORTRAIT, so the first
			// portrait reading does nothing.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}
		}

	};

	/** 横屏播放 **/
	@SuppressWarnings("deprecation")
	void showFullscreenPlayer(int orientationType) {
		// Rotation is ignored while the user drags the seek bar, so the layout never changes under
		// a seek.
		if (!mMediaController.isDragging()) {
			setRequestedOrientation(orientationType);
			orientation = orientationType;
			mMediaController
					.setOrientation(MediaController.LANDSCAPE);
			// The tab area is hidden, and both the wrap and the surface stretch to full height.
			videoview_lookback_view.setVisibility(View.GONE);
			View videoWrap = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoWrap.setLayoutParams(lp);
			ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoSurface.setLayoutParams(params);
			// The controller is hidden and shown again after the layout change.
			mMediaController.hide();
			mMediaController.show();
			// While a reminder overlay is visible, show is called again with 36000.
			if (remindView.getVisibility() == View.VISIBLE) {
				mMediaController.show(36000);
			}
			// Landscape-only controls appear and the fullscreen button hides, the reverse of
			// showPortraitPlayer.
			moreButton.setVisibility(View.VISIBLE);
			episodeButton.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(View.GONE);
			rateButton.setVisibility(View.VISIBLE);
		}
	}

	/** 竖屏播放 **/
	void showPortraitPlayer() {
		if (!mMediaController.isDragging()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mMediaController
					.setOrientation(MediaController.PORTRAIT);
			videoview_lookback_view.setVisibility(View.VISIBLE);
			View videoWrap = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
			// The wrap and the surface take two different dimension resources, so their portrait
			// heights can differ.
			lp.height = getResources().getDimensionPixelSize(
					R.dimen.frag_sub_program_list_video_height);
			videoWrap.setLayoutParams(lp);
			ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(
					R.dimen.frag_sub_program_list_video_height_1);
			mVideoSurface.setLayoutParams(params);
			mMediaController.hide();
			mMediaController.show();
			// Visible dialog fragments, such as those shown by switchFragment, are dismissed on
			// return to portrait. The loop stops at the first entry that is not a DialogFragment
			// (null included), so dialogs listed after such an entry stay.
			if (getSupportFragmentManager().getFragments() != null) {
				int size = getSupportFragmentManager().getFragments().size();
				System.out.println("DialogFragmentsize:" + size);
				for (int i = 0; i < size; i++) {
					Fragment fragment = getSupportFragmentManager()
							.getFragments().get(i);
					if (fragment instanceof DialogFragment) {
						DialogFragment f = (DialogFragment) fragment;
						if (f != null && f.isVisible()) {
							f.dismiss();
							System.out.println("count:" + i + "   tag:"
									+ f.getTag());
						}
					} else {
						break;
					}
				}
			}

			moreButton.setVisibility(View.GONE);
			episodeButton.setVisibility(View.GONE);
			rateButton.setVisibility(View.GONE);
			fullScreenButton.setVisibility(View.VISIBLE);
		}
	}

	/** IFrame图片适配器 */
	class PosterAdapter extends WeightGridLayout.WeightGridAdapter {
		/** IFrame图片地址集 */
		List<String> post_urls;

		/** 设置IFrame图片地址集 */
		public void setData(List<String> _lists) {
			// Replaces the URL list and asks the grid to redraw.
			post_urls = _lists;
			notifyDataSetChanged();
		}

		public PosterAdapter(List<String> _lists) {
			post_urls = _lists;
		}

		@Override
		public int getCount() {
			return post_urls.size();
		}

		@Override
		public Object getItem(int position) {
			return post_urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated for every position. The drawable is cleared first, so an
			// empty URL leaves a blank cell.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item_poster, parent, false);
			RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
			imageView.setImageDrawable(null);
			if (!TextUtils.isEmpty(post_urls.get(position))) {
				SharedImageFetcher.getSharedFetcher(imageView.getContext())
						.loadImage(post_urls.get(position), imageView);
			}
			return view;
		}

		@Override
		public int getChildXSize(int position) {
			return 1;
		}

		@Override
		public int getChildYSize(int position) {
			return 1;
		}

		@Override
		public int getXSize() {
			return 4;
		}

		@Override
		public int getXSpace() {
			return 1;
		}

		@Override
		public int getYSpace() {
			return 1;
		}

		@Override
		public int getYSize() {
			// Rows are the count divided by four columns, rounded up: 8 posters give 2 rows, 9
			// give 3.
			return getCount() % getXSize() == 0 ? getCount() / getXSize()
					: (getCount() / getXSize() + 1);
		}
	}

	/** 获取回看系列剧集信息 */
	private void getSeriesList() {
		// An empty series id shows a toast and leaves the page.
		if (TextUtils.isEmpty(series_id)) {
			Toast.makeText(this, "获取回看剧集失败", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		// One page of up to 1000 events is requested, with poster sizes for HD and SD items.
		String connectUrl = Config.SERVER_SLAVE + "search/search_series_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("seriesid", series_id);
		params.put("pageidx", "1");
		params.put("pagenum", "1000");
		params.put("hdsize", "232x138");
		params.put("sdsize", "162x138");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
				connectUrl, params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							seriesData = gson.fromJson(content,
									SearchSeriesData.class);
							// A null result or an empty event list leaves the page.
							if (seriesData == null
									|| seriesData.getEvent_list().size() <= 0) {
								Toast.makeText(VideoView_Movie.this, "获取回看剧集失败",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
								return;
							}
							List<SearchSeriesData.SearchSeriestItem> list = seriesData
									.getEvent_list();
							// Only the first two entries are compared, so the list is taken as
							// already sorted one way or the other. When the first show index is
							// under 8 characters the list must run ascending by event_idx:
							// event_idx 5 before 4 gets reversed. With 8 or more characters it
							// must run descending and is reversed the other way.
							if (list.get(0).getShowEvent_idx().length() < 8
									&& list.size() >= 2) {
								if (Long.parseLong(list.get(0).getEvent_idx()) > Long
										.parseLong(list.get(1).getEvent_idx())) {
									Collections.reverse(list);
								}
							}
							if (list.get(0).getShowEvent_idx().length() >= 8
									&& list.size() > 1) {
								if (Long.parseLong(list.get(0).getEvent_idx()) < Long
										.parseLong(list.get(1).getEvent_idx())) {
									Collections.reverse(list);
								}
							}
							// Neighbouring entries with equal show index collapse to the first.
							// i-- rechecks the same position after a removal, so show indexes A,
							// A, A, B become A, B.
							if (list.size() >= 2) {
								for (int i = 1; i < list.size(); i++) {
									if (list.get(i).getShowEvent_idx()
											.equals(list.get(i - 1)
													.getShowEvent_idx())) {
										list.remove(i);
										i--;
									}
								}
							}
							seriesData.setEvent_list(list);
							// The list is ordered before an episode is chosen, so an empty
							// video_id picks the first entry after ordering.
							getSeriesItem();
						} else {
							onBackPressed();
						}
					}
				});
	}

	/** 获取回看剧集 */
	private void getSeriesItem() {
		// An id from the intent, an episode tap or a recommendation is played directly; otherwise
		// the first listed event becomes current.
		if (!TextUtils.isEmpty(video_id)) {
			getSeriesPlayInfo();
		} else {
			List<SearchSeriesData.SearchSeriestItem> seriesList = seriesData
					.getEvent_list();
			if (TextUtils.isEmpty(video_id)) {
				video_id = seriesList.get(0).getEvent_id();
			}
			getSeriesPlayInfo();
		}
	}

	/** 获取回看节目播放地址*/
	private void getSeriesPlayInfo() {
		// The device id is sent as verifycode, as in every play-info and play URL built here.
		String url = Config.SERVER_SLAVE + "media/event/get_info?accesstoken="
				+ Config.access_token + "&eventid=" + video_id + "&verifycode="
				+ Config.deviceid;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mEvent = gson.fromJson(content, EventDetail.class);
							// A null result or a non-zero ret leaves the page.
							if (mEvent == null || mEvent.getRet() != 0) {
								Toast.makeText(VideoView_Movie.this,
										"没有发现该回看节目", Toast.LENGTH_SHORT).show();
								onBackPressed();
								return;
							}
							markInfo = null;
							if (mEvent.getMark_info() != null) {
								// 去掉前9个字符，拼成以mark_list为键的JSON对象
								String text = mEvent.getMark_info()
										.substring(9);
								text = "\"mark_list\"" + text;
								text = "{" + text + "}";
								System.out.println("jsontext:" + text);
								Gson gson1 = new Gson();
								try {
									// A parse failure leaves markInfo null, so the seek bar shows
									// no marks and skipping the intro does nothing.
									markInfo = gson1.fromJson(text,
											MarkInfo.class);
								} catch (JsonSyntaxException e) {
									markInfo = null;
									Log.d(TAG, e.toString());
								}
							}

							// Any non-zero is_favourite counts as favourite.
							isFavorite = mEvent.getIs_favourite() == 0 ? false
									: true;
							if (isFavorite) {
								favoriteTextView
										.setText(getResources()
												.getString(
														R.string.icon_detail_favorite_selected));
								favoriteTextView.setTextColor(getResources()
										.getColor(
												Config.currentThemeColorId));
							} else {
								favoriteTextView
										.setText(getResources()
												.getString(
														R.string.icon_detail_favorite_unselected));
								favoriteTextView.setTextColor(Color
										.parseColor("#323232"));
							}
							// Without a play token nothing plays: logged-out users get reminder 1
							// and logged-in users reminder 3. Otherwise the first demand URL is
							// used.
							if (TextUtils.isEmpty(mEvent.getPlay_token())) {
								if (Config.islogin == 0) {
									showRemindFragment(1);
								} else {
									showRemindFragment(3);
								}
							} else {
								playSeriesItem(mEvent.getDemand_url().get(0),
										mEvent.getPlay_token());
							}
						} else {
							onBackPressed();
						}
					}
				});
	}

	/** 播放回看节目*/
	private void playSeriesItem(String playurl, String playtoken) {
		// playUrl keeps the raw URL unless the server version is 35 or 33; both versions get the
		// same appended parameters.
		playUrl = playurl;
		long startTime = mEvent.getStart_time();
		long endTime = mEvent.getEnd_time();
		if (Config.Server_Version == 35) {
			Uri.Builder builder = Uri.parse(playUrl).buildUpon();
			// With playmode 1 and playRate "hd", protocol=hls and rate=hd are added. starttime and
			// endtime come from the event's times through TimeHelper.
			builder.appendQueryParameter("playtype", "lookback");
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("starttime",
					TimeHelper.getDateTime_d(startTime));
			builder.appendQueryParameter("endtime",
					TimeHelper.getDateTime_d(endTime));
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", video_id);
			builder.appendQueryParameter("playtoken", playtoken);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			playUrl = builder.build().toString();
		} else if (Config.Server_Version == 33) {
			Uri.Builder builder = Uri.parse(playUrl).buildUpon();
			builder.appendQueryParameter("playtype", "lookback");
			if (playmode == 0)
				builder.appendQueryParameter("protocol", "http");
			else
				builder.appendQueryParameter("protocol", "hls");
			builder.appendQueryParameter("starttime",
					TimeHelper.getDateTime_d(startTime));
			builder.appendQueryParameter("endtime",
					TimeHelper.getDateTime_d(endTime));
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", video_id);
			builder.appendQueryParameter("playtoken", playtoken);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			if (!playRate.equals("normal"))
				builder.appendQueryParameter("rate", playRate);
			playUrl = builder.build().toString();
		}
		// The tabs are rebuilt before the login check, so they follow the new video_id even when a
		// reminder is shown.
		if (indicator == null) {
			indicator = (TabPageIndicator) findViewById(R.id.videoview_indicator);
			pager = (ViewPager) findViewById(R.id.videoview_pager);
		}
		String[] categories = { "选集", "评论", "详情", "推荐" };
		pager.setAdapter(new TypePagerAdapter(categories));
		indicator.setViewPager(pager);

		// Playback starts only after the login check and checkNetWork.
		if (Config.islogin == 0) {
			showRemindFragment(1);
		} else {
			checkNetWork(playUrl);
		}

	}

	/** 获取电影剧集列表 **/
	private void getMovieSeriesList() {
		// An empty series id shows a toast and leaves the page.
		if (TextUtils.isEmpty(series_id)) {
			Toast.makeText(this, "获取电影剧集失败", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		String connectUrl = Config.SERVER_SLAVE + "media/series/get_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("seriesid", series_id);
		params.put("pageidx", "1");
		// Up to 300 videos are requested in one page.
		params.put("pagenum", "300");
		params.put("deviceid", Config.deviceid + "");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
				connectUrl, params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getdata: " + content);
							Gson gson = new GsonBuilder().create();
							movieSeriesData = gson.fromJson(content,
									SeriesInfoListObject.class);
							// The list is stored before the item step, which needs it when
							// video_id is empty.
							getMovieSeriesItem();
						} else {
							onBackPressed();
						}
					}
				});
	}

	/** 获取电影剧集 **/
	private void getMovieSeriesItem() {
		if (!TextUtils.isEmpty(video_id)) {
			getMovieSeriesPlayInfo();
		} else {
			// If video_id is empty, this needs movieSeriesData, which only getMovieSeriesList
			// fills. An empty or missing list leaves the page.
			List<SeriesInfoListObject.SeriesInfoListItem> videoList = movieSeriesData
					.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				// The first listed video becomes current and its play info is fetched.
				video_id = videoList.get(0).getVideo_id();
				getMovieSeriesPlayInfo();
			} else {
				Toast.makeText(VideoView_Movie.this, "电影剧集为发现该电影",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}

	/** 获取电影播放地址 **/
	private void getMovieSeriesPlayInfo() {
		// Same request shape as the lookback one, with videoid instead of eventid.
		String url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken="
				+ Config.access_token + "&videoid=" + video_id
				+ "&verifycode=" + Config.deviceid;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mVideo = gson.fromJson(content, VideoDetail.class);
							// A null result or a non-zero ret only logs, and the page stays; the
							// lookback path leaves instead.
							if (mVideo != null && mVideo.getRet() == 0) {
								markInfo = null;
								if (mVideo.getMark_info() != null) {
									// 去掉前9个字符，拼成以mark_list为键的JSON对象
									String text = mVideo.getMark_info()
											.substring(9);
									text = "\"mark_list\"" + text;
									text = "{" + text + "}";
									Gson gson1 = new Gson();
									try {
										markInfo = gson1.fromJson(text,
												MarkInfo.class);
									} catch (JsonSyntaxException e) {
										Log.d(TAG, e.toString());
									}
								}
								isFavorite = mVideo.getIs_favourite() == 0 ? false
										: true;
								if (isFavorite) {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_selected));
									favoriteTextView.setTextColor(getResources()
											.getColor(
													Config.currentThemeColorId));
								} else {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_unselected));
									favoriteTextView.setTextColor(Color
											.parseColor("#323232"));

								}


								// Same token rule as the lookback path: reminder 1 or 3 without a
								// token, otherwise the first demand URL.
								if (TextUtils.isEmpty(mVideo.getPlay_token())) {
									if (Config.islogin == 0) {
										showRemindFragment(1);
									} else {
										showRemindFragment(3);
									}
								} else {
									playMovieSeriesItem(mVideo.getDemand_url()
											.get(0), mVideo.getPlay_token());
								}
							} else {
								System.err.println("----getMovieSeriesPlayInfo,,,null");
							}
						} else {
							onBackPressed();
						}
					}
				});
	}

	/** 播放电影 **/
	private void playMovieSeriesItem(String url, String playtoken) {
		// An empty URL does nothing: no playback and no tab rebuild.
		if (!TextUtils.isEmpty(url)) {
			playUrl = url;
			if (Config.Server_Version == 35) {
				Uri.Builder builder = Uri.parse(url).buildUpon();
				// Demand URLs get the same parameters as lookback except playtype, and carry no
				// start or end time.
				builder.appendQueryParameter("playtype", "demand");
				if (playmode == 0)
					builder.appendQueryParameter("protocol", "http");
				else
					builder.appendQueryParameter("protocol", "hls");
				builder.appendQueryParameter("accesstoken", Config.access_token);
				builder.appendQueryParameter("programid", video_id);
				builder.appendQueryParameter("playtoken", playtoken);
				builder.appendQueryParameter("verifycode", Config.deviceid + "");
				if (!playRate.equals("normal"))
					builder.appendQueryParameter("rate", playRate);
				playUrl = builder.build().toString();
			} else if (Config.Server_Version == 33) {
				Uri.Builder builder = Uri.parse(url).buildUpon();
				builder.appendQueryParameter("playtype", "demand");
				if (playmode == 0)
					builder.appendQueryParameter("protocol", "http");
				else
					builder.appendQueryParameter("protocol", "hls");
				builder.appendQueryParameter("accesstoken", Config.access_token);
				builder.appendQueryParameter("programid", video_id);
				builder.appendQueryParameter("playtoken", playtoken);
				builder.appendQueryParameter("verifycode", Config.deviceid + "");
				if (!playRate.equals("normal"))
					builder.appendQueryParameter("rate", playRate);
				playUrl = builder.build().toString();
			}
			// Here the login and network checks run before the tabs are rebuilt, the reverse of
			// the order in playSeriesItem.
			if (Config.islogin == 0)
				showRemindFragment(1);
			else
				checkNetWork(playUrl);

			if (indicator == null) {
				indicator = (TabPageIndicator) findViewById(R.id.videoview_indicator);
				pager = (ViewPager) findViewById(R.id.videoview_pager);
			}
			String[] categories = { "选集", "评论", "详情", "推荐" };
			pager.setAdapter(new TypePagerAdapter(categories));
			indicator.setViewPager(pager);
		}
	}

	/**
	 * 获取节目详情
	 * @param id
	 * @param listView
	 */
	void getEventDetail(String id, final ListView listView) {
		// Needs a current event; without one the tab stays empty.
		if (!TextUtils.isEmpty(id) && mEvent != null) {
			final View info = LayoutInflater.from(this).inflate(
					R.layout.block_details_info, listView, false);
			MergeAdapter mergeAdapter = new MergeAdapter();
			final TextView textview = (TextView) info
					.findViewById(R.id.video_content);
			final TextView drop = (TextView) info.findViewById(R.id.drop_icon);
			Icon.applyTypeface(drop);
			// Tag "1" means collapsed and "2" expanded; the click handler toggles between them.
			textview.setTag("1");
			String text = mEvent.getDesc();
			if (TextUtils.isEmpty(text)) {
				textview.setText("剧情： 暂无");
			} else {
				textview.setText("剧情： " + text);
			}
			// Posted so the line count is read after layout, since a TextView reports 0 lines
			// before it has one.
			textview.post(new Runnable() {
				@Override
				public void run() {
					final int lines = textview.getLineCount();
					OnClickListener linelistener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (textview.getTag().equals("1")) {

								textview.setMaxLines(lines);
								drop.setText(R.string.icon_up);
								textview.setTag("2");
							} else {
								int maxline = 4;
								textview.setMaxLines(maxline);
								drop.setText(R.string.icon_down);
								textview.setTag("1");
							}
						}
					};
					// Four or more lines collapse to four with a toggle. getMovieDetail collapses
					// only above four, so a four-line text shows the toggle here but not there.
					if (lines >= 4) {
						int maxline = 4;
						textview.setMaxLines(maxline);
						drop.setVisibility(View.VISIBLE);
						View p = info.findViewById(R.id.video_contentclick);
						p.setOnClickListener(linelistener);
					} else {
						drop.setVisibility(View.GONE);
					}
				}
			});
			// The full poster page gets 60 frame URLs. The cast holds because getPosterData always
			// returns an ArrayList.
			info.findViewById(R.id.postermore).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(VideoView_Movie.this,
									MyHomeActivity.class);
							intent.putExtra("type", MyHomeActivity.TYPE_POSTER);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("urls",
									(ArrayList<String>) getPosterData(60));
							intent.putExtra("datas", bundle);
							startActivity(intent);
						}
					});
			WeightGridLayout mGridLayout = (WeightGridLayout) info
					.findViewById(R.id.WeightGridLayout);
			// The inline grid shows 8 frames, two rows of four.
			mGridLayout.setAdapter(new PosterAdapter(getPosterData(8)));
			mergeAdapter.addView(info);
			listView.setAdapter(mergeAdapter);
		}
	}

	/**
	 * 根据视频时长来计算IFrame图片地址
	 * 
	 * @param num
	 *            需要计算图片地址的数量
	 * */
	List<String> getPosterData(int num) {
		// Returns an empty list when the detail for the current mode has not arrived yet.
		List<String> list;
		if ((type == TYPE_BACKTV && mEvent == null)
				|| (type != TYPE_BACKTV && mVideo == null)) {
			list = new ArrayList<String>();
		} else {
			list = new ArrayList<String>();
			double step;
			String iFrameUrl;
			if (type == TYPE_BACKTV) {
				// step is 1% of the programme length in seconds. Frames start at 5% and advance 1%
				// each, so 60 frames end at 64%.
				step = 1 * ((double) (mEvent.getEnd_time() - mEvent
						.getStart_time())) / 100;
				iFrameUrl = mEvent.getIframe_url();
				for (int i = 0; i < num; i++) {
					// Start 1000 and end 11000 give step 100, so frame 0 is at 1500 and frame 7 at
					// 2200. The folder part is formatted from that time in milliseconds.
					long time = (long) (mEvent.getStart_time() + (i + 5) * step);
					list.add(iFrameUrl + SeekPreviewHandler.FMT_FOLDER.format(new Date(time * 1000)) + "/" + time + ".jpg");
				}
			} else {
				// Duration 3600 gives step 36, so frame 0 is "180.jpg" and frame 7 "432.jpg".
				step = 1 * ((double) mVideo.getDuration()) / 100;
				iFrameUrl = mVideo.getIframe_url();
				for (int i = 0; i < num; i++) {
					list.add(iFrameUrl + ((long) ((i + 5) * step)) + ".jpg");
				}
			}
			if (list.size() <= 0) {
				list = new ArrayList<String>();
			}
		}
		return list;
	}

	/**
	 * 获取系列剧剧集列表
	 * @param listview
	 */
	void getEventTVShow(ListView listview) {
		// Needs seriesData; a spacer header goes above the episode grid.
		List<SearchSeriesData.SearchSeriestItem> list = seriesData.getEvent_list();
		if (list != null) {
			MergeAdapter mergeAdapter = new MergeAdapter();
			addHFreeListView(mergeAdapter);
			mergeAdapter.addAdapter(new TVShowAdapter(this, list));
			listview.setAdapter(mergeAdapter);
		}
	}

	/**
	 * 获取评论
	 */
	void showEventComments(String id, ListView listview) {
		// A new adapter replaces cAdapter each time this tab is built; it starts empty and
		// getComments fills it.
		MergeAdapter mergeAdapter = new MergeAdapter();
		addHFreeListView(mergeAdapter);
		View cView = LayoutInflater.from(this).inflate(R.layout.comment_write,
				listview, false);
		// showPraise reads mEvent or mVideo, so this runs only after play info arrived, which is
		// when the tabs are created.
		showPraise(cView);
		mergeAdapter.addView(cView);
		mergeAdapter.addAdapter(cAdapter = new CommentAdapter(
				new ArrayList<CommentListObject.CommentListItem>()));
		listview.setAdapter(mergeAdapter);
		getComments(id);
	}

	/**
	 * 获取推荐节目列表
	 * @param id 节目id
	 */
	void getRecommend(final String id, final ListView listview) {
		// Twenty candidates are requested for this id.
		String url = Config.SERVER_SLAVE + "recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);
		params.put("num", "20");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null) {
								MergeAdapter mergeAdapter = new MergeAdapter();
								addHFreeListView(mergeAdapter);
								List<RecommendData.RecommendInfo> tempList = new ArrayList<RecommendData.RecommendInfo>();
								// Lookback keeps type 4 entries and the other modes type 2. The
								// loop breaks once more than 10 are kept, so at most 11 appear:
								// adding the eleventh makes the size 11 and ends the loop.
								if (type == TYPE_BACKTV) {
									for (RecommendData.RecommendInfo info : response
											.getListByIndex(0)) {
										if (info.getType() == 4) {
											tempList.add(info);
										}
										if (tempList.size() > 10)
											break;
									}
								} else {
									for (RecommendData.RecommendInfo info : response
											.getListByIndex(0)) {
										if (info.getType() == 2) {
											tempList.add(info);
										}
										if (tempList.size() > 10)
											break;
									}
								}

								mergeAdapter.addAdapter(new ProgramAdapter(VideoView_Movie.this,
										tempList));
								listview.setAdapter(mergeAdapter);
							}

						}

					}
				});
	}

	class TVShowAdapter extends BucketListAdapter<SearchSeriesData.SearchSeriestItem> implements
			OnClickListener {

		public TVShowAdapter(Activity ctx,
				List<SearchSeriesData.SearchSeriestItem> items) {
			super(ctx, 5);
			setItems(items);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				SearchSeriesData.SearchSeriestItem currentElement,
				ViewGroup parent) {
			// Rows are reused when the grid passes one back.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_number, parent, false);

			}
			TextView textView = (TextView) convertView;
			textView.setText(currentElement.getPlayShowEvent_idx());
			textView.setTag(currentElement);
			textView.setOnClickListener(this);
			// The episode equal to video_id is drawn in the theme colour.
			if (currentElement.getEvent_id().equals(video_id)) {
				textView.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			SearchSeriesData.SearchSeriestItem currentItem = (SearchSeriesData.SearchSeriestItem) v.getTag();
			// Tapping another episode fetches its play info directly; the list itself is not
			// reloaded.
			if (!currentItem.getEvent_id().equals(video_id)) {
				video_id = currentItem.getEvent_id();
				getSeriesPlayInfo();
			}
		}

	}

	/** 设置点赞 **/
	void showPraise(View view) {
		// Up sends score 100 and down sends score 0 through setPraise.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.up_icon:
				case R.id.up_text:
					setPraise(video_id, 100);
					break;
				case R.id.down_icon:
				case R.id.down_text:
					setPraise(video_id, 0);
					break;

				default:
					break;
				}
			}
		};
		up_icon = (TextView) view.findViewById(R.id.up_icon);
		up_text = (TextView) view.findViewById(R.id.up_text);
		down_icon = (TextView) view.findViewById(R.id.down_icon);
		down_text = (TextView) view.findViewById(R.id.down_text);
		Icon.applyTypeface(up_icon);
		Icon.applyTypeface(down_icon);
		up_icon.setOnClickListener(onClickListener);
		up_text.setOnClickListener(onClickListener);
		down_icon.setOnClickListener(onClickListener);
		down_text.setOnClickListener(onClickListener);
		// A stored score of 100 marks up, 0 marks down; any other value, such as -1, leaves both
		// unselected.
		if (type == TYPE_BACKTV) {
			up_text.setText(mEvent.getShowPraise_num());
			down_text.setText(mEvent.getShowDegrade_num());
			if (mEvent.getMy_score() == 100) {
				up_icon.setText(getResources().getString(
						R.string.icon_detail_up_selected));
				up_icon.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
			} else if (mEvent.getMy_score() == 0) {
				down_icon.setText(getResources().getString(
						R.string.icon_detail_down_selected));
				down_icon.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
			}
		} else {
			up_text.setText(mVideo.getShowPraise_num());
			down_text.setText(mVideo.getShowDegrade_num());
			if (mVideo.getMy_score() == 100) {
				up_icon.setText(getResources().getString(
						R.string.icon_detail_up_selected));
				up_icon.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
			} else if (mVideo.getMy_score() == 0) {
				down_icon.setText(getResources().getString(
						R.string.icon_detail_down_selected));
				down_icon.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
			}
		}
	}

	/** 获取所有回复 */
	List<CommentListObject.CommentListItem> getAllReply(String commentid) {
		// Matching uses contains, so a quote_comment "12|7" counts as a reply to comment 12.
		List<CommentListObject.CommentListItem> items = new ArrayList<CommentListObject.CommentListItem>();
		for (CommentListObject.CommentListItem item : replyItems) {
			if (item.getQuote_comment().contains(commentid)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * 添加回复评论的item
	 * */
	void addViews(LinearLayout view,
			List<CommentListObject.CommentListItem> items) {
		System.out.println("--------addviews : " + items.size());
		if (items != null && items.size() > 0) {
			for (final CommentListObject.CommentListItem item : items) {
				View childView = LayoutInflater.from(this).inflate(
						R.layout.replycommentview, view, false);
				RoundImageView image = (RoundImageView) childView
						.findViewById(R.id.comment_read_img);
				if (!TextUtils.isEmpty(item.geticon())) {
					SharedImageFetcher.getSharedFetcher(
							image.getContext()).loadImage(item.geticon(),
							image);
				}
				TextView replyicon = (TextView) childView
						.findViewById(R.id.reply_icon);
				Icon.applyTypeface(replyicon);
				TextView user = (TextView) childView
						.findViewById(R.id.comment_read_label);
				String date = TimeHelper.getDateTimeString_c(item.getTime());
				user.setText(item.getUser_name() + "  " + date);
				TextView content = (TextView) childView
						.findViewById(R.id.comment_read_content);
				// The part before "|" is taken as the parent id to show whom the reply answers.
				// Without a found parent only the reply text is shown.
				String str = item.getQuote_comment();
				if (str.contains("|")) {
					str = str.split("\\|")[0];
				}
				CommentListObject.CommentListItem origin = getCommentById(str);
				if (origin != null) {
					content.setText("回复 " + origin.getUser_name() + " ："
							+ item.getComment());
				} else {
					content.setText("回复  ：" + item.getComment());
				}
				// The reply icon opens a popup addressed to this reply's author and comment id; a
				// successful send reloads the comments.
				replyicon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommentPopupWindow commentPopupWindow = new CommentPopupWindow(
								VideoView_Movie.this, video_id, item
										.getUser_name(), item.getComment_id());
						commentPopupWindow
								.showAtLocation(
										(View) findViewById(R.id.videoview_backlook_list),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						commentPopupWindow.setCommentListener(commentListener);
					}
				});
				view.addView(childView);
			}
		}
	}

	/**
	 * Searches top-level comments first, then replies, and returns the first match or null.
	 */
	CommentListObject.CommentListItem getCommentById(String comment_id) {
		for (CommentListObject.CommentListItem item : commentListItems) {
			if (item.getComment_id().equals(comment_id)) {
				return item;
			}
		}
		for (CommentListObject.CommentListItem item : replyItems) {
			if (item.getComment_id().equals(comment_id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 显示评论框架
	 * @param video_id
	 * @param view
	 */
	void showWriteComments(final String video_id, View view) {
		// The hint shows the next comment number: 7 existing comments give 8.
		TextView input_icon = (TextView) view.findViewById(R.id.input_icon);
		Icon.applyTypeface(input_icon);
		writeComment = (EditText) view.findViewById(R.id.input_comment);
		if (commentListItems != null && commentListItems.size() > 0) {
			writeComment.setHint("发表第" + (commentListItems.size() + 1) + "条评论");
		} else {
			writeComment.setHint("发表第1条评论");
		}
		// Not focusable, so a tap opens the comment popup instead of the keyboard.
		writeComment.setFocusable(false);
		writeComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int i = 1;
				if (commentListItems != null && commentListItems.size() > 0) {
					i = commentListItems.size() + 1;
				}
				// A new comment passes null as the name and the next comment number where replies
				// pass a comment id.
				CommentPopupWindow commentPopupWindow = new CommentPopupWindow(
						VideoView_Movie.this, video_id, null, i + "");
				commentPopupWindow.showAtLocation(
						(View) findViewById(R.id.videoview_backlook_list),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				commentPopupWindow.setCommentListener(commentListener);
			}

		});
	}

	/**
	 * 评论操作完成后的回调
	 */
	CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {

		@Override
		public void onSuccess() {
			// A sent comment or reply reloads the list so the new entry appears.
			getComments(video_id);

		}

		@Override
		public void onBack(String content) {
			// Text handed back by a closed popup is restored with the cursor at its end.
			if (!TextUtils.isEmpty(content)) {
				writeComment.setText(content);
				writeComment.setSelection(content.length());
			}
		}

	};

	/** 获取所有评论信息 **/
	void getComments(String video_id) {
		// Up to 100 comments are requested in one page, with asc=0.
		String url = Config.SERVER_SLAVE
				+ "score/get_history_comment?accesstoken=" + Config.access_token
				+ "&id=" + video_id + "&pageidx=1&pagenum=100&asc=0";
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
				url, null, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getComments," + content);
							Gson gson = new GsonBuilder().create();
							CommentListObject response = gson.fromJson(content,
									CommentListObject.class);
							// A missing list leaves the adapter as it was.
							if (response.getComment_list() != null) {
								commentListItems = response.getComment_list();
								System.out.println("commentListItems: "
										+ commentListItems.size());
								List<CommentListObject.CommentListItem> allLists = new ArrayList<CommentListObject.CommentListItem>();
								// replyItems is cleared first so repeated loads do not accumulate
								// replies.
								replyItems.clear();
								allLists = response.getComment_list();
								// Every comment with a quote_comment is a reply. Replies are moved
								// to replyItems and shown under their parent, so only top-level
								// comments reach the adapter.
								for (CommentListObject.CommentListItem item : allLists) {
									if (!TextUtils.isEmpty(item
											.getQuote_comment())) {
										replyItems.add(item);
									}
								}
								Collections.reverse(replyItems);
								allLists.removeAll(replyItems);
								// cAdapter must already exist, which building the comment tab
								// ensures.
								cAdapter.setList(allLists);
								if (commentListItems != null
										&& commentListItems.size() > 0) {
									writeComment.setHint("发表第"
											+ (commentListItems.size() + 1)
											+ "条评论");
								} else {
									writeComment.setHint("发表第1条评论");
								}
							}
						}
					}
				});
	}

	/**
	 * 购买节目
	 * @param vodid 节目id
	 * @param targetid 购买目标id
	 * @param _type 购买目标类型
	 */
	public void post(String vodid, String targetid, int _type) {
		// The order is sent as a UTF-8 JSON body labelled "text/html".
		System.out.println("in post-----------");
		String posturl = Config.SERVER_SLAVE + "feemanager/ordermanager/buy";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("targetid", targetid);
			para.put("programid", vodid);
			para.put("targettype", _type);
			para.put("deviceid", Config.deviceid);
			entity = new StringEntity(para.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mClient.post(this, posturl, entity, "text/html",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							Log.d(TAG, content);
							JSONObject buyinfo = new JSONObject(content);
							int ret = buyinfo.getInt("ret");
							// Responses 9021 and 9022 end here with only a console line.
							if (ret == 9021 || ret == 9022) {
								System.out.println("退出登录：  " + TAG
										+ "   post");
								return;
							}
							// On ret 0 the returned token and first URL go back through the play
							// step for the current mode, which checks login and network again.
							if (ret == 0) {
								String playtoken = buyinfo
										.getString("play_token");
								if (VideoView_Movie.this.type == TYPE_BACKTV) {
									playSeriesItem((String) buyinfo
											.getJSONArray("url").get(0),
											playtoken);
								} else {
									playMovieSeriesItem((String) buyinfo
											.getJSONArray("url").get(0),
											playtoken);
								}
							} else {
								// Any other ret ends with a toast and leaving the page; a response
								// that is not valid JSON leaves as well.
								Toast.makeText(VideoView_Movie.this, "购买失败",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onBackPressed();
						}
						super.onSuccess(content);
					}
				});
	}

	/** 评论列表适配器 **/
	class CommentAdapter extends BaseAdapter {
		/**
		 * Holds whatever list is passed in or set later.
		 */
		List<CommentListObject.CommentListItem> list = new ArrayList<CommentListObject.CommentListItem>();

		public CommentAdapter(List<CommentListObject.CommentListItem> _list) {
			list = _list;
		}

		public void setList(List<CommentListObject.CommentListItem> _list) {
			list = _list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list and an empty list both count as 0 rows.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the comment.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;
			if (list != null && list.size() > 0) {
				System.out.println("CommentAdapter,position:" + position);
				// Every row is inflated afresh, and its replies are appended from replyItems.
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_comment, parent, false);
				CommentRead myView = new CommentRead();
				myView.comment_read_img = (RoundImageView) v
						.findViewById(R.id.comment_read_img);
				myView.comment_read_content = (TextView) v
						.findViewById(R.id.comment_read_content);
				myView.comment_read_label = (TextView) v
						.findViewById(R.id.comment_read_label);
				myView.replyicon = (TextView) v.findViewById(R.id.reply_icon);
				Icon.applyTypeface(myView.replyicon);
				myView.comment_read_content.setText(list.get(position)
						.getComment());
				String date = TimeHelper.getDateTimeString_c(list.get(position)
						.getTime());
				myView.comment_read_label.setText(list.get(position)
						.getUser_name()
						+ "  " + date);
				myView.comment_read_img.setImageResource(R.drawable.user0);
				if (!TextUtils.isEmpty(list.get(position).geticon())) {
					SharedImageFetcher.getSharedFetcher(
							myView.comment_read_img.getContext()).loadImage(
							list.get(position).geticon(),
							myView.comment_read_img);
				}
				LinearLayout commentView = (LinearLayout) v
						.findViewById(R.id.commentView);
				List<CommentListObject.CommentListItem> items = getAllReply(list
						.get(position).getComment_id());
				addViews(commentView, items);
				myView.replyicon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// clickitem records the comment being replied to.
						clickitem = list.get(position);
						System.out.println("comment click "
								+ clickitem.getUser_name());
						CommentPopupWindow commentPopupWindow = new CommentPopupWindow(
								VideoView_Movie.this, video_id,
								clickitem.getUser_name(),
								clickitem.getComment_id());
						commentPopupWindow
								.showAtLocation(
										(View) findViewById(R.id.videoview_backlook_list),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						commentPopupWindow.setCommentListener(commentListener);
					}
				});
			}
			return v;
		}

		class CommentRead {
			RoundImageView comment_read_img;
			TextView comment_read_content;
			TextView comment_read_label;
			TextView replyicon;
		}
	}

	/** 显示提示对话框
	 * @param content 提示内容
	 */
	public void showTip(String content) {
		// Shows a MessageDialog built from 105 and the given text.
		MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	/** 选择清晰度弹窗 */
	PopupWindow popupWindow;

	/**
	 * 显示清晰度弹窗
	 *@param v 按下的view
	 * */
	private void showPopUp(View v) {
		// The width is a tenth of the screen height for lookback and an eighth otherwise.
		View popView = LayoutInflater.from(VideoView_Movie.this).inflate(
				R.layout.pop_window, null, false);
		List<String> rateList;

		if (type == TYPE_BACKTV) {
			rateList = mEvent.getRate_list();
			popupWindow = new PopupWindow(popView, Config.screenHeight / 10,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			rateList = mVideo.getRate_list();
			popupWindow = new PopupWindow(popView, Config.screenHeight / 8,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that a touch outside the window can close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView shd = (TextView) popView.findViewById(R.id.shd);
		shd.setOnClickListener(selectRateListener);
		TextView hd = (TextView) popView.findViewById(R.id.hd);
		hd.setOnClickListener(selectRateListener);
		TextView sd = (TextView) popView.findViewById(R.id.sd);
		sd.setOnClickListener(selectRateListener);
		TextView ld = (TextView) popView.findViewById(R.id.ld);
		ld.setOnClickListener(selectRateListener);
		TextView normal = (TextView) popView.findViewById(R.id.normal);
		normal.setOnClickListener(selectRateListener);
		// Entries listed in rate_list are enabled; "normal" is not part of this check.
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
		// The entry for the current rate is highlighted in the theme colour.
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
		// Shown 150 dp above the pressed view's screen position.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - (int) Config.dp2px(150));
		// The popup closes itself after 3000 ms.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 3000);
	}

	/**
	 * 根据地址播放
	 * @param playUrl 播放地址
	 * */
	public void play(String playUrl) {
		// The previous stream is stopped before the new URI is set.
		if (mVideoSurface != null)
			mVideoSurface.stopPlayback();
		if (playmode == 0) {
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 3);
		} else {
			mVideoSurface.setVideoURI(Uri.parse(playUrl), 4);
		}
		// The marks of an earlier programme are cleared; this one's are set below if it has any.
		mMediaController.setMarkInfo(null, 0L, 0L);
		mSeekPreviewHandler.setMarkInfo(null);
		if (type == TYPE_BACKTV) {
			mName.setText(mEvent.getEvent_name() + "  "
					+ mEvent.getShowEvent_idx());
			if (markInfo != null && markInfo.getMark_list() != null
					&& markInfo.getMark_list().size() > 0) {
				// Lookback marks use end minus start as the length and the start time as origin;
				// movie marks use the duration and 0.
				mMediaController.setMarkInfo(markInfo, mEvent.getEnd_time()
						- mEvent.getStart_time(), mEvent.getStart_time());
				mMediaController.setStartTime(mEvent.getStart_time());
				mSeekPreviewHandler.setMarkInfo(markInfo);
			}
			mSeekPreviewHandler.setEventDetail(mEvent);
		} else {
			if (markInfo != null && markInfo.getMark_list() != null
					&& markInfo.getMark_list().size() > 0) {
				mMediaController
						.setMarkInfo(markInfo, mVideo.getDuration(), 0L);
				mSeekPreviewHandler.setMarkInfo(markInfo);
			}
			// The movie title is the video name; for lookback it is the event name, two spaces,
			// and the show index.
			mName.setText(mVideo.getVideo_name());
			mSeekPreviewHandler.setVideoDetail(mVideo);
		}
	}

	/**
	 * 播放时检测网络
	 * @param playUrl 播放地址
	 */
	public void checkNetWork(String playUrl) {
		// 0 means no network and leaves the page, 1 to 3 may show the reminder, 4 plays at once,
		// and any other value does nothing.
		switch (NetWorkUtils.getNetWorkType(this)) {
		case 0:
			// 无网络
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			onBackPressed();
			break;
		case 1:
		case 2:
		case 3:
			// 非WiFi网络，按设置提醒
			SharedPreferences preferences = getSharedPreferences("set",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// nonwifiremind defaults to 1, which reminds every time. 0 reminds once and records
			// isRemind, and any other value plays without asking. For example, 0 with isRemind
			// false stores true and reminds; the next call plays.
			int remindtimes = preferences.getInt("nonwifiremind", 1);
			Boolean isRemind = preferences.getBoolean("isRemind", false);
			if (remindtimes == 1 || (remindtimes == 0 && !isRemind)) {
				if (remindtimes == 0) {
					editor.putBoolean("isRemind", true).commit();
				}
				showRemindFragment(2);
			} else {
				play(playUrl);
			}
			break;
		case 4:
			play(playUrl);
			break;
		default:
			break;

		}
	}

	/** 网络断线提醒 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = manager.getActiveNetworkInfo();
				// Any connected network (Wi-Fi or mobile) keeps playing; only losing all of them
				// pauses. CONNECTIVITY_ACTION is a sticky broadcast, so this also runs once right
				// after registration in onResume.
				if (netInfo == null || !netInfo.isConnected()) {
					doPause();
				} else if (netInfo.isConnected() && !networkAvailable) {
					doResume();
				}
			}
		}
	};

	/** 暂停 */
	private void doPause() {
		// Recording the position here lets the reload in doResume continue from where the network
		// dropped.
		networkAvailable = false;
		int breakPoint = mVideoSurface.getCurrentPosition() / 1000;
		System.out.println("doPause,breakPoint:" + breakPoint);
		offtime = breakPoint;
		// Without the completion listener onPlayEnd cannot run while offline; doResume reinstalls
		// it.
		mVideoSurface.setOnCompletionListener(null);
	}

	/** 继续播放 */
	private void doResume() {
		// Continuing reinstalls the listeners, reapplies the layout and reruns the whole load
		// chain for the mode, so prepareListener seeks to the offtime saved by doPause.
		new AlertDialog.Builder(this)
				.setTitle("网络提示")
				.setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 追加事件
								mVideoSurface
										.setOnPreparedListener(prepareListener);
								mVideoSurface.setOnErrorListener(errorListener);
								mVideoSurface
										.setOnCompletionListener(completeListener);
								if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
									showPortraitPlayer();
								} else {
									// Landscape is restored as plain landscape even if it was
									// reverse landscape.
									showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
								if (type == TYPE_BACKTV) {
									getSeriesList();
								} else if (type == TYPE_MOVIE) {
									getMovieSeriesItem();
								} else {
									getMovieSeriesList();
								}
							}
						})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Declining leaves the page.
						onBackPressed();
					}
				}).show();
	}

	/** 播放准备完成后事件监听 */
	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(IMediaPlayer player) {
			// offtime takes priority. Only when it is 0 does the jumpstart preference seek past
			// the intro to the first mark's start.
			mVideoSurface.start();
			// 读取是否跳过片头的设置
			SharedPreferences set = getSharedPreferences("set",
					Context.MODE_PRIVATE);
			boolean passStart = set.getBoolean("jumpstart", false);
			System.out.println("passStart=" + passStart);
			if (offtime > 0) {
				mVideoSurface.seekTo(offtime * 1000);
			} else {
				if (passStart) {
					if (type == TYPE_MOVIE || type == TYPE_MOVIE_SERIES) {
						if (markInfo != null && markInfo.getMark_list() != null
								&& markInfo.getMark_list().size() > 0) {
							// Movie mark times are seconds from the video start, so they are
							// multiplied by 1000 for seekTo.
							mVideoSurface.seekTo(Long.parseLong(markInfo
									.getMark_list().get(0).getStart_time()) * 1000);
							Toast.makeText(VideoView_Movie.this, "已经跳过片头",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (markInfo != null && markInfo.getMark_list() != null
								&& markInfo.getMark_list().size() > 0) {
							long seektime = 0;
							// Lookback mark times are absolute, so the event start is subtracted:
							// start 1000 and mark 1090 seek to 90 s, that is 90000 ms.
							seektime = Long.parseLong(markInfo.getMark_list()
									.get(0).getStart_time())
									- mEvent.getStart_time();
							mVideoSurface.seekTo(seektime * 1000);
							Toast.makeText(VideoView_Movie.this, "已经跳过片头",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// Reset so a later prepare does not seek again unless offtime is set anew.
			offtime = 0;
		}
	};

	/** 播放错误监听 */
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer player, int what, int extra) {
			// extra 404 and 401 show a toast and keep the page; any other error closes it.
			if (extra == 404) {
				Toast.makeText(VideoView_Movie.this, "资源已被删除",
						Toast.LENGTH_SHORT).show();
			} else if (extra == 401) {
				Toast.makeText(VideoView_Movie.this, "鉴权失败",
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
	};

	/** 播放完成事件监听 */
	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer player) {
			onPlayEnd();
		}
	};

	/** 播放完成处理  */
	public void onPlayEnd() {
		// 回看播放下一集，电影播放推荐，电影剧集播放下一集或推荐
		if (type == TYPE_BACKTV) {
			playNext();
		} else if (type == TYPE_MOVIE) {
			playRecommend();
		} else if (type == TYPE_MOVIE_SERIES) {
			// A series with one video goes to a recommendation instead of a next episode.
			if (movieSeriesData.getVideo_list().size() == 1) {
				playRecommend();
			} else {
				playMovieNext();
			}
		}
	}

	/** 点播连续剧时播放下一集 */
	private void playMovieNext() {
		List<SeriesInfoListObject.SeriesInfoListItem> videoList = movieSeriesData
				.getVideo_list();
		int index;
		// Linear search; index ends at size when video_id is not in the list.
		for (index = 0; index < videoList.size()
				&& !videoList.get(index).getVideo_id().equals(video_id); index++) {
		}
		// The last or a missing video leads to a recommendation. With 5 videos, index 2 plays
		// index 3 and index 4 recommends.
		if (index >= videoList.size() - 1) {
			Toast.makeText(this, "没有下一集了,即将播放推荐节目", Toast.LENGTH_SHORT)
					.show();
			playRecommend();
		} else {
			Toast.makeText(this, "正在为您播放下一集...", Toast.LENGTH_SHORT).show();
			video_id = videoList.get(index + 1).getVideo_id();
			getMovieSeriesItem();
		}
	}

	/** 获取推荐节目 **/
	void playRecommend() {
		// Five candidates are requested for the current id.
		String url = Config.SERVER_SLAVE + "recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", video_id);
		params.put("num", "5");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");

		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							// A missing list leaves the page.
							if (response.getRecommendList() == null) {
								onBackPressed();
								return;
							}
							// The first entry of the mode's type (4 for lookback, 2 otherwise) is
							// loaded; if none matches, nothing more happens.
							if (type == TYPE_BACKTV) {
								for (RecommendData.RecommendInfo info : response
										.getListByIndex(0)) {
									if (info.getType() == 4) {
										// When the entry's id equals its series id, video_id is
										// cleared so the list step picks the first item.
										series_id = info.getSeries_id();
										if (info.getSeries_id().equals(
												info.getId())) {
											video_id = null;
										} else {
											video_id = info.getId();
										}
										getSeriesList();
										break;
									}
								}

							} else {
								for (RecommendData.RecommendInfo info : response
										.getListByIndex(0)) {
									if (info.getType() == 2) {
										series_id = info.getSeries_id();
										if (info.getSeries_id().equals(
												info.getId())) {
											video_id = null;
										} else {
											video_id = info.getId();
										}
										getMovieSeriesList();
										break;
									}
								}
							}
						} else {
							onBackPressed();
						}
					}
				});
	}

	/** 播放系列剧时播放下一集 **/
	private void playNext() {
		// Same search as playMovieNext. The last or a missing episode ends with a toast and
		// leaving the page.
		if (seriesData != null) {
			List<SearchSeriesData.SearchSeriestItem> temp = seriesData.getEvent_list();
			int index;
			for (index = 0; index < temp.size()
					&& !temp.get(index).getEvent_id().equals(video_id); index++) {
			}
			if (index >= temp.size() - 1) {
				Toast.makeText(VideoView_Movie.this, "没有下一集了",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				video_id = temp.get(index + 1).getEvent_id();
				getSeriesPlayInfo();
			}
		}
	}

	/**
	 * 添加空白的View
	 * 
	 * */
	private void addHFreeListView(MergeAdapter mergeAdapter) {
		// Spacer header inflated without a parent and placed first in each tab list.
		View v = LayoutInflater.from(this).inflate(R.layout.hfreelistviewhead,
				null);
		mergeAdapter.addView(v);
	}

	/**
	 * 点击MediaController上按钮时的事件
	 * @param type 要显示的Fragment类型
	 */
	public void switchFragment(int type) {
		// The parameter type is the dialog key and shadows the field, so the page mode is read
		// through this.type. The back stack is popped before any new dialog is shown.
		DialogFragment f = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag(type + "");
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft;
		MoreFragment moreFragment;
		MovieShowFragment movieShowFragment;
		TVShowFragment tVShowFragment;
		DetailFragment detailFragment;
		recomendFragment tfragment;
		switch (type) {
		case Fragment_more:
			// A dialog of the same kind already showing is left as it is.
			if (f instanceof MoreFragment && f != null) {
				break;
			} else {
				moreFragment = MoreFragment.createFragment(isFavorite,
						VideoView_Movie.this.type, moreItemListener);
				ft = getSupportFragmentManager().beginTransaction();
				moreFragment.show(ft, type + "");
				break;
			}
		case Fragment_idx:
			if (this.type == TYPE_BACKTV) {
				if (f instanceof TVShowFragment && f != null) {
					break;
				} else {
					// Lookback gets the episode list; the other modes get a MovieShowFragment
					// list.
					List<SearchSeriesData.SearchSeriestItem> temp = seriesData.getEvent_list();
					tVShowFragment = new TVShowFragment(temp, video_id,
							moreItemListener);
					ft = getSupportFragmentManager().beginTransaction();
					tVShowFragment.show(ft, type + "");
					break;
				}
			} else {
				if (f instanceof MovieShowFragment && f != null) {
					break;
				} else {
					List<SeriesInfoListObject.SeriesInfoListItem> temp = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
					// A single movie gets one item built from mVideo, the same way getMovieTVShow
					// does.
					if (VideoView_Movie.this.type == TYPE_MOVIE) {
						SeriesInfoListObject.SeriesInfoListItem item = new SeriesInfoListObject.SeriesInfoListItem();
						item.setVideo_name(mVideo.getVideo_name());
						item.setVideo_id(video_id);
						item.setSeries_idx("");
						item.setDuration(mVideo.getDuration());
						temp.add(item);
					} else if (this.type == TYPE_MOVIE_SERIES) {
						temp = movieSeriesData.getVideo_list();
					}
					movieShowFragment = new MovieShowFragment(temp, video_id,
							moreItemListener);
					ft = getSupportFragmentManager().beginTransaction();
					movieShowFragment.show(ft, type + "");
					break;
				}

			}
		case Fragment_detail:
			if (f instanceof DetailFragment && f != null) {
				break;
			} else {
				// The detail dialog gets whichever detail matches the mode.
				if (this.type == TYPE_BACKTV) {
					detailFragment = DetailFragment.createFragment(mEvent);
					ft = getSupportFragmentManager().beginTransaction();
					detailFragment.show(ft, type + "");
				} else {
					detailFragment = DetailFragment.createFragment(mVideo);
					ft = getSupportFragmentManager().beginTransaction();
					detailFragment.show(ft, type + "");
				}
				break;
			}
		case Fragment_recommend:
			if (f instanceof recomendFragment && f != null) {
				break;
			} else {
					// The recommend dialog gets video_id and the page mode.
					tfragment = new recomendFragment(video_id,
							moreItemListener, this.type);
					ft = getSupportFragmentManager().beginTransaction();
					tfragment.show(ft, type + "");
				break;
			}
		}
	}

	/**
	 * 设置点赞
	 * @param id 点赞的id
	 * @param score 点赞的分值 范围为0-100
	 */
	private void setPraise(final String id, final int score) {
			// Only an unset score of -1 sends a vote. 100 and 0 show a toast, and other values do
			// nothing.
			int myScore;
			if (type == TYPE_BACKTV) {
				myScore = mEvent.getMy_score();
			} else {
				myScore = mVideo.getMy_score();
			}
			if (myScore == 100) {
				Toast.makeText(this, "已经点赞", Toast.LENGTH_SHORT).show();
			} else if (myScore == 0) {
				Toast.makeText(this, "已经点踩", Toast.LENGTH_SHORT).show();
			} else if (myScore == -1) {
				String posturl = Config.SERVER_SLAVE + "score/score";
				JSONObject para = new JSONObject();
				AsyncHttpClient mClient = new AsyncHttpClient();
				HttpEntity entity = null;
				try {
					para.put("accesstoken", Config.access_token);
					para.put("id", id);
					para.put("score", score);
					entity = new StringEntity(para.toString(), "UTF-8");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mClient.post(this, posturl, entity, "text/html",
						new AsyncHttpResponseHandler() {
							public void onSuccess(String content) {
								try {
									Log.d(TAG + "postcontent", content);
									JSONObject scoreinfo = new JSONObject(content);
									int ret = scoreinfo.getInt("ret");
									if (ret == 9021 || ret == 9022) {
										System.out
												.println("退出登录：    setPraise");
										return;
									} else {
										if (ret == 0) {
											if (score == 100) {
												up_icon.setText(getResources()
														.getString(
																R.string.icon_detail_up_selected));
												up_icon.setTextColor(getResources()
														.getColor(Config.currentThemeColorId));
												// The shown count is the returned praise_num plus
												// one.
												up_text.setText((scoreinfo
														.getInt("praise_num") + 1)
														+ "");
											} else if (score == 0) {
												down_icon
														.setText(getResources()
																.getString(
																		R.string.icon_detail_down_selected));
												down_icon.setTextColor(getResources()
														.getColor(Config.currentThemeColorId));
												down_text
														.setText((scoreinfo
																.getInt("degrade_num") + 1)
																+ "");
											}
											// Storing the score locally makes a second tap hit the
											// already-voted branch.
											if (type == TYPE_BACKTV) {
												mEvent.setMy_score(score);
											} else {
												mVideo.setMy_score(score);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								super.onSuccess(content);
							}
						});
			}
	}

	/**
	 * 添加或取消收藏
	 */
	private void addToMyFavorite() {
		String connectUrl;
		// The current state picks set or cancel; isFavorite flips only when ret is 0.
		if (!isFavorite) {
			connectUrl = Config.SERVER_SLAVE + "favorite/set?accesstoken="
					+ Config.access_token + "&id=" + video_id;
		} else {
			connectUrl = Config.SERVER_SLAVE + "favorite/cancel?accesstoken="
					+ Config.access_token + "&id=" + video_id;
		}
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
				connectUrl, null, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								int ret = jsonObject.getInt("ret");
								if (ret == 0) {
									isFavorite = !isFavorite;
									if (isFavorite) {
										favoriteTextView
												.setText(getResources()
														.getString(
																R.string.icon_detail_favorite_selected));
										favoriteTextView.setTextColor(getResources()
												.getColor(
														Config.currentThemeColorId));
									} else {
										favoriteTextView
												.setText(getResources()
														.getString(
																R.string.icon_detail_favorite_unselected));
										favoriteTextView.setTextColor(Color
												.parseColor("#323232"));
									}
								} else {
									Toast.makeText(VideoView_Movie.this, "操作失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(VideoView_Movie.this, "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(VideoView_Movie.this, "操作失败",
									Toast.LENGTH_SHORT).show();

						}

					}
				});

	}

	/** 离开页面时同步播放记录并停止播放 */
	@Override
	protected void onPause() {
		// Undoes the registrations made in onResume.
		sm.unregisterListener(OSlistener);
		unregisterReceiver(networkReceiver);
		// The position in seconds is reported for the current id to the video or event endpoint.
		int breakPoint = mVideoSurface.getCurrentPosition() / 1000;
		System.out.println("onPause,breakPoint:" + breakPoint);
		String url;
		// The breakpoint goes to the video endpoint for movies and movie series. Lookback reports
		// to the event endpoint with the same id.
		if (type != TYPE_BACKTV) {
			url = Config.SERVER_SLAVE + "media/video/set_offtime?accesstoken="
					+ Config.access_token + "&videoid=" + video_id
					+ "&offtime=" + breakPoint;
		} else {
			url = Config.SERVER_SLAVE + "media/event/set_offtime?accesstoken="
					+ Config.access_token + "&eventid=" + video_id
					+ "&offtime=" + breakPoint;
		}
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, "set offtime: " + content);
							try {
								int ret = new JSONObject(content).getInt("ret");
								if (ret == 0) {
									System.out.println("播放记录同步成功");
								} else {
									Toast.makeText(VideoView_Movie.this,
											"播放记录同步失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(VideoView_Movie.this,
										"播放记录同步失败", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							System.out.println("播放记录同步失败");
						}
					}
				});
		// offtime is replaced only when it is 0, so a seek target still pending survives.
		// Otherwise the stop position becomes the resume point: paused at 300 s with offtime 0,
		// the next resume seeks to 300 s.
		if (offtime == 0) {
			offtime = breakPoint;
		}
		mVideoSurface.stopPlayback();
		super.onPause();
	}

	/** 滑动手势：横向调节进度，左侧纵向调节亮度，右侧纵向调节音量 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignored while a reminder is shown; the event is still consumed by returning true.
		if (remindView.getVisibility() != View.VISIBLE) {
			int screenWidth = Config.screenWidth;
			int screenHeight = Config.screenHeight;
			// Width and height are swapped when the page is not in portrait.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				screenWidth = Config.screenHeight;
				screenHeight = Config.screenWidth;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				operation = 0;
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getX() - mDownX;
				float deltaY = event.getY() - mDownY;
				if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
					if (operation == 0) {
						// 1:进度 2:亮度 3:音量
						if (Math.abs(deltaX) >= Math.abs(deltaY)) {
							operation = 1;
						} else if (mDownX < (screenWidth / 2)) {
							operation = 2;
						} else {
							operation = 3;
						}
						mMediaController.showMessage(operation);
					} else if (operation == 1) {
						// A 540 px drag on a 1080 px width gives 0.25.
						float percent = deltaX / screenWidth / 2;
						mMediaController.showProgress(percent);
					} else if (operation == 2) {
						// Upward drags give positive values.
						float percent = -deltaY / screenHeight;
						mMediaController.onBrightnessSlide(percent);
					} else {
						// Volume moves 1.5 times as fast: 400 px up on a 1600 px height gives
						// 0.375.
						float percent = (float) ((-1.5 * deltaY) / screenHeight);
						mMediaController.onVolumeSlide(percent);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// The message is cleared only if a gesture actually started.
				if (operation != 0) {
					mMediaController.dismissMessage(operation);
				}
				operation = 0;
				break;
			default:
				break;
			}
		}
		return true;
	}

	/** 切换MediaController的Fragment */
	MoreListener moreItemListener = new MoreListener() {

		@Override
		public void onShareClick() {

		}

		@Override
		public void onRecommendClick() {
			mMediaController.hide();
			switchFragment(Fragment_recommend);
		}

		@Override
		public void onFavoriteClick() {
			addToMyFavorite();
		}

		@Override
		public void onDetailClick() {
			mMediaController.hide();
			switchFragment(Fragment_detail);
		}

		@Override
		public void onChannelSwitch(boolean isNext) {

		}

		@Override
		public void onNextClick() {
			// Next behaves exactly like the end of playback.
			onPlayEnd();

		}

		@Override
		public void onOfflineClick() {
		}

		@Override
		public void onScreenChanged() {
			// Returns the player to portrait.
			showPortraitPlayer();

		}

		@Override
		public void onSeriesItemClick(String eventid, String seriesid) {
			// A null seriesid means another item of the current list, so play info is fetched
			// directly. Otherwise the new series is listed and the first tab shown.
			if (seriesid == null) {
				video_id = eventid;
				if (type == TYPE_BACKTV) {
					getSeriesPlayInfo();
				} else {
					getMovieSeriesPlayInfo();
				}
			} else {
				video_id = eventid;
				series_id = seriesid;
				if (type == TYPE_BACKTV) {
					getSeriesList();
				} else {
					getMovieSeriesList();
				}
				pager.setCurrentItem(0);
			}

		}

	};

	class TypePagerAdapter extends PagerAdapter implements IconPagerAdapter {
		/**
		 * Tab titles; the page count follows the length of this array.
		 */
		String[] categories = new String[4];

		public TypePagerAdapter(String[] _categories) {
			categories = _categories;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new list view filled by the loader for its position.
			View v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.homed_hfreelistview, container, false);
			HFreeListView listview = (HFreeListView) v
					.findViewById(R.id.HFreeListView);
			listview.setBackgroundColor(getResources().getColor(R.color.white));
			switch (position) {
			case 0:
				listview.setBackgroundColor(getResources().getColor(R.color.lightgray));
				if (type == TYPE_BACKTV) {
					getEventTVShow(listview);
				} else {
					getMovieTVShow(listview);
				}
				break;
			case 1:
				// Only the comment page shows the input bar.
				View bView = v.findViewById(R.id.commentinputView);
				bView.setVisibility(View.VISIBLE);
				showEventComments(video_id, listview);
				showWriteComments(video_id, bView);
				break;
			case 2:
				if (type == TYPE_BACKTV) {
					getEventDetail(video_id, listview);
				} else {
					getMovieDetail(video_id, listview);
				}
				break;
			case 3:
				getRecommend(video_id, listview);
				break;

			default:
				break;
			}
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison suffices.
			return arg0 == arg1;
		}

		@Override
		public int getIconResId(int index) {
			// For indexes 0 to 3 this returns 1.
			return index == getCount() ? 0 : 1;
		}

	}

	/** 获取电影简介
	 * @param id 视频Id
	 * @param listView controller的ListView
	 * */
	void getMovieDetail(String id, final ListView listView) {
		// Needs the video detail; same layout and toggle as getEventDetail.
		if (!TextUtils.isEmpty(id) && mVideo != null) {
			final View info = LayoutInflater.from(this).inflate(
					R.layout.block_details_info, listView, false);
			MergeAdapter mergeAdapter = new MergeAdapter();
			final TextView textview = (TextView) info
					.findViewById(R.id.video_content);
			final TextView drop = (TextView) info.findViewById(R.id.drop_icon);
			Icon.applyTypeface(drop);
			String text = mVideo.getDesc();
			textview.setTag("1");
			if (TextUtils.isEmpty(text)) {
				textview.setText("剧情： 暂无");
			} else {
				textview.setText("剧情： " + text);
			}
			textview.post(new Runnable() {
				@Override
				public void run() {
					final int lines = textview.getLineCount();
					OnClickListener linelistener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (textview.getTag().equals("1")) {

								textview.setMaxLines(lines);
								drop.setText(R.string.icon_up);
								textview.setTag("2");
							} else {
								int maxline = 4;
								textview.setMaxLines(maxline);
								drop.setText(R.string.icon_down);
								textview.setTag("1");
							}
						}
					};
					// Collapses only above four lines.
					if (lines > 4) {
						int maxline = 4;
						textview.setMaxLines(maxline);
						drop.setVisibility(View.VISIBLE);
						View p = info.findViewById(R.id.video_contentclick);
						p.setOnClickListener(linelistener);
					} else {
						drop.setVisibility(View.GONE);
					}
				}
			});
			info.findViewById(R.id.postermore).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(VideoView_Movie.this,
									MyHomeActivity.class);
							intent.putExtra("type", MyHomeActivity.TYPE_POSTER);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("urls",
									(ArrayList<String>) getPosterData(60));
							intent.putExtra("datas", bundle);
							startActivity(intent);
						}
					});
			WeightGridLayout mGridLayout = (WeightGridLayout) info
					.findViewById(R.id.WeightGridLayout);
			mGridLayout.setAdapter(new PosterAdapter(getPosterData(8)));
			mergeAdapter.addView(info);
			listView.setAdapter(mergeAdapter);
		}
	}

	/** 获取电影剧集列表
	 * @param listview controller的ListView
	 * */
	void getMovieTVShow(ListView listview) {
		// TYPE_MOVIE shows one item built from mVideo and a series shows the fetched list; any
		// other mode gives an empty list.
		List<SeriesInfoListObject.SeriesInfoListItem> seriesList = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
		if (type == TYPE_MOVIE) {
			SeriesInfoListObject.SeriesInfoListItem item = new SeriesInfoListObject.SeriesInfoListItem();
			item.setVideo_name(mVideo.getVideo_name());
			item.setVideo_id(video_id);
			item.setSeries_idx("");
			item.setDuration(mVideo.getDuration());
			seriesList.add(item);
		} else if (type == TYPE_MOVIE_SERIES) {
			seriesList = movieSeriesData.getVideo_list();
		}
		MergeAdapter mergeAdapter = new MergeAdapter();
		addHFreeListView(mergeAdapter);
		mergeAdapter.addAdapter(new MovieShowAdapter(this, seriesList));

		listview.setAdapter(mergeAdapter);
	}

	/** 电影剧集适配器 */
	class MovieShowAdapter extends
			ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public MovieShowAdapter(Context context,
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, and both colour branches reset, so a recycled row does not keep
			// the highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_movieshow, parent, false);

			}
			final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);
			AutofitTextView name = (AutofitTextView) convertView
					.findViewById(R.id.name);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			TextView duration = (TextView) convertView
					.findViewById(R.id.duration);
			name.setText(currentElement.getVideo_name() + "  "
					+ currentElement.getSeries_idx());
			duration.setText(TimeHelper.getHourFromSecond(currentElement
					.getDuration()));
			if (currentElement.getVideo_id().equals(video_id)) {
				name.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
				duration.setTextColor(getResources().getColor(
						Config.currentThemeColorId));
				icon.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(getResources().getColor(R.color.black));
				duration.setTextColor(getResources().getColor(R.color.black));
				icon.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing another video reloads its play info through the item step.
					if (!currentElement.getVideo_id().equals(video_id)) {
						video_id = currentElement.getVideo_id();
						getMovieSeriesItem();
					}
				}
			});
			return convertView;
		}
	}

	/** 推荐节目列表适配器 */
	class ProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {

		public ProgramAdapter(Context context, List<RecommendData.RecommendInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView = null;
			// The holder is kept in the view tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_program2, parent, false);
				myView = new MyView();
				myView.poster = (RatioImageView) convertView
						.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView
						.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView
						.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				myView.cache = (Button) convertView.findViewById(R.id.cache);
				myView.gohome = (Button) convertView.findViewById(R.id.gohome);
				myView.cache.setVisibility(View.GONE);
				myView.gohome.setVisibility(View.GONE);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			final RecommendData.RecommendInfo data = getItem(position);
			myView.name.setText(data.getName());
			myView.score.setText(data.getScore() / 10 + "");
			myView.desc.setText(data.getDesc());
			myView.play_times.setText(data.getTimes() + "");
			myView.poster.setImageDrawable(null);
			myView.poster.setBackgroundResource(R.drawable.bg_item);
			myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams lp = myView.poster.getLayoutParams();
			// Width in pixels from a 90 dp base: type 2 gives 80 dp, definition 1 about 160.7 dp,
			// otherwise about 114.5 dp. At density 2 that is 160, 321 and 229 px.
			if (data.getType() == 2) {
				lp.width = (int) (myView.poster.getResources()
						.getDisplayMetrics().density * 90 / 1.125);
			} else {
				if (data.getDefinition() == 1) {
					lp.width = (int) (90 * myView.poster.getResources()
							.getDisplayMetrics().density / 0.56);
				} else {
					lp.width = (int) (90 * myView.poster.getResources()
							.getDisplayMetrics().density / 0.7857);
				}
			}
			myView.poster.setLayoutParams(lp);
			if (data.getPoster_list() != null
					&& !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(
						myView.poster.getContext()).loadImage(
						data.getPoster_list().getPostUrl(), myView.poster);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same id rule as playRecommend; then the list reloads and the first tab is
					// shown.
					if (!data.getId().equals(data.getSeries_id())) {
						video_id = data.getId();
					} else {
						video_id = null;
					}
					series_id = data.getSeries_id();
					if (type == TYPE_BACKTV) {
						getSeriesList();
					} else {
						getMovieSeriesList();
					}
					pager.setCurrentItem(0);
				}
			});

			return convertView;
		}

		/**
		 * Views of one recommendation row.
		 */
		class MyView {
			RatioImageView poster;
			TextView name;
			TextView score;
			TextView desc;
			TextView play_times;
			TextView play_icon;
			Button cache;
			Button gohome;
		}

	}

}
