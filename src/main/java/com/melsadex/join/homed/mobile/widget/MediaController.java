package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.mediaplayer.VideoSurface;

/**
 * The player's on-screen controls. It is not a View: it runs the player layout's controller view
 * (id video_controller), which holds {@code <include layout="@layout/include_video_controller"/>}
 * with the play/pause toggle, the seek bar and the time texts. The lock button, loading view and
 * gesture message views sit anywhere in the player layout and are handed in by their setters.
 * The player hands itself over through VideoSurface.setMediaController; a touch on it shows or
 * hides the controls and goes on to the activity's gestures.
 * videoType: 1 live TV, 2 VOD, 3 look-back, 4 time-shift. Gesture ops: 1 seek, 2 brightness,
 * 3 volume, 4 channel switch.
 */
public class MediaController {
	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int MAX = 1000;

	private final View root;
	private final Button playButton;
	private final SeekBar seekBar;
	private final TextView currentTime, totalTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoSurface player;
	private int videoType, orientation = PORTRAIT;
	private Button lockButton;
	private View loadingView;
	private TextView messageIcon, messageText;
	private MoreListener moreListener;
	private OnSeekControlListener seekListener;
	private MarkInfo markInfo;
	/** Seconds: the length that the marks are placed on, and the time that mark times count from. */
	private long markDuration, startTime;
	private EventListObject.EventListItem eventItem;
	private boolean showing, dragging, locked, paused;
	/** The gesture's starting point, and the position (ms) that a seek goes to. */
	private float brightnessFrom;
	private int volumeFrom, seekFrom, seekTarget;

