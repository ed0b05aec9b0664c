/*
 * Checks the channel tabs of ChannelTypeActivity and ChannelListFragment's lookup of a channel's
 * next programme. The type tree is loaded first through VideoFragmentTest.loadTypes, then the
 * activity is opened on label 101. page finds the list a tab shows by scanning the pager's current
 * children and matching the adapter's label, since a ViewPager keeps only some pages as children.
 * Started activities are read with VideoFragmentTest.started.
 */
package com.melsadex.join.homed.mobile.media;

import static com.melsadex.join.homed.mobile.media.VideoFragmentTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.widget.PullToRefreshWrap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class ChannelListFragmentTest extends StubServerTest {

	/** The channel list on the pager's page that shows this tab, once it has loaded and asks for no more pages. */
	static ListView page(final ViewPager pager, final int tab, final int rows) throws Exception {
		// One-element array so the anonymous Callable can hand out the list it finds.
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					// Each page is a ViewGroup whose second child is the channel list.
					ListView list = (ListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
					ChannelListFragment.ChannelEndlessAdapter a = (ChannelListFragment.ChannelEndlessAdapter) list.getAdapter();
					// the tabs of the stand-in's data are the types 1011 to 1013
					if (a.label == 1011 + tab && a.getWrappedAdapter().getCount() == rows && a.getCount() == rows) {
						found[0] = list;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Channels by tab with their current programme, pull to refresh, open a channel and its guide. */
	@Test
	public void browseChannels() throws Exception {
		VideoFragmentTest.loadTypes();
		// type 0 and label 101 open the channel section, whose loaded tree gives three tabs.
		ChannelTypeActivity a = Robolectric.buildActivity(ChannelTypeActivity.class, new Intent().putExtra("type", 0).putExtra("label", 101)).setup().get();
		assertEquals("频道", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("央视", pager.getAdapter().getPageTitle(0));
		ListView cctv = page(pager, 0, 3);
		View row = cctv.getAdapter().getView(0, null, cctv);
		assertEquals("综合频道", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
		// Only checks that the current-programme text is not '无节目信息', so any fetched title passes.
		assertEquals(false, "无节目信息".equals(((TextView) row.findViewById(R.id.channel_play)).getText().toString()));

		row.performClick();
		Intent play = started();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_TV", play.getComponent().getClassName());
		assertEquals("201", play.getStringExtra("channelid"));
		// The channel image opens the guide of type 0 instead of playing.
		row.findViewById(R.id.channel_imageview).performClick();
		Intent guide = started();
		assertEquals(EpgActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(0, guide.getIntExtra("type", -1));
		assertEquals("综合频道", guide.getStringExtra("channel_name"));

		// 本地: the hidden channel is left out; pulling the list down loads it again
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.channel__indicator)).getChildAt(0)).getChildAt(2).performClick();
		// The local tab holds one row once loaded.
		ListView local = page(pager, 2, 1);
		PullToRefreshWrap wrap = (PullToRefreshWrap) local.getParent();
		// A down, two moves ending 290 pixels below it and an up, all with one timestamp, form the
		// pull that PullToRefreshWrap handles as a refresh.
		long t = SystemClock.uptimeMillis();
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
		// Right after the pull the wrapped adapter is empty, so the refresh dropped the old rows;
		// page then waits for the same ListView to hold one row again.
		assertEquals(0, ((ChannelListFragment.ChannelEndlessAdapter) local.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(local, page(pager, 2, 1));
	}

	/** A channel's next programme, not reserved, offers the reservation. */
	@Test
	public void nextProgramme() throws Exception {
		// getNext writes into the two views it is given; the poll waits until next gets a tag.
		final TextView next = new TextView(RuntimeEnvironment.getApplication());
		Button order = new Button(RuntimeEnvironment.getApplication());
		// Gson's lenient parsing takes the unquoted keys; chnl_id and definition are all the item
		// carries.
		new ChannelListFragment().getNext(new Gson().fromJson("{chnl_id:'201',definition:'1'}", ChannelListObject.ChannelListItem.class), next, order);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return next.getTag() != null;
			}
		});
		// '预定' on the button is the reservation offer.
		assertEquals("预定", order.getText().toString());
	}
}
