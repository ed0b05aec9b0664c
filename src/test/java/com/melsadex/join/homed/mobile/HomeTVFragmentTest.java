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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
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

	/** A row plays the film; while a row is swiped open a tap only closes it. */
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

	/** Swiping a row open and deleting it cancels the favourite and reloads; 置顶 is refused. */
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

	/** A favourite removed elsewhere leaves no row once the list reloads empty. */
	@Test
	public void reloadedEmptyListLeavesNoRows() throws Exception {
		open();
		get("favorite/cancel?accesstoken=" + Config.access_token + "&id=1001");
		SwipeLayout row = (SwipeLayout) list.getChildAt(0);
		row.open(false);
		row.findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
	}

	/** After a swipe delete whose cancel fails, a tap on the row left plays that row's film. */
	@Test
	public void tapAfterFailedSwipeDelete() throws Exception {
		open();
		Config.SERVER_SLAVE = "http://127.0.0.1:9/";
		SwipeLayout row = (SwipeLayout) list.getChildAt(0);
		row.open(false);
		row.findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		shadowOf(list).performItemClick(0);
		assertEquals("1001", started(VideoView_Movie.class).getStringExtra("vodid"));
	}

	/** An empty reply body empties the list, without a crash. */
	@Test
	public void emptyReplyBody() throws Exception {
		final int[] asked = { 0 };
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				asked[0]++;
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		empty.start();
		open();
		Config.SERVER_SLAVE = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		Fragment f = m.fragments.get(3);
		m.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		m.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return asked[0] > 0;
			}
		});
		for (int n = 0; n < 25; n++) {
			step();
			Thread.sleep(20);
		}
		empty.stop(0);
		assertEquals(0, ((ListView) f.getView().findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** A row bound anew to a favourite without a poster shows none of the last one's. */
	@Test
	public void rowWithoutPoster() throws Exception {
		open();
		final ImageView poster = (ImageView) list.getChildAt(0).findViewById(R.id.poster);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return poster.getDrawable() != null;
			}
		});
		HomeTVFragment.MyAdapter adapter = (HomeTVFragment.MyAdapter) list.getAdapter();
		adapter.add(new Gson().fromJson("{\"id\":\"1003\",\"type\":2,\"name\":\"付费大片\"}", FavoriteListItem.class));
		adapter.getView(2, list.getChildAt(0), list);
		assertNull(poster.getDrawable());
	}

	/** 编辑 opens the edit screen with the loaded list. */
	@Test
	public void editFavourites() throws Exception {
		open();
		m.fragments.get(3).getView().findViewById(R.id.title_right).performClick();
		FavoriteListObject sent = (FavoriteListObject) started(SortListViewActivity.class).getSerializableExtra("response");
		assertEquals("山城往事", sent.getFavoriteList().get(0).getName());
	}
}
