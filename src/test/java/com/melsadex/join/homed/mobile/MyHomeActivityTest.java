/*
 * Covers MyHomeActivity in its history, favourite, download, reservation and poster modes, chosen
 * by the type extra, against the server from StubServerTest. Most tests log in, set up server
 * state with plain GETs carrying the access token, and open the activity. They then poll adapters
 * until row counts match before clicking rows or row buttons. Started intents are read from
 * Robolectric's shadow, and server effects such as deleted favourites are checked by fetching
 * lists again. Config.SERVER_SLAVE is pointed at a closed local port where a failing request is
 * wanted.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class MyHomeActivityTest extends StubServerTest {

	/** What the server answers to a GET of path with this user's token (the path has a query). */
	private static String getAsUser(String path) throws Exception {
		// The token is joined with & since each path given already has a query;
		// Config.access_token is read at call time, so calls must follow logIn.
		return StubServerTest.get(path + "&accesstoken=" + Config.access_token);
	}

	private static MyHomeActivity open(int type, Bundle datas) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class).putExtra("type", type);
		// For null, no datas extra is put at all.
		if (datas != null) {
			intent.putExtra("datas", datas);
		}
		return Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
	}

	private static void waitForCount(final AdapterView<?> list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter means nothing is loaded yet; the count must match exactly, so a
				// list still holding a deleted row keeps the wait going.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** History: the latest first; a tap plays from where the viewer stopped. */
	@Test
	public void historyPlaysWhereTheViewerStopped() throws Exception {
		logIn("admin");
		// Two offtimes make a history of two entries; the music one, set last, comes first, so the
		// video is row 1.
		getAsUser("media/video/set_offtime?videoid=1001&offtime=120");
		getAsUser("media/music/set_offtime?musicid=5002&offtime=30");
		MyHomeActivity a = open(MyHomeActivity.TYPE_HISTORY, null);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.myhome_grid);
		waitForCount(grid, 2);
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("星际旅程", text(row, R.id.name));
		// The offtime of 120 seconds is shown as 00:02:00.
		assertEquals("观看至 00:02:00", text(row, R.id.desc));

		// performItemClick runs the grid's item click listener for position 1, as a tap would.
		grid.performItemClick(row, 1, 1);
		Intent movie = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoView_Movie.class.getName(), movie.getComponent().getClassName());
		assertEquals("1001", movie.getStringExtra("vodid"));
		// The movie player gets type 2 and the stored 120 as offtime, to resume there.
		assertEquals(2, movie.getIntExtra("type", 0));
		assertEquals(120, movie.getIntExtra("offtime", 0));
		// The row view is null here; the music player still starts, so the listener works from the
		// position.
		grid.performItemClick(null, 0, 0);
		Intent music = shadowOf(a).getNextStartedActivity();
		assertEquals("5002", music.getStringExtra("musicid"));
		assertEquals(30, music.getIntExtra("offtime", 0));
		// The music player is handed a one-track list built from this history entry alone.
		assertEquals(1, ((MusicPlayObject) music.getSerializableExtra("musicobject")).getList().size());
	}

	/** A favourite plays; one is deleted by its swiped button, one in edit mode. */
	@Test
	public void favouritesPlaySwipeDeleteAndEditDelete() throws Exception {
		logIn("admin");
		for (String id : new String[] { "1001", "5001", "2001" }) {
			getAsUser("favorite/set?id=" + id);
		}
		MyHomeActivity a = open(MyHomeActivity.TYPE_FAVORITE, null);
		final ListView list = (ListView) a.findViewById(R.id.listview);
		waitForCount(list, 3);
		list.performItemClick(null, 1, 1);
		assertEquals("5001", shadowOf(a).getNextStartedActivity().getStringExtra("musicid"));

		// toolbar_right enters edit mode, the row click marks position 1, and delete removes it.
		// The toolbar then reads 编辑 again, so edit mode has ended.
		a.findViewById(R.id.toolbar_right).performClick();
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.delete).performClick();
		waitForCount(list, 2);
		assertEquals("编辑", text(a.getWindow().getDecorView(), R.id.toolbar_right));

		// getChildAt returns only rows the ListView has laid out, so pending work runs first.
		step();
		list.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server is polled until only 1001 of the three favourites is left after the
				// two deletions.
				return getAsUser("favorite/get_list?pageidx=1").contains("\"total\":1,\"favorite_list\":[{\"id\":\"1001\"");
			}
		});
	}

	/** After a swipe delete whose cancel fails, a tap on the row left plays that row. */
	@Test
	public void favouriteTapAfterFailedSwipeDelete() throws Exception {
		logIn("admin");
		getAsUser("favorite/set?id=5001");
		getAsUser("favorite/set?id=2001");
		MyHomeActivity a = open(MyHomeActivity.TYPE_FAVORITE, null);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitForCount(list, 2);
		step();
		// Port 9 on localhost makes the cancel request fail, yet the row leaves the list; the row
		// left at position 0 must then start 5001.
		Config.SERVER_SLAVE = "http://127.0.0.1:9/";
		list.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
		waitForCount(list, 1);
		list.performItemClick(null, 0, 0);
		assertEquals("5001", shadowOf(a).getNextStartedActivity().getStringExtra("musicid"));
	}

	/** With the favourites not loaded (a failed request), 编辑 enters edit mode with nothing to select. */
	@Test
	public void editFavouritesNotLoaded() throws Exception {
		logIn("admin");
		Config.SERVER_SLAVE = "http://127.0.0.1:9/";
		MyHomeActivity a = open(MyHomeActivity.TYPE_FAVORITE, null);
		// With the request failing there is nothing to poll for, so 25 rounds of step and 20 ms
		// sleeps, about 500 ms, let the failure settle.
		for (int n = 0; n < 25; n++) {
			step();
			Thread.sleep(20);
		}
		a.findViewById(R.id.toolbar_right).performClick();
		// The toolbar reads 取消 once edit mode is on, even with no list loaded.
		assertEquals("取消", text(a.getWindow().getDecorView(), R.id.toolbar_right));
	}

	/** 缓存 on a look-back favourite opens its dated episodes to cache. */
	@Test
	public void cacheLookBackFavourite() throws Exception {
		logIn("admin");
		getAsUser("favorite/set?id=4002");
		MyHomeActivity a = open(MyHomeActivity.TYPE_FAVORITE, null);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitForCount(list, 1);
		step();
		list.getChildAt(0).findViewById(R.id.cache).performClick();
		// The DownloadActivity intent carries the favourite's id as series_id and download_type 2.
		Intent i = MainActivityTest.started(DownloadActivity.class);
		assertEquals("4002", i.getStringExtra("series_id"));
		assertEquals(2, i.getIntExtra("download_type", 0));
	}

	/** Send home: a favourite goes to the other member of the family. */
	@Test
	public void sendProgrammeHomeToTheFamily() throws Exception {
		logIn("admin");
		getAsUser("favorite/set?id=1001");
		MyHomeActivity a = open(MyHomeActivity.TYPE_FAVORITE, null);
		final ListView list = (ListView) a.findViewById(R.id.listview);
		// Any row at all will do here; one favourite was set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		step();
		list.getChildAt(0).findViewById(R.id.gohome).performClick();
		// step before the lookup lets the share dialog fragment be added, so findFragmentByTag
		// finds it.
		step();
		View dialog = a.getSupportFragmentManager().findFragmentByTag("ShareToFamilyDialog").getView();
		ListView members = (ListView) dialog.findViewById(R.id.share_list);
		// One member row is offered and checked before share_send.
		waitForCount(members, 1);
		members.setItemChecked(0, true);
		dialog.findViewById(R.id.share_send).performClick();
		final MyHomeActivity home = a;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Success shows as 分享成功！ in the dialog tagged tipDialog.
				return "分享成功！".equals(dialogText(home, "tipDialog"));
			}
		});
	}

	/** Downloads: each task with its state; a finished one plays from its file. */
	@Test
	public void downloadsShowTheirStateAndAFinishedOnePlays() throws Exception {
		logIn("admin");
		// commit writes the nonwifidown preference synchronously, before the download is started
		// below.
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putBoolean("nonwifidown", true).commit();
		MyHomeActivity a = open(MyHomeActivity.TYPE_DOWNLOAD, null);
		LocalDownloadManager.getInstance().downloadMovie("1002", a.getSupportFragmentManager());
		final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.myhome_grid);
		// A one-element array lets the anonymous Callable return the found position; it stays -1
		// until a row shows 山城往事 with 已缓存.
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					// Each row is built fresh with no recycled view, so rows off screen are read
					// too.
					View v = grid.getAdapter().getView(i, null, grid);
					if (text(v, R.id.name).equals("山城往事") && text(v, R.id.desc).equals("已缓存")) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		grid.performItemClick(null, row[0], row[0]);
		final VideoSurface player = (VideoSurface) a.findViewById(R.id.videoview_video);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		});
		// Back while the video plays hides the player (GONE) and leaves the activity open.
		a.onBackPressed();
		assertEquals(View.GONE, player.getVisibility());
		assertTrue(!a.isFinishing());
	}

	/** Reservations: the coming reservation is listed and cancelled. */
	@Test
	public void reservationIsCancelled() throws Exception {
		logIn("admin");
		// The first event of channel 201 with status 1 is reserved; if none has it, future stays
		// null and the request carries the text null.
		EventListObject events = new Gson().fromJson(getAsUser("media/event/get_list?chnlid=201&pfflag=1"), EventListObject.class);
		String future = null;
		for (EventListObject.EventListItem e : events.getEvent_list()) {
			if (future == null && "1".equals(e.getStatus())) {
				future = e.getEvent_id();
			}
		}
		getAsUser("media/event/set_order?eventid=" + future);
		MyHomeActivity a = open(MyHomeActivity.TYPE_ORDER, null);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.myhome_grid);
		waitForCount(grid, 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.cancel).performClick();
		// Cancelling empties the grid, and the no-data view then reads 暂无预约.
		waitForCount(grid, 0);
		assertEquals("暂无预约", text(a.getWindow().getDecorView(), R.id.view_nodata));
	}

	/** Poster gallery: the stills handed over are shown. */
	@Test
	public void posterGalleryShowsTheStills() throws Exception {
		Bundle datas = new Bundle();
		// Poster mode takes its images from the urls list in the datas bundle; three URLs give
		// three grid items, checked right after setup with no wait.
		datas.putStringArrayList("urls", new ArrayList<String>(Arrays.asList(server.getBaseUrl() + "iframe/1001/a.jpg",
				server.getBaseUrl() + "iframe/1001/b.jpg", server.getBaseUrl() + "iframe/1001/c.jpg")));
		MyHomeActivity a = open(MyHomeActivity.TYPE_POSTER, datas);
		assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.myhome_grid)).getAdapter().getCount());
	}
}
