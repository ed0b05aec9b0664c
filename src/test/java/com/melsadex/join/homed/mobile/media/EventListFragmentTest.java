/*
 * Tests the catch-up view of EpgActivity opened with type 1, where each list item is a row of
 * programme tiles and eight tabs cover today and the seven days before. tab clicks a tab in the
 * indicator and waits for a pager child whose first tile starts inside that day. It then stores
 * the list in the static tiles field and flattens all rows into one list of programmes. Tab n
 * covers n days ago, so tab 1 is yesterday.
 */
package com.melsadex.join.homed.mobile.media;

import static com.melsadex.join.homed.mobile.media.VideoFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EventListFragmentTest extends StubServerTest {

	/** The catch-up tiles of the tab (0 今天 ... 7 seven days ago), once loaded. */
	static List<EventListItem> tab(EpgActivity a, final int tab) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.channel__indicator)).getChildAt(0)).getChildAt(tab).performClick();
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView list = (ListView) pager.getChildAt(i);
					if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
						// Each adapter item is a List of tiles; the first tile of the first row
						// settles the day.
						long start = ((EventListItem) ((List<?>) list.getAdapter().getItem(0)).get(0)).getStart_time();
						// For tab 1 the window is [getDayStartTime(-1), getDayStartTime(0)).
						if (start >= TimeHelper.getDayStartTime(-tab) && start < TimeHelper.getDayStartTime(1 - tab)) {
							found[0] = list;
						}
					}
				}
				return found[0] != null;
			}
		});
		// Kept static so a test can count rows after tab returns; it holds the last list found.
		tiles = found[0];
		// Flattening row by row keeps tile order, so index 1 is the second tile of the first row.
		List<EventListItem> items = new ArrayList<EventListItem>();
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			for (Object item : (List<?>) tiles.getAdapter().getItem(i)) {
				items.add((EventListItem) item);
			}
		}
		return items;
	}

	/**
	 * Set only by tab, and null until tab has run.
	 */
	static ListView tiles;

	/** Eight days of finished programmes, two HD tiles a row; a tile plays it back. */
	@Test
	public void watchCatchUp() throws Exception {
		EpgActivity a = Robolectric.buildActivity(EpgActivity.class, new Intent().putExtra("type", 1).putExtra("channel_id", "201")
				.putExtra("channel_name", "综合频道").putExtra("channel_defination", 1)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		// Eight tabs, today and seven past days.
		assertEquals(8, pager.getAdapter().getCount());
		assertTrue(pager.getAdapter().getPageTitle(1).toString().startsWith("昨天"));
		List<EventListItem> yesterday = tab(a, 1);
		// Ten rows for yesterday, which at two tiles a row holds the 20 programmes dayWindow
		// counts.
		assertEquals(10, tiles.getAdapter().getCount());
		((ViewGroup) tiles.getAdapter().getView(0, null, tiles)).getChildAt(1).performClick();
		// Child 1 of the first row is its second tile, so the launch carries the ids of
		// yesterday.get(1).
		Intent play = started();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_Movie", play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("type", 0));
		assertEquals(yesterday.get(1).getEvent_id(), play.getStringExtra("vodid"));
		assertEquals(yesterday.get(1).getSeries_id(), play.getStringExtra("series_id"));
	}

	/** A day's tab keeps the programmes that start from its first second up to the next day's. */
	@Test
	public void dayWindow() throws Exception {
		// Opened without a channel name or definition.
		EpgActivity a = Robolectric.buildActivity(EpgActivity.class, new Intent().putExtra("type", 1).putExtra("channel_id", "201")).setup().get();
		List<EventListItem> yesterday = tab(a, 1);
		// 20 programmes, the first at yesterday's first second and the last starting before today.
		assertEquals(20, yesterday.size());
		assertEquals(TimeHelper.getDayStartTime(-1), yesterday.get(0).getStart_time());
		assertTrue(yesterday.get(19).getStart_time() < TimeHelper.getDayStartTime(0));
	}
}
