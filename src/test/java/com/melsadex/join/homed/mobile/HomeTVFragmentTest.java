package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.find;
import static com.melsadex.join.homed.mobile.MainActivityTest.get;
import static com.melsadex.join.homed.mobile.MainActivityTest.main;
import static com.melsadex.join.homed.mobile.MainActivityTest.started;
import static com.melsadex.join.homed.mobile.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.melsadex.join.homed.entity.FavoriteListObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 今日电视: the logged-in user's favourites. */
public class HomeTVFragmentTest extends StubServerTest {

	private MainActivity m;
	private ListView list;

	/** Logs in with the films 1001 and 1002 as favourites (1002 on top) and opens the tab. */
	private void open() throws Exception {
		logIn("admin");
		get("favorite/set?accesstoken=" + Config.access_token + "&id=1001");
		get("favorite/set?accesstoken=" + Config.access_token + "&id=1002");
		m = main();
		list = (ListView) tab(m, 3, "山城往事").findViewById(R.id.listview);
	}

	/** J13: a row plays the film; while a row is swiped open a tap only closes it. */
	@Test
	public void playFavourite() throws Exception {
		open();
		SwipeLayout row = (SwipeLayout) list.getChildAt(0);
		row.open(false);
		shadowOf(list).performItemClick(1);
		assertFalse(row.isOpen());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent i = started(VideoView_Movie.class);
		assertEquals(2, i.getIntExtra("type", 0));
		assertEquals("1001", i.getStringExtra("vodid"));
	}

	/** J14: swiping a row open and deleting it cancels the favourite and reloads; 置顶 is refused. */
	@Test
	public void swipeRemoveFavourite() throws Exception {
		open();
		SwipeLayout row = (SwipeLayout) list.getChildAt(0);
		row.open(false);
		row.findViewById(R.id.listview_sure_top).performClick();
		assertEquals("暂不支持置顶", dialogText(m, "tipDialog"));
		row.open(false);
		row.findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		find(list, "星际旅程");
		assertFalse(get("favorite/get_list?accesstoken=" + Config.access_token).contains("山城往事"));
	}

	/** J15: 编辑 opens the edit screen with the loaded list. */
	@Test
	public void editFavourites() throws Exception {
		open();
		m.fragments.get(3).getView().findViewById(R.id.title_right).performClick();
		FavoriteListObject sent = (FavoriteListObject) started(SortListViewActivity.class).getSerializableExtra("response");
		assertEquals("山城往事", sent.getFavoriteList().get(0).getName());
	}
}
