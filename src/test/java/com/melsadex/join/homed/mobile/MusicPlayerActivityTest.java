/*
 * Exercises MusicPlayerActivity with Robolectric's ShadowMediaPlayer, registering each stream URL
 * the activity may open with a 30000 ms duration and a chosen preparation delay before the
 * activity is built. Tests wait on visible state, the title text and the white colour of the next
 * control, rather than on player callbacks. They then check lyrics, seeking and favourites against
 * the server from StubServerTest, and that leaving the screen releases the player.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.widget.MP3player.LrcRow;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class MusicPlayerActivityTest extends StubServerTest {

	private static String text(MusicPlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the track is prepared: the controls unlock (turn white). */
	private static void waitForTrack(final MusicPlayerActivity a, final String name) throws Exception {
		// Both conditions are needed: a new title alone does not count, only one whose next
		// control text is 0xFFFFFFFF, opaque white in ARGB.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(a, R.id.music_title))
						&& ((TextView) a.findViewById(R.id.music_next)).getCurrentTextColor() == 0xFFFFFFFF;
			}
		});
	}

	/** The music of the music category, with lyrics; next, previous with wrap-around; favourite. */
	@Test
	public void listenWithLyricsNextPreviousAndFavourite() throws Exception {
		logIn("admin");
		// The playlist handed to the activity is built from the same label 106 list the server
		// serves, so track order matches the server's.
		InputStream in = new URL(server.getBaseUrl() + "homed/program/get_list?label=106").openStream();
		// The \A delimiter makes Scanner.next() return the whole response as one string.
		ProgramListObject programs = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), ProgramListObject.class);
		List<MusicPlayObject.MusicPlayItem> list = new ArrayList<MusicPlayObject.MusicPlayItem>();
		for (ProgramListObject.ProgramListItem item : programs.getList()) {
			list.add(new MusicPlayObject.MusicPlayItem(item));
			// A data source must be registered with ShadowMediaPlayer before the activity prepares
			// it, or the shadow has no media info for that URL; here every track gets 30000 ms and
			// no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "stream/" + item.getId()),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
		MusicPlayObject object = new MusicPlayObject();
		object.setList(list);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
				.putExtra("musicid", "5001").putExtra("musicobject", object);
		MusicPlayerActivity a = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();

		waitForTrack(a, "春风");
		assertEquals("演唱：林晓", text(a, R.id.music_singer));
		// The lyric view's private rows field is read by reflection; row 1 at 5000 shows the lyric
		// was parsed into timed rows.
		List<LrcRow> rows = ReflectionHelpers.getField(a.findViewById(R.id.music_lrc), "rows");
		assertEquals(5000, rows.get(1).time);
		// The 30000 ms duration registered above shows as 00:30, 30 seconds written as mm:ss.
		assertEquals("00:30", text(a, R.id.music_sendtime));

		// Server order fixes the titles: next from 春风 gives 夜航, and music_font steps back to 春風's
		// row, 春风.
		a.findViewById(R.id.music_next).performClick();
		waitForTrack(a, "夜航");
		a.findViewById(R.id.music_font).performClick();
		waitForTrack(a, "春风");
		// before the first comes the last, a track without lyrics: it plays without them
		final MusicPlayerActivity player = a;
		a.findViewById(R.id.music_font).performClick();
		waitForTrack(a, "无词曲");

		a.findViewById(R.id.music_favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The favourite is taken as done once the control's text equals the icon_love2
				// string.
				return player.getString(R.string.icon_love2).equals(text(player, R.id.music_favorite));
			}
		});
		// The server's favourite list, read with the current token, must now hold the track played
		// last.
		InputStream fav = new URL(server.getBaseUrl() + "favorite/get_list?accesstoken=" + Config.access_token).openStream();
		assertTrue(new Scanner(fav, "UTF-8").useDelimiter("\\A").next().contains("无词曲"));
	}

	/**
	 * Registers stream 5001 with the given preparation delay and builds the activity with only
	 * musicid, with no musicobject extra. It returns the controller so callers can drive the rest
	 * of the lifecycle.
	 */
	static ActivityController<MusicPlayerActivity> open(int preparationDelay) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "stream/5001"),
				new ShadowMediaPlayer.MediaInfo(30000, preparationDelay));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("musicid", "5001");
		return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
	}

	/** A slow track prepares off the main thread, a drag before it is ready does nothing, a failed favourite says so. */
	@Test
	public void slowTrack() throws Exception {
		// A 60000 ms preparation delay keeps the shadow player in PREPARING until the main looper
		// is advanced at idleFor below.
		final MusicPlayerActivity a = open(60000).get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.music_seek);
		bar.setProgress(500);
		// The listener is called directly, twice: once before the test has waited for mPlayer and
		// once while it is PREPARING; the later isPlaying check shows neither drag broke playback.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.mPlayer != null;
			}
		});
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(a.mPlayer).getState());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Advancing the main looper by 60 seconds covers the 60000 ms delay, so the shadow player
		// finishes preparing.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitForTrack(a, "春风");
		assertTrue(a.mPlayer.isPlaying());

		// Port 1 on localhost leaves the favourite request unable to reach the server, so the 操作失败
		// toast is expected.
		Config.SERVER_SLAVE = "http://127.0.0.1:1/";
		a.findViewById(R.id.music_favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "操作失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Leaving the screen releases a paused player, and starts none when the lyric comes later. */
	@Test
	public void leaveReleasesThePlayer() throws Exception {
		ActivityController<MusicPlayerActivity> c = open(0);
		MusicPlayerActivity a = c.get();
		waitForTrack(a, "春风");
		// Pausing first covers releasing a player that is not playing.
		a.findViewById(R.id.music_pause).performClick();
		// The reference is kept before destroy so the same object can be checked after; END is the
		// state a released MediaPlayer enters.
		MediaPlayer player = a.mPlayer;
		a.finish();
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		c = open(0);
		final MusicPlayerActivity b = c.get();
		// This activity is finished and destroyed right after setup, before its lyric has arrived.
		b.finish();
		c.pause().stop().destroy();
		// The wait ends once the private lyric field has been filled, after the screen is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(ReflectionHelpers.getField(b, "lyric"));
			}
		});
		// The sleep and step let any work queued after the lyric run, so a player started late
		// would show as a non-null mPlayer.
		Thread.sleep(200);
		step();
		assertNull(b.mPlayer);
	}
}
