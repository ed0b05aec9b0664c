// A plain stand-in for the outside video renderer, not the real thing: a View that draws nothing
// and decodes nothing. setVideoURI opens the URL off the main thread (a GET, closed after the
// status line): an HTTP error reaches onError as what 5225 with the status as extra (-1 when the
// URL can't be reached), success reaches onPrepared on the main thread. It keeps the player
// state: once started the position runs with the clock, seekTo moves it, and onCompletion comes
// at the stream's end.
// The length of a stream: the starttime/endtime window of a look-back or time-shift URL (epoch
// seconds, or a date and time of year, month, day, hour, minute and second digits, as
// TimeHelper.getDateTime_d writes them); else the X-Duration header of the reply (seconds);
// else DEFAULT_DURATION. A live URL (playtype=live) never ends. A time-shift URL
// (playtype=timeshift) is sought in epoch ms inside its window, and one without a window ends at
// the moment it opened.
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.widget.MediaController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class VideoSurface extends View implements IMediaPlayer {
	/** The error that a stream's URL answering an HTTP error gives; the status is the extra. */
	public static final int ERROR_HTTP = 5225;
	private static final long DEFAULT_DURATION = 2 * 3600 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener preparedListener;
	private OnErrorListener errorListener;
	private OnCompletionListener completionListener;
	/** Counts the streams opened, so that a stopped one answers nothing. */
	private int generation;
	private boolean prepared, playing, absoluteSeek;
	/** ms; 0 for a stream with no end. */
	private long duration;
	/** The time-shift window, epoch ms; 0 until the stream reports it. */
	private long startTime, endTime;
	/** The position when the clock was last read, and that clock's reading (uptime ms). */
	private long basePosition, baseClock;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			basePosition = duration;
			playing = false;
			if (completionListener != null)
				completionListener.onCompletion(VideoSurface.this);
		}
	};

	public VideoSurface(Context context) {
		super(context);
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The controls are drawn and run by the app; this stand-in shows no controls of its own and
	 * only hands itself to them as the player that they control.
	 */
	public void setMediaController(MediaController controller) {
		controller.setMediaPlayer(this);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, 0);
	}

	/** mode tells the renderer the protocol (3 http, 4 hls); nothing is decoded here. */
	public void setVideoURI(final Uri uri, int mode) {
		stopPlayback();
		final int opened = generation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				String length = null;
				try {
					URLConnection connection = new URL(uri.toString()).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.connect();
					status = connection instanceof HttpURLConnection
							? ((HttpURLConnection) connection).getResponseCode() : 200;
					length = connection.getHeaderField("X-Duration");
					if (connection instanceof HttpURLConnection)
						((HttpURLConnection) connection).disconnect();
				} catch (IOException e) {
					status = -1;
				}
				final int answer = status;
				final String header = length;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (opened != generation)
							return;
						if (answer < 0 || answer >= 400) {
							if (errorListener != null)
								errorListener.onError(VideoSurface.this, ERROR_HTTP, answer);
							return;
						}
						prepare(uri, header);
					}
				});
			}
		}).start();
	}

	private void prepare(Uri uri, String header) {
		String playtype = uri.isHierarchical() ? uri.getQueryParameter("playtype") : null;
		long start = uri.isHierarchical() ? parseTime(uri.getQueryParameter("starttime")) : 0;
		long end = uri.isHierarchical() ? parseTime(uri.getQueryParameter("endtime")) : 0;
		absoluteSeek = "timeshift".equals(playtype);
		if ("live".equals(playtype)) {
			duration = 0;
		} else if (start > 0 && end > start) {
			startTime = start;
			endTime = end;
			duration = end - start;
		} else {
			duration = DEFAULT_DURATION;
			try {
				if (header != null)
					duration = Long.parseLong(header.trim()) * 1000;
			} catch (NumberFormatException e) {
				// the default stays
			}
			if (absoluteSeek) {
				endTime = System.currentTimeMillis();
				startTime = endTime - duration;
			}
		}
		prepared = true;
		if (preparedListener != null)
			preparedListener.onPrepared(this);
	}

	/** Epoch seconds, or 12 to 14 digits of a local date and time; 0 when absent or "0". */
	private static long parseTime(String value) {
		String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
		if (digits.length() >= 12) {
			try {
				return new SimpleDateFormat("yyyyMMddHHmmss").parse((digits + "00").substring(0, 14))
						.getTime();
			} catch (ParseException e) {
				return 0;
			}
		}
		return digits.length() == 0 ? 0 : Long.parseLong(digits) * 1000;
	}

	public void start() {
		if (!prepared || playing)
			return;
		baseClock = SystemClock.uptimeMillis();
		playing = true;
		scheduleCompletion();
	}

	public void pause() {
		basePosition = position();
		playing = false;
		handler.removeCallbacks(completion);
	}

	public boolean isPlaying() {
		return playing;
	}

	/** For a time-shift stream ms is epoch ms inside the window; else ms from the start. */
	public void seekTo(long ms) {
		if (!prepared)
			return;
		long target = absoluteSeek ? ms - startTime : ms;
		basePosition = Math.max(0, duration > 0 ? Math.min(target, duration) : target);
		baseClock = SystemClock.uptimeMillis();
		if (playing)
			scheduleCompletion();
	}

	public void stopPlayback() {
		generation++;
		prepared = false;
		playing = false;
		handler.removeCallbacks(completion);
		basePosition = 0;
		duration = 0;
		startTime = 0;
		endTime = 0;
	}

	/** ms from the start of the stream. */
	public int getCurrentPosition() {
		return (int) position();
	}

	/** ms; 0 for a stream with no end. */
	public int getDuration() {
		return (int) duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/** The epoch ms being shown: the window's start plus the position. */
	public long getPresentTime() {
		return startTime + position();
	}

	private long position() {
		long now = basePosition + (playing ? SystemClock.uptimeMillis() - baseClock : 0);
		return duration > 0 ? Math.min(now, duration) : now;
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(completion);
		if (duration > 0)
			handler.postDelayed(completion, duration - position());
	}
}
