/*
 * Plays one music track streamed from the server, showing its details, poster, scrolling lyrics
 * and progress, with previous and next over an optional list passed in the intent. Control runs
 * from onResume to getData, which fetches the track detail JSON, then to getLyric, which downloads
 * and reshapes the lyrics on a background thread and posts message 0 to the handler. The handler
 * calls beginLrcPlay, which prepares the MediaPlayer asynchronously; once it is prepared, a Timer
 * runs LrcTask to poll the player position and drive the lyric view, seek bar and elapsed time.
 * The lockButton flag is set before each load and cleared on prepare, and the pause button and
 * seek drags check it. On pause, the current position in seconds is sent to the server.
 */
package com.melsadex.join.homed.mobile;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.CircleView;
import com.melsadex.join.homed.mobile.widget.HProgressBar;
import com.melsadex.join.homed.mobile.widget.MP3player.DefaultLrcBuilder;
import com.melsadex.join.homed.mobile.widget.MP3player.ILrcBuilder;
import com.melsadex.join.homed.mobile.widget.MP3player.ILrcView;
import com.melsadex.join.homed.mobile.widget.MP3player.LrcRow;
import com.melsadex.join.homed.mobile.widget.MP3player.LrcView;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerActivity extends BaseActivity{

	/**
	 * Used as the log tag for player events.
	 */
	public static String TAG = MusicPlayerActivity.class.getSimpleName();
	
	private TextView back;
	private TextView menu;
    private TextView title;
	private TextView singer;
	private TextView album;
	private TextView text;	

	private TextView starttime;
	private TextView endtime;
	private TextView download;
	private TextView favorite;
	
	private CircleView front;
	private CircleView pause;
	private CircleView next;

	private LrcView mLrcView;
	private HProgressBar mProgressBar;
	private ImageView poster;
	private View titleView;
	
	/**
	 * Id of the current track, replaced by playmusic; it goes into every server request and is
	 * matched against musiclists to find the current index.
	 */
	private String musicid="";
	/**
	 * Written by the lyric thread and read on the UI thread after message 0; it holds one lyric
	 * line per CRLF-terminated line.
	 */
	private String lyric = "";
	/**
	 * The last parsed detail; beginLrcPlay streams from the URL of its first attribute_info entry.
	 */
	private MusicDetail musicDetail;
	/**
	 * Created only when the menu is opened; playmusic refreshes its highlighted item if it is
	 * still showing.
	 */
	private MusicBrowsePopupWindow window;
	private MusicPlayObject object;
	
    private Handler mHandler;
    /**
     * Tick period of the progress timer, in milliseconds.
     */
    private int mPlayTimerDuration = 200;
    
    private Timer mTimer;
    private TimerTask mTask;

    MediaPlayer mPlayer;
    /**
     * Track length in milliseconds, read once the player is prepared; LrcTask treats 0 as unknown
     * and keeps the bar at zero.
     */
    long duration = 0;
    
    /**
     * Nonzero means favorited; a successful toggle flips it between 0 and 1.
     */
    int isFavorite=0;//当前音乐是否收藏
    /**
     * Start offset in seconds from the intent, applied once on prepare; playmusic zeroes it so
     * later tracks start at the beginning.
     */
    private int offtime=0;
    
	/**
	 * Order used by previous, next and the menu; it stays empty when no list object arrives, so
	 * those actions do nothing.
	 */
	private List<MusicPlayObject.MusicPlayItem> musiclists = new ArrayList<MusicPlayObject.MusicPlayItem>();
	
	/**
	 * Starts true so the controls are inert until the first track is prepared.
	 */
	private Boolean lockButton = true;  
    /**
     * Set by the first timer tick; beginLrcPlay checks it to cancel a timer left from an earlier
     * track.
     */
    private boolean isTimerRunning=false;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		musicid = getIntent().getStringExtra("musicid");
		object = (MusicPlayObject)getIntent().getSerializableExtra("musicobject");
		offtime = getIntent().getIntExtra("offtime", 0);
		setContentView(R.layout.activity_music_player);
		
		// The list object is optional; without it only the single track given by musicid plays.
		if(object!=null){
			musiclists = object.getList();
			System.out.println("music lists : "+musiclists.size());
		}
		
		initView();
		
	}

	@Override
	protected void onResume() {
		// After the first load the player exists, so returning to the screen keeps the current
		// playback instead of reloading the track.
		if(mPlayer==null){//如果已经播放过，就不需要再重新获取了
			getData();
		}
		super.onResume();
	}

	/*
	 * 初始化UI
	 */
	void initView(){
		poster = (ImageView) findViewById(R.id.music_poster);
		
		title = (TextView) findViewById(R.id.music_title);
		mLrcView = (LrcView) findViewById(R.id.music_lrc);

		pause = (CircleView) findViewById(R.id.music_pause);
		Icon.applyTypeface(pause);

		front = (CircleView) findViewById(R.id.music_font);
		Icon.applyTypeface(front);
		
		next = (CircleView) findViewById(R.id.music_next);
		Icon.applyTypeface(next);
		
		singer = (TextView) findViewById(R.id.music_singer);
		album = (TextView) findViewById(R.id.music_album);
		
		back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		text = (TextView) findViewById(R.id.title_text);
		menu = (TextView) findViewById(R.id.title_right);
		Icon.applyTypeface(menu);
		menu.setVisibility(View.VISIBLE);
		menu.setText(R.string.icon_sort);
		titleView = findViewById(R.id.newtitle1);
		// Color 0 is fully transparent, so the title bar lies over the poster.
		titleView.setBackgroundColor(0);
		
		starttime = (TextView) findViewById(R.id.music_starttime);
		endtime = (TextView) findViewById(R.id.music_sendtime);
		download = (TextView) findViewById(R.id.music_download);
		favorite = (TextView) findViewById(R.id.music_favorite);
		Icon.applyTypeface(download);
		Icon.applyTypeface(favorite);
		
		mProgressBar = (HProgressBar) findViewById(R.id.music_seek);
		// Progress is in thousandths of the duration, so 90 s into a 180 s track gives 500.
		mProgressBar.setMax(1000);
		mProgressBar.setProgress(0);
		mProgressBar.setEnabled(true);
		mProgressBar.setOnSeekBarChangeListener(mSeekListener);
		
		back.setOnClickListener(listener);
		pause.setOnClickListener(listener);
		front.setOnClickListener(listener);
		next.setOnClickListener(listener);
		download.setOnClickListener(listener);
		favorite.setOnClickListener(listener);
		menu.setOnClickListener(listener);
		
        // The handler is created on the main thread, so message 0 from the lyric thread runs its
        // lyric and playback setup on the UI thread, unless the screen is being left.
        mHandler = new Handler() {
        	
			public void handleMessage(Message msg) {
				
				if (msg.what == 0 && !isFinishing()) {
					ILrcBuilder builder = new DefaultLrcBuilder();
					List<LrcRow> rows = builder.getLrcRows(lyric);
					mLrcView.setLrc(rows);
					// The lyric view is rewound to its first row before playback begins.
					mLrcView.seekLrc(0,false);
					beginLrcPlay();
				}

				super.handleMessage(msg);
			}

		};
		// Tapping or dragging the lyrics seeks the player to that row's time in milliseconds;
		// nothing happens before a player exists.
		mLrcView.setListener(new ILrcView.LrcViewListener() {
			public void onLrcSeeked(int newPosition, LrcRow row) {
				if (mPlayer != null) {
					mPlayer.seekTo((int)row.time);
				}
			}
		});
	}
	
	/**
	 * 音乐点播详细信息
	 */
	void getData(){
		String url=Config.SERVER_SLAVE+"media/music/get_info?accesstoken="+Config.access_token+"&postersize=1280x720&musicid="+musicid;
		// Locks the controls before the request, so pause and seeking are refused while the new
		// track loads.
		lockButton();
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String response) {
				// A null response leaves the controls locked and nothing plays.
				if(response!=null){
					System.out.println("getdata: "+response);
					Gson gson = new Gson();
					musicDetail = gson.fromJson(response, MusicDetail.class);
					title.setText(musicDetail.getMusic_name());
					singer.setText("演唱："+musicDetail.getSinger_name());
					album.setText("专辑："+musicDetail.getAlbum_name());
					text.setText(musicDetail.getMusic_name());
					isFavorite = musicDetail.getIs_favorite();
					refreshFavorite();
					
					if(!TextUtils.isEmpty(musicDetail.getPoster_list().getPostUrl())){
						SharedImageFetcher.getSharedFetcher(MusicPlayerActivity.this).loadImage(musicDetail.getPoster_list().getPostUrl(), poster);
					}
					 
					// Lyrics, and with them playback, start only when ret is 0; otherwise the
					// details show but the track never starts.
					if(musicDetail.getRet()==0){
						getLyric(musicDetail.getLyric_url()+"?decode=1");
					}
				}
			}
		});
	}
	
	/**
	 * 取歌词数据，取完后开始播放
	 */
	
	void getLyric(final String lyricurl){
		System.out.println("getLyric,lyricurl: "+lyricurl);
		// Runs on its own thread because Android forbids network reads on the main thread.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				InputStream input = null;
				try {
					URL url = new URL(lyricurl);
					BufferedReader br;
					input = new BufferedInputStream(url.openStream());
					
					// URLs containing ".krc" are read as UTF-8 and all others as GBK.
					if(lyricurl.contains(".krc")){
						br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
					}else{
						br = new BufferedReader(new InputStreamReader(input, "GBK"));
					}
					
					while(true){
						String data = br.readLine();
						if(data!=null){
							// For example, "[1500,2300]<0,300,0>Hel<300,200,0>lo" keeps 1500 as
							// the start and loses the bracket header and every angle tag, leaving
							// "Hello", which is then prefixed with 1500 ms formatted by TimeHelper
							// inside square brackets.
							if(lyricurl.contains(".krc")){
								String start = "";
								Pattern p0 = Pattern.compile("\\[(\\d+),(\\d+)\\]");
								Pattern p = Pattern.compile("<(.*?)>");
								Matcher m0 = p0.matcher(data);
								while(m0.find()){
									String[] times = m0.group(1).split(",");
									if(times!=null && times.length > 0){
										start = times[0];
									}
									// Removes every copy of the matched header; if a line has
									// several headers, the last start value wins.
									data = data.replace(m0.group(0), "");
								}
								Matcher m = p.matcher(data);
								// Stops when the matcher reaches the end or finds no further tag;
								// each match strips all copies of that exact tag and trims the
								// line.
								while(!m.hitEnd()){
									if(m.find()){
										data = data.replace("<"+m.group(1)+">", "").trim();
									}else{
										break;
									}
								}
								// Lines without a numeric start keep their text but get no time
								// tag.
								if(!TextUtils.isEmpty(start) && TextUtils.isDigitsOnly(start))
									data = "["+TimeHelper.getmssFromMSecond(Long.parseLong(start))+"]" + data;
							}
							// Lines of both kinds are joined with CRLF into the buffer.
							sb.append(data+"\r\n");
						}else{
							break;
						}
					}
					System.out.println("lyric : "+sb.toString());
					lyric = sb.toString();
					if(mHandler!=null)
						mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					Log.e("error", e.toString());
					// The track plays without lyrics.
					if(mHandler!=null)
						mHandler.sendEmptyMessage(0);
				} finally {
					// Closing the stream is best effort, and close errors are ignored.
					try {
						if(input!=null)
							input.close();
					} catch (IOException e) {
					}
				}
			}
		};   
		new Thread(r).start();
	}

	
	/**
	 * 开始播放定时器
	 */
	public void beginLrcPlay(){
		// Cancels the timer of a previous track, so two tasks never update the bars at once.
		if(isTimerRunning && mTimer!=null){
			mTimer.cancel();
			mTimer = null;
			isTimerRunning = false;
		}
		
		// One player is reused across tracks; reset returns it to the idle state, which
		// setDataSource requires.
		if(mPlayer==null){
			mPlayer = new MediaPlayer();
		}
		try {
			mPlayer.reset();
			mPlayer.setDataSource(musicDetail.getAttribute_info().get(0).getUrl());
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer player) {
					Log.d(TAG, "onPrepared");
					player.start();//开始播放
					// The offset is converted from seconds to milliseconds, so 95 becomes 95000.
					mPlayer.seekTo(offtime*1000);//指定位置播放
					// The controls unlock only once the track is prepared. If preparing fails,
					// they stay locked.
					unlockButton();
					duration = mPlayer.getDuration();
					pause.setText(R.string.icon_pause);
					// Duration is in milliseconds, and the label shows seconds.
					endtime.setText(TimeHelper.getTimeFromSecond(duration/1000));
					mProgressBar.setProgress(0);
					starttime.setText(TimeHelper.getTimeFromSecond(0));
					// A new timer is created only when none exists. It ticks every
					// mPlayTimerDuration ms (200), starting at once.
					if(mTimer==null){
						mTimer = new Timer();
						mTask = new LrcTask();
						mTimer.scheduleAtFixedRate(mTask, 0, mPlayTimerDuration);
					}
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer player) {
					// Advances through the list; with an empty list playback simply stops at the
					// end.
					playnext();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					// A track that fails to prepare is not passed on to the completion listener.
					return lockButton;
				}
			});
			// Prepared off the main thread, so a slow stream does not hold the screen.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			// If any of these exceptions occurs, prepare never runs, so the controls stay locked.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 结束定时器
	 */
	public void stopLrcPlay(){
		// Nulling the timer lets the next onPrepared create a fresh one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	

	/**
	 * 锁定按钮（歌曲加载未完成时锁定操作，否则歌曲会在播放器未准备好时，进行播放）
	 */
	void lockButton(){
		// The grey color is only visual; the click and seek handlers check the flag itself.
		lockButton = true;
		front.setTextColor(getResources().getColor(R.color.bg_search));
		pause.setTextColor(getResources().getColor(R.color.bg_search));
		next.setTextColor(getResources().getColor(R.color.bg_search));
		menu.setTextColor(getResources().getColor(R.color.bg_search));
	}
	
	/**
	 * 解锁按钮（歌曲加载完，解锁操作）
	 */
	void unlockButton(){
		lockButton = false;
		front.setTextColor(getResources().getColor(R.color.white));
		pause.setTextColor(getResources().getColor(R.color.white));
		next.setTextColor(getResources().getColor(R.color.white));
		menu.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * 刷新收藏
	 */
	void refreshFavorite(){
		// Any nonzero value shows the filled heart icon.
		if(isFavorite!=0){
			favorite.setText(R.string.icon_love2);
			favorite.setTextColor(getResources().getColor(R.color.channel_manage_item_love_color));
		}else{
			favorite.setText(R.string.icon_love1);
			favorite.setTextColor(getResources().getColor(R.color.lightpick));
		}
	}

	/*
	 * 播放上一首
	 */
	private void playfront(){
		if(musiclists!=null && musiclists.size()>0){
			int currentitem = 0;
			// Linear search by id; if the id is not in the list the index stays 0, so previous
			// wraps to the last item.
			for(int i=0;i<musiclists.size();i++){
				if(musiclists.get(i).getMusic_id().equals(musicid)){
					currentitem = i;
					break;
				}
			}
			currentitem--;
			if(currentitem<0){
				// Wraps around: with 3 items, going back from index 0 gives -1, which becomes 2.
				currentitem = musiclists.size()-1;
			}
			playmusic(musiclists.get(currentitem).getMusic_id());
		}
	}
	
	/*
	 * 播放下一首，如果当前音乐列表传过来了，则按顺序播放
	 */
	private void playnext(){
		if(musiclists!=null && musiclists.size()>0){
			int currentitem = 0;
			for(int i=0;i<musiclists.size();i++){
				if(musiclists.get(i).getMusic_id().equals(musicid)){
					currentitem = i;
					break;
				}
			}
			currentitem++;
			System.out.println("currentid+: "+currentitem+"  musicid: "+musicid);
			// With 3 items, moving on from index 2 gives 3, which wraps to 0.
			if(currentitem>=musiclists.size()){
				currentitem = 0;
			}
			playmusic(musiclists.get(currentitem).getMusic_id());
		}
	}
	
	/**
	 * 播放歌曲，先停止所有歌曲，然后播放对应歌曲
	 */
	void playmusic(String _musicid){
        // The player is stopped only if it is playing; beginLrcPlay resets it again before
        // loading.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        	mPlayer.reset();
        }
        offtime = 0;
        musicid = _musicid;
        
        if(window!=null && window.isShowing()){
        	window.refresh(musicid);
        }
        
        //清空歌词数据
        lyric = "";
        mProgressBar.setProgress(0);
        mLrcView.setLrc(null);
        mLrcView.seekLrcToTime(0);
        
        // The timer is stopped before the new load, so the old task no longer moves the bars.
        stopLrcPlay();
        getData();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the player is released, since its task reads the player
		// position.
		stopLrcPlay();
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
            // Nulling the player makes a later onResume load the track again.
            mPlayer = null;
        }
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if(mPlayer!=null){
			// Position is in milliseconds and is reported in whole seconds, so 95400 becomes 95.
			int breakPoint = mPlayer.getCurrentPosition()/1000;
			// Only ids made entirely of digits are reported.
			if(!TextUtils.isEmpty(musicid) && TextUtils.isDigitsOnly(musicid)){
				String url = Config.SERVER_SLAVE+"media/music/set_offtime?accesstoken="+Config.access_token+"&musicid="+musicid+"&offtime="+breakPoint;
				JSONApiHelper.callJSONAPI(MusicPlayerActivity.this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						if(response!=null){
							Log.i(TAG, "set offtime: "+response);
							try {
								JSONObject obj = new JSONObject(response);
								int ret = obj.getInt("ret");
								if(ret == 0){
									System.out.println("播放记录同步成功");
								}else{
									// A ret other than 0 or malformed JSON shows a failure toast;
									// a null response is only printed.
									Toast.makeText(MusicPlayerActivity.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MusicPlayerActivity.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							System.out.println("播放记录同步失败");
						}
					}
				});
			}
		}
	}



	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_right://菜单
				if(musiclists!=null && musiclists.size()>0){
					// A new popup is built on each open, marked with the current track.
					window = new MusicBrowsePopupWindow(MusicPlayerActivity.this,musiclists, musicid);
					window.showAtLocation((View) findViewById(R.id.musicplay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					window.setListener(new MusicBrowsePopupWindow.MusicListener() {
						
						@Override
						public void onPlayModeChanged(int playmode) {
						}
						
						@Override
						public void onItemClick(String musicid) {
							playmusic(musicid);
						}
						
					});
				}
				break;
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.music_pause://播放或暂停
				// Ignored before the first player exists or while a track is still loading.
				if(mPlayer==null || lockButton)
					return;
				if(mPlayer!=null && mPlayer.isPlaying()){
					mPlayer.pause();
					pause.setText(R.string.icon_play);
				}else{
					mPlayer.start();
					pause.setText(R.string.icon_pause);
				}
				break;
			case R.id.music_font://上一首
				if(!lockButton)
					playfront();
				break;
			case R.id.music_next://下一首
				if(!lockButton)
					playnext();
				break;
			case R.id.music_favorite://收藏
				String url="";
				// The request sets or cancels the favorite depending on the current state.
				if(isFavorite==0){
					url=Config.SERVER_SLAVE+"favorite/set?accesstoken="+Config.access_token+"&id="+musicid;
				}else{
					url=Config.SERVER_SLAVE+"favorite/cancel?accesstoken="+Config.access_token+"&id="+musicid;
				}
				JSONApiHelper.callJSONAPI(MusicPlayerActivity.this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						if(response==null){
							Toast.makeText(MusicPlayerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject obj = new JSONObject(response);
							String ret_msg = obj.getString("ret_msg");
							if(ret_msg.equals("success")){
								// Flips 0 to 1 and 1 to 0, then redraws the icon.
								isFavorite = (isFavorite+1)%2;
								refreshFavorite();
							}else{
								Toast.makeText(MusicPlayerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MusicPlayerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			case R.id.music_download://下载
				break;
			}
		}
		
	};
	
	/**
	 * 进度条拖动监听，拖动结束后跳转到对应播放位置
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar bar) {       
                // Progress is converted back to milliseconds: 250 of a 200000 ms track gives
                // 50000.
                long newposition = duration * bar.getProgress() / 1000;
                // Drags are ignored while a track is loading or before any player exists.
                if(mPlayer==null || lockButton)
                	return;
                mPlayer.seekTo((int)newposition);
        }

        public void onStartTrackingTouch(SeekBar bar) {

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Also fires for the timer's own setProgress calls, so the elapsed label follows
                // both drags and playback.
                long newposition = duration * progress / 1000;
            	starttime.setText(TimeHelper.getTimeFromSecond(newposition/1000));
            }
        };

		/**
		 * 定时器
		 *
		 */
		class LrcTask extends TimerTask{

	    	long beginTime = -1;
	    	
			@Override
			public void run() {
				if(beginTime == -1){
					beginTime = System.currentTimeMillis();
				}
				final long timePassed = mPlayer.getCurrentPosition();
				MusicPlayerActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						isTimerRunning = true;
						mLrcView.seekLrcToTime(timePassed);
						if(duration==0){
							mProgressBar.setProgress(0);
						}else{
							// Progress moves only while the position is below the duration: 45000
							// ms of 180000 ms gives 250.
							if(timePassed<duration){
								mProgressBar.setProgress((int)(timePassed*1000/duration));
								starttime.setText(TimeHelper.getTimeFromSecond(timePassed/1000));
							}
						}
					}
				});
			}
			
		}
		
		

}
