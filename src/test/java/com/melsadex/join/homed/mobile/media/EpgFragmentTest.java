/*
 * Exercises the programme guide of EpgActivity opened with type 0: five day tabs, playing from the
 * guide, reservations kept on the server, and the playing mark as time passes. day turns the pager
 * to a tab and waits for a child list whose first programme starts inside that tab's day; tab n
 * covers day n - 2 from today, so tab 2 is today. at finds a programme by its start hour, tap
 * clicks its row and status finds the first row with a given status. orders asks the server for
 * the reservation list synchronously, so assertions see the server's state.
 */
package com.melsadex.join.homed.mobile.media;

import static com.melsadex.join.homed.mobile.media.VideoFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class EpgFragmentTest extends StubServerTest {

	public static EpgActivity open(String id, String name) {
		return Robolectric.buildActivity(EpgActivity.class, new Intent().putExtra("type", 0)
				.putExtra("channel_id", id).putExtra("channel_name", name)).setup().get();
	}

	/** The guide of the tab (0 前天 ... 4 后天), once loaded: its page turned to, as the user does. */
	public static ListView day(EpgActivity a, final int tab) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		// Turning the page makes the pager build that tab's list.
		pager.setCurrentItem(tab);
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView list = (ListView) pager.getChildAt(i);
					if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
						long start = ((EventListItem) list.getAdapter().getItem(0)).getStart_time();
						// For tab 3 the first item must start in [getDayStartTime(1),
						// getDayStartTime(2)), that is, tomorrow.
						if (start >= TimeHelper.getDayStartTime(tab - 2) && start < TimeHelper.getDayStartTime(tab - 1)) {
							found[0] = list;
						}
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The programme that starts at this hour of the tab's day. */
	static EventListItem at(ListView list, int tab, int hour) {
		// Times are in seconds: hour 12 on tab 3 is tomorrow's start plus 43200.
		long start = TimeHelper.getDayStartTime(tab - 2) + hour * 3600;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((EventListItem) list.getAdapter().getItem(i)).getStart_time() == start) {
				return (EventListItem) list.getAdapter().getItem(i);
			}
		}
		// AssertionError so a missing programme fails the test with its hour named.
		throw new AssertionError("no programme at " + hour);
	}

	/** Taps the row of the programme that starts at this hour of the tab's day. */
	static void tap(ListView list, int tab, int hour) {
		List<?> items = ((EpgFragment.ProgramAdapter) list.getAdapter()).datalist;
		// indexOf matches by equals, and at returns the adapter's own item, so the index is that
		// item's row.
		list.getAdapter().getView(items.indexOf(at(list, tab, hour)), null, list).performClick();
	}

	/**
	 * Index of the first row whose status equals the given string, or -1 if none; '0' is the
	 * status of the programme on air here.
	 */
	static int status(ListView list, String status) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((EventListItem) list.getAdapter().getItem(i)).getStatus().equals(status)) {
				return i;
			}
		}
		return -1;
	}

	/** Five days, opened on today; the programme on air is marked and plays live, a past one plays back. */
	@Test
	public void readGuide() throws Exception {
		EpgActivity a = open("201", "综合频道");
		assertEquals("综合频道", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Opens on tab 2, today.
		assertEquals(2, pager.getCurrentItem());
		ListView today = day(a, 2);
		// The row with status '0' carries the playing icon and a visible angle view.
		View playing = today.getAdapter().getView(status(today, "0"), null, today);
		assertEquals(a.getString(R.string.icon_playing), ((TextView) playing.findViewById(R.id.event_label)).getText().toString());
		assertEquals(View.VISIBLE, playing.findViewById(R.id.event_angle).getVisibility());
		playing.performClick();
		Intent live = started();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_TV", live.getComponent().getClassName());
		assertEquals("201", live.getStringExtra("channelid"));

		ListView yesterday = day(a, 1);
		EventListItem past = (EventListItem) yesterday.getAdapter().getItem(0);
		yesterday.getAdapter().getView(0, null, yesterday).performClick();
		Intent back = started();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_Movie", back.getComponent().getClassName());
		// A past programme goes to the movie player with type 3 and its event id as 'vodid'.
		assertEquals(3, back.getIntExtra("type", 0));
		assertEquals(past.getEvent_id(), back.getStringExtra("vodid"));
	}

	/** Reserve, replace a reservation of the same minute on another channel, cancel; too late is refused. */
	@Test
	public void reserve() throws Exception {
		// Reservations belong to an account, so the tests that reserve log in first.
		logIn("admin");
		final EpgActivity news = open("202", "新闻频道");
		final ListView list = day(news, 3);
		// First reserves noon tomorrow on channel 202.
		tap(list, 3, 12);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders().contains(at(list, 3, 12).getEvent_id());
			}
		});

		final EpgActivity main = open("201", "综合频道");
		final ListView tomorrow = day(main, 3);
		// The same hour on 201 clashes with it, so a 'replace' dialog comes up instead of a
		// reservation.
		tap(tomorrow, 3, 12);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText(main, "replace") != null;
			}
		});
		// The new programme is named first and the old one second, each with its channel.
		assertEquals("是否用 朝闻天下(综合频道) 替换掉   新闻直播间(新闻频道) ?", dialogText(main, "replace"));
		clickDialogButton(main, "replace", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "替换成功！".equals(dialogText(main, "tipDialog"));
			}
		});
		// After replacing, the server lists the 201 programme and no longer the 202 one.
		assertTrue(orders().contains(at(tomorrow, 3, 12).getEvent_id()) && !orders().contains(at(list, 3, 12).getEvent_id()));

		clickDialogButton(main, "tipDialog", 1);
		// Tapping a reserved programme again cancels it, and its is_order drops below zero.
		tap(tomorrow, 3, 12);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(tomorrow, 3, 12).getIs_order() < 0;
			}
		});

		assertTrue(!orders().contains(at(tomorrow, 3, 12).getEvent_id()));
		// preOrderTime is shared state; the finally puts it back even when the assertion fails.
		long preOrderTime = Config.preOrderTime;
		// Two days in seconds is more than the at most 36 hours from now to noon tomorrow, so the
		// programme counts as starting too soon and the tap is refused.
		Config.preOrderTime = 2 * 86400;
		try {
			tap(tomorrow, 3, 12);
			assertEquals("节目即将播放，不能预定", dialogText(main, "tipDialog"));
		} finally {
			Config.preOrderTime = preOrderTime;
		}
	}

	/** A tab lists the programmes from its day's first second to the next day's, the last one twice (for its end time). */
	@Test
	public void dayWindowAndPlayingMark() throws Exception {
		EpgActivity a = open("201", "综合频道");
		ListView tomorrow = day(a, 3);
		List<EventListItem> items = ((EpgFragment.ProgramAdapter) tomorrow.getAdapter()).datalist;
		// The first item starts exactly at tomorrow's first second.
		assertEquals(TimeHelper.getDayStartTime(1), items.get(0).getStart_time());
		// 21 entries: the 20 programmes that start tomorrow plus the last one again.
		assertEquals(21, items.size());
		assertTrue(items.get(19).getStart_time() < TimeHelper.getDayStartTime(2));
		// assertSame: the repeat is the same object, so a change to one shows in both.
		assertSame(items.get(19), items.get(20));

		// when the programme on air ends, the mark moves on to the next one
		EpgFragment.ProgramAdapter adapter = (EpgFragment.ProgramAdapter) tomorrow.getAdapter();
		// The first row is marked as on air and drawn once before update runs.
		items.get(0).setStatus("0");
		adapter.getView(0, null, tomorrow);
		adapter.update();
		// update sets '-1' on the old row and '0' on the next, whose label then shows the playing
		// icon.
		assertEquals("-1", items.get(0).getStatus());
		assertEquals("0", items.get(1).getStatus());
		View next = adapter.getView(1, null, tomorrow);
		assertEquals(a.getString(R.string.icon_playing), ((TextView) next.findViewById(R.id.event_label)).getText().toString());
	}

	/** The programme on air ends between two ticks, while another tab is shown: back on today's tab, the mark moves on. */
	@Test
	public void playingMarkAfterTheEnd() throws Exception {
		EpgActivity a = open("201", "综合频道");
		ListView today = day(a, 2);
		int i = status(today, "0");
		EventListItem playing = (EventListItem) today.getAdapter().getItem(i);
		// Reflection writes end_time directly, so the programme on air ended one second ago.
		Field end = EventListItem.class.getDeclaredField("end_time");
		end.setAccessible(true);
		end.setLong(playing, TimeHelper.getUTCtime() - 1);
		// On tab 3, three seconds of main-looper time pass while today's tab is not shown.
		day(a, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Back on today and three more seconds, the mark has moved to row i + 1.
		day(a, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("-1", playing.getStatus());
		assertEquals("0", ((EventListItem) today.getAdapter().getItem(i + 1)).getStatus());
	}

	/** A reservation of the same minute on another channel stays when the user declines to replace it. */
	@Test
	public void clashDeclined() throws Exception {
		logIn("admin");
		// Reserves 18:00 tomorrow on 202 before tapping the same hour on 201.
		final ListView news = day(open("202", "新闻频道"), 3);
		tap(news, 3, 18);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders().contains(at(news, 3, 18).getEvent_id());
			}
		});
		final EpgActivity main = open("201", "综合频道");
		ListView tomorrow = day(main, 3);
		tap(tomorrow, 3, 18);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText(main, "replace") != null;
			}
		});
		// Button 2 declines: the dialog closes and neither reservation changes.
		clickDialogButton(main, "replace", 2);
		assertNull(dialogText(main, "replace"));
		assertTrue(orders().contains(at(news, 3, 18).getEvent_id()));
		assertTrue(!orders().contains(at(tomorrow, 3, 18).getEvent_id()));
	}

	/** The user's reservations, as the server lists them. */
	static String orders() {
		// Synchronous call with the current token; the raw JSON text is checked with contains on
		// event ids.
		return JSONApiHelper.syncCallJSONAPI(RuntimeEnvironment.getApplication(),
				Config.SERVER_SLAVE + "media/event/get_order_list?accesstoken=" + Config.access_token, null);
	}
}
