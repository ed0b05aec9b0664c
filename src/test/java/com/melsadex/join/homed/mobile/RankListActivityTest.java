/*
 * Opens RankListActivity after MainActivityTest.main has loaded the app. It checks the pager's
 * page count, the category name under the indicator, the ranked rows with their scores, and that a
 * row starts VideoView_Movie. The second test pads the root category list to 12 entries so pages
 * past the tenth can be checked.
 */
package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.click;
import static com.melsadex.join.homed.mobile.MainActivityTest.find;
import static com.melsadex.join.homed.mobile.MainActivityTest.main;
import static com.melsadex.join.homed.mobile.MainActivityTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RankListActivityTest extends StubServerTest {

	/** A page per category but the last, ranked by score; a row opens its player. */
	@Test
	public void browseRankings() throws Exception {
		main();
		RankListActivity a = Robolectric.buildActivity(RankListActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Eight pages, named in category order: page 0 is 频道 and page 1 is 电影.
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("频道", ((TextView) a.findViewById(R.id.indicator_name)).getText().toString());
		pager.setCurrentItem(1);
		assertEquals("电影", ((TextView) a.findViewById(R.id.indicator_name)).getText().toString());
		find(pager, "2、付费大片");
		find(pager, "8.2分");
		click(pager, "星际旅程");
		Intent i = started(VideoView_Movie.class);
		// A ranked row starts the movie player with type 98 and the programme id 1001 as
		// series_id.
		assertEquals(98, i.getIntExtra("type", 0));
		assertEquals("1001", i.getStringExtra("series_id"));
	}

	/** With more categories than page colours, the pages past the tenth show their rankings. */
	@Test
	public void moreCategoriesThanColours() throws Exception {
		main();
		List<TypeChildren> children = MobileApplication.sApp.root.getChildren();
		// The shared root list is changed in place; each added entry repeats children.get(1), so
		// page 10 is expected to list 2、付费大片 like the 电影 page.
		while (children.size() < 12) {
			children.add(children.get(1));
		}
		RankListActivity a = Robolectric.buildActivity(RankListActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		pager.setCurrentItem(10);
		find(pager, "2、付费大片");
	}
}
