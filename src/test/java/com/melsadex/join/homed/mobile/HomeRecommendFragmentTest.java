/*
 * Exercises the recommend tab, fragment index 2 of MainActivity, with helpers taken from
 * MainActivityTest. Taps on the carousel, news and section items must start the right screen with
 * the right extras. The continue-watching row must show a play position stored first on the stub
 * server. A failed type load must recover through the refresh view. Other tests rebuild the tab's
 * view, destroy an activity while its loads are under way, and call the private prepareLists by
 * reflection to check how items are grouped into rows.
 */
package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.click;
import static com.melsadex.join.homed.mobile.MainActivityTest.find;
import static com.melsadex.join.homed.mobile.MainActivityTest.get;
import static com.melsadex.join.homed.mobile.MainActivityTest.main;
import static com.melsadex.join.homed.mobile.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.mobile.media.ProgramActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HomeRecommendFragmentTest extends StubServerTest {

	/** Carousel, hot news and a section per category, each opening what it shows. */
	@Test
	public void browseRecommendations() throws Exception {
		MainActivity m = main();
		// Index 2 is the tab main() leaves shown, so its view already exists.
		View v = m.fragments.get(2).getView();
		click(v, "城市地铁新线开通");
		assertEquals("8001", started(ReadNewsActivity.class).getStringExtra("news_id"));
		click(v, "朝闻天下");
		Intent i = started(VideoView_Movie.class);
		assertEquals(98, i.getIntExtra("type", 0));
		assertEquals("4001", i.getStringExtra("series_id"));
		click(v, "山城往事");
		assertEquals("1002", started(VideoView_Movie.class).getStringExtra("series_id"));
		click(v, "电影");
		assertEquals(104, started(ProgramActivity.class).getIntExtra("label", 0));
	}

	/** What the user watched comes back with its position; the header opens the history. */
	@Test
	public void continueWatching() throws Exception {
		logIn("admin");
		get("media/video/set_offtime?accesstoken=" + Config.access_token + "&videoid=1002&offtime=600");
		View v = main().fragments.get(2).getView();
		// An offtime of 600 seconds is shown as 00:10:00; find waits until the row has loaded.
		find(v, "观看至 00:10:00");
		click(v, "观看至 00:10:00");
		Intent i = started(VideoView_Movie.class);
		assertEquals("1002", i.getStringExtra("vodid"));
		assertEquals(600, i.getIntExtra("offtime", 0));
		click(v, "继续观看");
		assertEquals(101, started(MyHomeActivity.class).getIntExtra("type", 0));
	}

	/** After a failed type list, 刷新 loads the types, then the page. */
	@Test
	public void refreshAfterFailedTypeList() throws Exception {
		// Loopback port 9 is used so that the type-list request fails and the refresh view
		// appears.
		Config.SERVER_SLAVE = "http://127.0.0.1:9/";
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View refresh = m.fragments.get(2).getView().findViewById(R.id.reflash);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refresh.getVisibility() == View.VISIBLE;
			}
		});
		// Restoring the stub server's address before the tap lets the reload succeed.
		Config.SERVER_SLAVE = server.getBaseUrl();
		refresh.performClick();
		find(m.fragments.get(2).getView(), "城市地铁新线开通");
	}

	/** The tab's view built anew shows its sections again. */
	@Test
	public void sectionsWhenViewRebuilt() throws Exception {
		MainActivity m = main();
		Fragment f = m.fragments.get(2);
		find(f.getView(), "城市地铁新线开通");
		// Detach then attach destroys and recreates only the fragment's view. commitNow applies
		// each step at once, so the find below sees the rebuilt view.
		m.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		m.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		find(f.getView(), "城市地铁新线开通");
	}

	/** A top list that comes after the user left builds nothing, without a crash. */
	@Test
	public void topListAfterLeaving() throws Exception {
		main();
		// This second activity runs its whole life at once, so any replies to its loads arrive
		// after destroy.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// There is no assertion: the test passes if about a second of stepping raises no exception
		// from late replies.
		for (int n = 0; n < 50; n++) {
			step();
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<List<RecommendInfo>> rows(String json) throws Exception {
		// prepareLists is private, so it is fetched by reflection and invoked on a fresh fragment
		// that was never attached.
		Method m = HomeRecommendFragment.class.getDeclaredMethod("prepareLists", List.class);
		m.setAccessible(true);
		List<RecommendInfo> items = new ArrayList<RecommendInfo>();
		for (RecommendInfo i : new Gson().fromJson(json, RecommendInfo[].class)) {
			items.add(i);
		}
		return (List<List<RecommendInfo>>) m.invoke(new HomeRecommendFragment(), items);
	}

	/** Sections show only full rows, at most two: threes, or for look-back with definition pairs, never mixed. */
	@Test
	public void sectionRows() throws Exception {
		String two = "{\"type\":2}";
		// Seven type-2 items give two rows of three. The seventh item is left over, and no third
		// row is built.
		assertEquals(2, rows("[" + two + "," + two + "," + two + "," + two + "," + two + "," + two + "," + two + "]").size());
		// Two items cannot fill a row of three, so no row is returned.
		assertEquals(0, rows("[" + two + "," + two + "]").size());
		// The two items with definition form the first row of 2, and the three without form a row
		// of 3, so no row mixes them.
		List<List<RecommendInfo>> lookBack = rows("[{\"type\":4,\"definition\":1},{\"type\":4},{\"type\":4,\"definition\":1},{\"type\":4},{\"type\":4}]");
		assertEquals(2, lookBack.size());
		assertEquals(2, lookBack.get(0).size());
		assertEquals(3, lookBack.get(1).size());
		assertFalse(lookBack.get(1).get(0).getDefinition() > 0);
	}
}
