/*
 * Exercises the TV player activity under Robolectric against the server that StubServerTest
 * supplies. Every test logs in, usually reports a Wi-Fi connection, opens a channel by id and
 * waits on the player's surface and play address before it presses buttons. The helper open builds
 * a fully set-up activity from an intent that carries the channel id and the TV type. waitPlaying,
 * waitName and tvEvent read the player's state, swipe feeds it a touch gesture, and clickItem
 * drives the tagged list dialogs. The tests also set static Config fields, such as the server
 * address.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Player tests that reuse the login, stub-server and waiting helpers inherited from
 * StubServerTest.
 */
public class VideoViewTVTest extends StubServerTest {

	/** The phone on Wi-Fi, so that the players play without the non-Wi-Fi warning. */
	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed manager then reports a connected, available Wi-Fi network with subtype 0 as
		// the active one, for any code that asks the application's ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static VideoView_TV open(String channel) {
		// The id is the channel number as a string, such as "201", and TYPE_TV selects
		// live-channel playback.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoView_TV.class)
				.putExtra(VideoView_TV.PARAM_ID, channel).putExtra(VideoView_TV.PARAM_TYPE, VideoView_TV.TYPE_TV);
		// setup() takes the activity through create, start and resume, so its views can be found
		// as soon as this returns.
		return Robolectric.buildActivity(VideoView_TV.class, intent).setup().get();
	}

	static void waitPlaying(final VideoView_TV tv, final String playtype) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both parts must hold, so a surface that is still playing the previous address,
				// such as the live one after a time-shift request, does not end the wait.
				return tv.mVideoSurface.isPlaying() && tv.playUrl.contains("playtype=" + playtype);
			}
		});
	}

	/** Logged out, the player asks to log in; on a mobile network it warns, then plays. */
	@Test
	public void watchLiveChannel() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		VideoView_TV out = open("201");
		step();
		// With no login, the remind button offers 登录 instead of playing.
		assertEquals("登录", ((TextView) out.findViewById(R.id.remind_button)).getText().toString());
		out.findViewById(R.id.remind_button).performClick();
		// The click is checked only through the intent it started, because Robolectric does not
		// launch the next activity by itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		logIn("admin");
		VideoView_TV tv = open("201");
		step();
		// After login, and without the Wi-Fi setup, the remind panel is visible and playback waits
		// for the remind button.
		assertEquals(android.view.View.VISIBLE, tv.findViewById(R.id.remind_fragmentholder).getVisibility());
		tv.findViewById(R.id.remind_button).performClick();
		waitPlaying(tv, "live");
		// The name line joins the channel number and name with padding, so channel id 201 shows as
		// 001 followed by five spaces and 综合频道.
		assertEquals("001     综合频道", ((TextView) tv.findViewById(R.id.video_name)).getText().toString());
		// a network broadcast while on mobile data leaves it playing
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		step();
		// Still playing after the broadcast shows that the mobile-network warning is not raised a
		// second time.
		assertTrue(tv.mVideoSurface.isPlaying());
	}

	/** A locked channel asks a member for the home's password; a wrong one is refused. */
	@Test
	public void lockedChannelAsksPassword() throws Exception {
		logIn("member");
		get("lock/set?accesstoken=" + Config.access_token + "&userid=" + Config.uid + "&id=202");
		wifi();
		// Two rounds, each on a fresh player. The wrong "0000" must close the player and show an
		// error toast, while "1234" must let the channel play live.
		for (String pwd : new String[] { "0000", "1234" }) {
			final VideoView_TV tv = open("202");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The dialog must be both created and showing, so a dialog that exists but is
					// not yet shown does not end the wait.
					return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
				}
			});
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(pwd);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			if (pwd.equals("0000")) {
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return tv.isFinishing();
					}
				});
				assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
			} else {
				waitPlaying(tv, "live");
			}
		}
	}

	/** From the start of the programme on air, and back to live. */
	@Test
	public void fromTheStartAndBackToLive() throws Exception {
		logIn("admin");
		wifi();
		final VideoView_TV tv = open("201");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Time shift needs more than playback: the media controller, a clickable button,
				// the time-shift view and the current programme held in eventItem must all be
				// ready first.
				return tv.mVideoSurface.isPlaying() && tv.mMediaController != null && tv.tsButton.isClickable()
						&& tv.findViewById(R.id.video_timeshift) != null && tvEvent(tv);
			}
		});
		tv.tsButton.performClick();
		waitPlaying(tv, "timeshift");
		// In time shift the same button offers 直播 to go back; in live mode it offers 从头看.
		assertEquals("直播", tv.tsButton.getText().toString());
		// The time-shift position lies in the past, before the current clock.
		assertTrue(tv.mVideoSurface.getPresentTime() < System.currentTimeMillis());
		tv.tsButton.performClick();
		waitPlaying(tv, "live");
		assertEquals("从头看", tv.tsButton.getText().toString());

		// Channel 203 plays live but refuses time shift with a tip dialog.
		VideoView_TV sports = open("203");
		waitPlaying(sports, "live");
		sports.tsButton.performClick();
		assertEquals("本频道不支持时移播放！", dialogText(sports, "tipDialog"));
	}

	static boolean tvEvent(VideoView_TV tv) {
		try {
			// eventItem is private, so it is read through reflection. It is non-null once the
			// channel's current programme is known.
			java.lang.reflect.Field f = VideoView_TV.class.getDeclaredField("eventItem");
			f.setAccessible(true);
			return f.get(tv) != null;
		} catch (Exception e) {
			// A reflection failure fails the test at once, instead of reading as false and keeping
			// the wait going.
			throw new AssertionError(e);
		}
	}

	/** The rates that the channel offers are enabled; a new one replays the channel with it. */
	@Test
	public void changeQuality() throws Exception {
		logIn("admin");
		wifi();
		final VideoView_TV tv = open("201");
		waitPlaying(tv, "live");
		tv.rateButton.performClick();
		View pop = tv.popupWindow.getContentView();
		// Channel 201 offers some rates but not all of them: shd is disabled and sd is enabled.
		assertFalse(pop.findViewById(R.id.shd).isEnabled());
		assertTrue(pop.findViewById(R.id.sd).isEnabled());
		pop.findViewById(R.id.hd).performClick();
		assertEquals("高清", tv.rateButton.getText().toString());
		assertTrue(tv.playUrl.contains("rate=hd"));
		waitPlaying(tv, "live");
		// in time-shift a new rate is set on the time-shift address once
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tvEvent(tv);
			}
		});
		tv.tsButton.performClick();
		waitPlaying(tv, "timeshift");
		tv.rateButton.performClick();
		tv.popupWindow.getContentView().findViewById(R.id.sd).performClick();
		waitPlaying(tv, "timeshift");
		// Splitting on the marker gives two pieces only when it appears once. For example, an
		// address that ends in "playtype=timeshift&rate=sd" gives two pieces, while a second
		// appended playtype would give three.
		assertEquals(2, tv.playUrl.split("playtype=").length);
		assertTrue(tv.playUrl.contains("rate=sd"));
	}

	/** The channel is pushed to the home's set-top box. */
	@Test
	public void pushChannelToTheBox() throws Exception {
		logIn("admin");
		wifi();
		VideoView_TV tv = open("202");
		waitPlaying(tv, "live");
		tv.pushScreenButton.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server's box state must name the channel that was pushed.
				return get("stub/box").contains("\"channelid\":202");
			}
		});
	}

	/** The player menus: channel list, today's programmes, favourite and details. */
	@Test
	public void switchChannelAndMenus() throws Exception {
		logIn("admin");
		wifi();
		final VideoView_TV tv = open("201");
		waitPlaying(tv, "live");
		tv.moreButton.performClick();
		// Row 1 of the menu tagged "1" leads to the list tagged "2", and row 1 there switches to
		// the channel named 新闻频道.
		clickItem(tv, "1", 1);
		clickItem(tv, "2", 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) tv.findViewById(R.id.video_name)).getText().toString().contains("新闻频道")
						&& tv.mVideoSurface.isPlaying();
			}
		});
		tv.programButton.performClick();
		// The programme list tagged "3" is only waited for until it fills; row -1 clicks nothing.
		clickItem(tv, "3", -1);
		tv.moreButton.performClick();
		clickItem(tv, "1", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Row 0 of the menu adds the current channel, 202 after the switch, to the
				// server's favourite list.
				return get("favorite/get_list?accesstoken=" + Config.access_token).contains("\"chnl_id\":\"202\"");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tvEvent(tv);
			}
		});
		tv.moreButton.performClick();
		// Row 2 of the menu must show the fragment tagged "6", with its view created.
		clickItem(tv, "1", 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = tv.getSupportFragmentManager().findFragmentByTag("6");
				return f != null && f.getView() != null;
			}
		});
		// a favourite that gets no reply says so
		Config.SERVER_SLAVE = "http://127.0.0.1:1/";
		// Port 1 on the local host gives no reply, so the favourite request fails and the player
		// shows 操作失败.
		tv.moreButton.performClick();
		clickItem(tv, "1", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "操作失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A horizontal swipe over the live picture plays the next channel (right) or the previous one (left), wrapping round. */
	@Test
	public void swipeSwitchesChannel() throws Exception {
		logIn("admin");
		wifi();
		final VideoView_TV tv = open("201");
		waitPlaying(tv, "live");
		// A positive dx is a swipe to the right, so 001 moves on to the next channel, 002.
		swipe(tv, Config.screenHeight / 2f);
		waitName(tv, "002     新闻频道");
		swipe(tv, -Config.screenHeight / 2f);
		// Two swipes to the left from 002 reach 001 and then wrap round to the last channel, 031
		// 本地公共.
		swipe(tv, -Config.screenHeight / 2f);
		waitName(tv, "031     本地公共");
		waitPlaying(tv, "live");
		// The wrapped-to channel plays from an address that contains its id, 205.
		assertTrue(tv.playUrl.contains("205"));
	}

	static void swipe(VideoView_TV tv, float dx) {
		float x = Config.screenHeight / 2f, y = Config.screenWidth / 2f;
		// The three events go straight to the activity's onTouchEvent, without view dispatch. They
		// share down time 0 and no meta state, and the up event repeats the move's end point.
		tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	static void waitName(final VideoView_TV tv, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The match is exact, padding included.
				return ((TextView) tv.findViewById(R.id.video_name)).getText().toString().equals(name);
			}
		});
	}

	/** A GET to the stand-in server, for the state that a job leaves there. */
	/** Waits for the list of the dialog shown under the tag to fill, then clicks a row (-1: none). */
	static void clickItem(final FragmentActivity a, final String tag, int row) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
				// The fragment's view must be a list with at least one row, so a dialog that is
				// shown but still loading does not end the wait.
				return f != null && f.getView() instanceof AdapterView
						&& ((AdapterView<?>) f.getView()).getAdapter().getCount() > 0;
			}
		});
		if (row >= 0) {
			AdapterView<?> list = (AdapterView<?>) a.getSupportFragmentManager().findFragmentByTag(tag).getView();
			// The click carries no row view, and it passes the row as both position and id.
			list.performItemClick(null, row, row);
			step();
		}
	}
}