	/** While the controller view is on screen: the loading view, and the progress while shown. */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (loadingView != null && player != null) {
				boolean ended = player.getDuration() > 0
						&& player.getCurrentPosition() >= player.getDuration();
				loadingView.setVisibility(player.isPlaying() || paused || ended ? View.GONE : View.VISIBLE);
			}
			if (showing && !dragging)
				setProgress();
			handler.postDelayed(this, 500);
		}
	};

	private final Runnable hider = new Runnable() {
		@Override
		public void run() {
			if (dragging)
				handler.postDelayed(this, DEFAULT_TIMEOUT);
			else
				hide();
		}
	};

	/** Told while the seek bar is dragged (or the seek gesture runs), with the position in ms. */
	public interface OnSeekControlListener {
		void onSeekStart();

		void onSeeking(int position);

		void onSeekEnd();
	}

	public MediaController(View controllerRoot, int videoType) {
		root = controllerRoot;
		playButton = (Button) root.findViewById(R.id.controller_play);
		seekBar = (SeekBar) root.findViewById(R.id.controller_seekbar);
		currentTime = (TextView) root.findViewById(R.id.controller_time_current);
		totalTime = (TextView) root.findViewById(R.id.controller_time_total);
		Icon.applyTypeface(playButton);
		setVideoType(videoType);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null)
					return;
				paused = player.isPlaying();
				if (paused)
					player.pause();
				else
					player.start();
				show();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				show(3600000);
				if (seekListener != null)
					seekListener.onSeekStart();
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					seekTarget = (int) ((long) player.getDuration() * progress / MAX);
					currentTime.setText(timeText(seekTarget));
					if (seekListener != null)
						seekListener.onSeeking(seekTarget);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				endSeek();
				show();
			}
		});
		root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				handler.removeCallbacks(ticker);
				handler.post(ticker);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(ticker);
				handler.removeCallbacks(hider);
			}
		});
		if (root.isAttachedToWindow())
			handler.post(ticker);
		hide();
	}

	/** Called by the player that these controls run (VideoSurface.setMediaController). */
	public void setMediaPlayer(VideoSurface surface) {
		player = surface;
		player.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					if (showing)
						hide();
					else
						show();
				}
				return false;
			}
		});
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (orientation == PORTRAIT)
			setLocked(false);
		updateLockButton();
	}

	/** The lock is offered in landscape only; while locked the controls and gestures do nothing. */
	public void setLockButton(Button button) {
		lockButton = button;
		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocked(!locked);
				show();
			}
		});
		setLocked(false);
		updateLockButton();
	}

	private void setLocked(boolean locked) {
		this.locked = locked;
		playButton.setEnabled(!locked);
		seekBar.setEnabled(!locked && videoType != VideoView_TV.TYPE_TV);
		if (lockButton != null)
			lockButton.setText(locked ? "解锁" : "锁定");
	}

	private void updateLockButton() {
		if (lockButton != null)
			lockButton.setVisibility(showing && orientation == LANDSCAPE ? View.VISIBLE : View.GONE);
	}

	public void setLoadingView(View view) {
		loadingView = view;
	}

	public void setMessageView(TextView icon, TextView text) {
		messageIcon = icon;
		messageText = text;
		setMessageVisibility(View.GONE);
	}

	public void setMoreListener(MoreListener listener) {
		moreListener = listener;
	}

	public void setSeekControlListener(OnSeekControlListener listener) {
		seekListener = listener;
	}

	/** duration and start are in seconds; mark times count from start. The marks show as ticks on the seek bar. */
	public void setMarkInfo(MarkInfo info, long duration, long start) {
		markInfo = info;
		markDuration = duration;
		startTime = start;
		seekBar.setBackground(new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				if (markInfo == null || markInfo.getMark_list() == null || markDuration <= 0)
					return;
				Rect b = getBounds();
				Paint paint = new Paint();
				paint.setColor(0xFFFFD600);
				int left = b.left + seekBar.getPaddingLeft();
				int width = b.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
				for (int i = 0; i < markInfo.getMark_list().size(); i++) {
					long sec = Long.parseLong(markInfo.getMark_list().get(i).getStart_time()) - startTime;
					float x = left + width * Math.min(Math.max(sec, 0), markDuration) / (float) markDuration;
					canvas.drawRect(x - 2, b.centerY() - 8, x + 2, b.centerY() + 8, paint);
				}
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter filter) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		});
	}

	/** Seconds; the time that the look-back marks count from. */
	public void setStartTime(long start) {
		startTime = start;
	}

	/** Live TV shows the progress of the event on air. */
	public void setEventItem(EventListObject.EventListItem item) {
		eventItem = item;
		if (showing)
			setProgress();
	}

	public void setVideoType(int type) {
		videoType = type;
		paused = false;
		setLocked(locked);
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls and hides them timeout ms later. */
	public void show(int timeout) {
		showing = true;
		root.setVisibility(View.VISIBLE);
		updateLockButton();
		if (!dragging)
			setProgress();
		handler.removeCallbacks(hider);
		handler.postDelayed(hider, timeout);
	}

	public void hide() {
		showing = false;
		root.setVisibility(View.INVISIBLE);
		updateLockButton();
		handler.removeCallbacks(hider);
	}

	public boolean isDragging() {
		return dragging;
	}

	/** Puts the player's position on the seek bar and the time texts; returns the position in ms. */
	protected int setProgress() {
		if (player == null)
			return 0;
		int position = player.getCurrentPosition();
		playButton.setText(player.isPlaying() ? R.string.icon_pause : R.string.icon_play);
		if (videoType == VideoView_TV.TYPE_TV) {
			if (eventItem != null) {
				long start = eventItem.getStart_time(), end = eventItem.getEnd_time();
				long now = System.currentTimeMillis() / 1000;
				seekBar.setProgress(end > start ? (int) (MAX * Math.min(Math.max(now - start, 0), end - start) / (end - start)) : 0);
				currentTime.setText(TimeHelper.getTimeString_e(start));
				totalTime.setText(TimeHelper.getTimeString_e(end));
			}
			return position;
		}
		int duration = player.getDuration();
		seekBar.setProgress(duration > 0 ? (int) ((long) MAX * position / duration) : 0);
		currentTime.setText(timeText(position));
		totalTime.setText(timeText(duration));
		return position;
	}

	/** A position in ms as text: the clock time in time-shift, else hours, minutes and seconds. */
	private String timeText(int position) {
		if (videoType == VideoView_TV.TYPE_TSTV)
			return TimeHelper.getTimeString_e((player.getStartTime() + position) / 1000);
		return TimeHelper.getHourFromSecond(position / 1000);
	}

	private void endSeek() {
		if (player != null)
			player.seekTo(videoType == VideoView_TV.TYPE_TSTV ? player.getStartTime() + seekTarget : seekTarget);
		dragging = false;
		if (seekListener != null)
			seekListener.onSeekEnd();
	}

	private void setMessageVisibility(int visibility) {
		if (messageIcon != null)
			messageIcon.setVisibility(visibility);
		if (messageText != null)
			messageText.setVisibility(visibility);
	}

	private void setMessage(String icon, String text) {
		if (messageIcon != null)
			messageIcon.setText(icon);
		if (messageText != null)
			messageText.setText(text);
	}

	/** A gesture starts: notes where it starts from and shows its message. */
	public void showMessage(int op) {
		if (locked || (op == 1 && (player == null || videoType == VideoView_TV.TYPE_TV)))
			return;
		switch (op) {
		case 1:
			dragging = true;
			seekFrom = seekTarget = player.getCurrentPosition();
			setMessage("进", timeText(seekTarget));
			if (seekListener != null)
				seekListener.onSeekStart();
			break;
		case 2:
			brightnessFrom = activity().getWindow().getAttributes().screenBrightness;
			if (brightnessFrom < 0)
				brightnessFrom = Settings.System.getInt(root.getContext().getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
			onBrightnessSlide(0);
			break;
		case 3:
			volumeFrom = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
			onVolumeSlide(0);
			break;
		case 4:
			setMessage("台", "切换频道");
			break;
		default:
			return;
		}
		setMessageVisibility(View.VISIBLE);
		show();
	}

	/** pct of the length, from where the seek gesture started. */
	public void showProgress(float pct) {
		if (!dragging || player == null)
			return;
		int duration = player.getDuration();
		seekTarget = (int) Math.min(Math.max(seekFrom + pct * duration, 0), duration);
		seekBar.setProgress(duration > 0 ? (int) ((long) MAX * seekTarget / duration) : 0);
		currentTime.setText(timeText(seekTarget));
		setMessage("进", timeText(seekTarget) + " / " + timeText(duration));
		if (seekListener != null)
			seekListener.onSeeking(seekTarget);
	}

	/** The activity window's brightness, pct of full from where the gesture started. */
	public void onBrightnessSlide(float pct) {
		if (locked)
			return;
		Activity activity = activity();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.min(Math.max(brightnessFrom + pct, 0.01f), 1f);
		activity.getWindow().setAttributes(lp);
		setMessage("亮", "亮度 " + (int) (lp.screenBrightness * 100) + "%");
	}

	/** The music stream's volume, pct of its range from where the gesture started. */
	public void onVolumeSlide(float pct) {
		if (locked)
			return;
		AudioManager audio = audio();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = Math.min(Math.max(volumeFrom + Math.round(pct * max), 0), max);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		setMessage("音", "音量 " + volume * 100 / Math.max(max, 1) + "%");
	}

	/** The gesture ends: the seek gesture seeks to where it was dragged. */
	public void dismissMessage(int op) {
		setMessageVisibility(View.GONE);
		if (op == 1 && dragging)
			endSeek();
	}

	public void switchChannel(boolean next) {
		if (!locked && moreListener != null)
			moreListener.onChannelSwitch(next);
	}

	private Activity activity() {
		return (Activity) root.getContext();
	}

	private AudioManager audio() {
		return (AudioManager) root.getContext().getSystemService(Context.AUDIO_SERVICE);
	}
}
