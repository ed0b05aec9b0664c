package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.VideoViewTVTest.clickItem;
import static com.melsadex.join.homed.mobile.VideoViewTVTest.get;
import static com.melsadex.join.homed.mobile.VideoViewTVTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.widget.HFreeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class VideoViewMovieTest extends StubServerTest {

	static ActivityController<VideoView_Movie> controller(int type, String id, String series, int offtime) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoView_Movie.class)
				.putExtra(VideoView_Movie.PARAM_TYPE, type).putExtra(VideoView_Movie.PARAM_ID, id)
				.putExtra(VideoView_Movie.PARAM_SERIES_ID, series).putExtra(VideoView_Movie.PARAM_OFFTIME, offtime);
		return Robolectric.buildActivity(VideoView_Movie.class, intent).setup();
	}

	/** Logs in, on Wi-Fi, and plays the programme. */
	static VideoView_Movie play(int type, String id, String series) throws Exception {
		logIn("admin");
		wifi();
		VideoView_Movie m = controller(type, id, series, 0).get();
		waitPlaying(m, id);
		return m;
	}

	static void waitPlaying(final VideoView_Movie m, final String id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.mVideoSurface.isPlaying() && (id == null || id.equals(m.video_id));
			}
		});
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Builds a page of the portrait tabs (0 episodes, 1 comments, 2 details, 3 recommendations). */
	static View page(VideoView_Movie m, int index) {
		View v = (View) m.pager.getAdapter().instantiateItem(m.pager, index);
		step();
		return v;
	}

	/** Row of a page's list, once the list holds more than the row. */
	static View row(View page, final int position) throws Exception {
		final ListView list = (HFreeListView) page.findViewById(R.id.HFreeListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		return list.getAdapter().getView(position, null, list);
	}

	static void landscapeMenu(VideoView_Movie m, int item) throws Exception {
		m.fullScreenButton.performClick();
		m.moreButton.performClick();
		clickItem(m, "1", item);
	}

	/** A film resumes at its offtime, and the position is saved when the player is left. */
	@Test
	public void watchFilmFromOfftime() throws Exception {
		logIn("admin");
		wifi();
		ActivityController<VideoView_Movie> c = controller(VideoView_Movie.TYPE_MOVIE, "1001", null, 100);
		VideoView_Movie m = c.get();
		waitPlaying(m, "1001");
		assertTrue(m.mVideoSurface.getCurrentPosition() >= 100000);
		assertEquals("星际旅程", ((TextView) m.findViewById(R.id.video_name)).getText().toString());
		c.pause();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("history/get_list?accesstoken=" + Config.access_token).contains("\"offtime\":100");
			}
		});
		// so is a film series' episode
		c = controller(VideoView_Movie.TYPE_MOVIE_SERIES, "2105", "2001", 50);
		waitPlaying(c.get(), "2105");
		c.pause();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("history/get_list?accesstoken=" + Config.access_token).contains("\"offtime\":50");
			}
		});
	}

	static NetworkInfo network(int type, NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
	}

	/** The phone's network becomes this one, and the connectivity broadcast goes out. */
	static void switchTo(NetworkInfo active) {
		shadowOf(connectivity()).setActiveNetworkInfo(active);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		step();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A film goes on over mobile data when Wi-Fi drops; when no network is left, it resumes where it was once Wi-Fi is back. */
	@Test
	public void networkLostAndBack() throws Exception {
		final VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		switchTo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		switchTo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		switchTo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		switchTo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		assertFalse(m.isFinishing());
		waitPlaying(m, "1001");
	}

	/** With the setting on, a film starts after its intro; one without marks that follows starts at its beginning. */
	@Test
	public void skipTheIntro() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putBoolean("jumpstart", true).commit();
		final VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		assertEquals("已经跳过片头", ShadowToast.getTextOfLatestToast());
		assertTrue(m.mVideoSurface.getCurrentPosition() >= 95000);
		row(page(m, 3), 2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.mVideoSurface.isPlaying() && "山城往事".equals(((TextView) m.findViewById(R.id.video_name)).getText().toString());
			}
		});
		assertTrue(m.mVideoSurface.getCurrentPosition() < 60000);
	}

	/** A series goes on to its next episode ("下一集" in the landscape menu). */
	@Test
	public void seriesNextEpisode() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE_SERIES, "2105", "2001");
		landscapeMenu(m, 3);
		assertEquals("正在为您播放下一集...", ShadowToast.getTextOfLatestToast());
		waitPlaying(m, "2106");
	}

	/** Catch-up plays the newest episode of the series; another is picked from the grid. */
	@Test
	public void catchUpAndChooseEpisode() throws Exception {
		final VideoView_Movie m = play(VideoView_Movie.TYPE_BACKTV, null, "4002");
		List<SearchSeriesData.SearchSeriestItem> list = m.seriesData.getEvent_list();
		// The rule for date-numbered episodes: neighbours of the same date are shown once. The server
		// lists several a day, oldest first; as its first two share a date, that order stays.
		String raw = get("search/search_series_list?accesstoken=" + Config.access_token + "&seriesid=4002");
		assertTrue(raw.split("\"event_idx\"").length - 1 > list.size());
		assertTrue(list.get(0).getEvent_idx().compareTo(list.get(1).getEvent_idx()) < 0);
		for (int i = 1; i < list.size(); i++)
			assertFalse(list.get(i - 1).getShowEvent_idx().equals(list.get(i).getShowEvent_idx()));
		assertEquals(list.get(0).getEvent_id(), m.video_id);
		assertTrue(((String) field(m, "playUrl")).contains("playtype=lookback"));
		m.fullScreenButton.performClick();
		m.episodeButton.performClick();
		clickItem(m, "2", 1);
		waitPlaying(m, list.get(1).getEvent_id());
	}

	/** A film series' episode list; the playing one does nothing, another one plays. */
	@Test
	public void chooseEpisode() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE_SERIES, "2101", "2001");
		m.fullScreenButton.performClick();
		m.episodeButton.performClick();
		clickItem(m, "2", 0);
		assertEquals("2101", m.video_id);
		m.episodeButton.performClick();
		clickItem(m, "2", 2);
		waitPlaying(m, "2103");
	}

	/** A programme for sale: the stand-in billing refuses, nothing plays and the player closes. */
	@Test
	public void buyIsRefused() throws Exception {
		logIn("admin");
		wifi();
		final VideoView_Movie m = controller(VideoView_Movie.TYPE_MOVIE, "1003", null, 0).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.remind_button) != null;
			}
		});
		assertEquals("购买", ((TextView) m.findViewById(R.id.remind_button)).getText().toString());
		m.findViewById(R.id.remind_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.isFinishing();
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买失败"));
		assertFalse(m.mVideoSurface.isPlaying());
	}

	/** Like once; a second rating is refused. */
	@Test
	public void likeAndDislike() throws Exception {
		final VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1002", null);
		View header = row(page(m, 1), 1);
		header.findViewById(R.id.up_icon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "41".equals(m.up_text.getText().toString());
			}
		});
		header.findViewById(R.id.down_icon).performClick();
		assertEquals("已经点赞", ShadowToast.getTextOfLatestToast());
	}

	/** Comments are listed, an empty one is refused, a new one and a reply show up. */
	@Test
	public void readAndWriteComments() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		View page = page(m, 1);
		assertEquals("好看！", ((TextView) row(page, 2).findViewById(R.id.comment_read_content)).getText().toString());
		page.findViewById(R.id.input_comment).performClick();
		send("");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		send("很精彩");
		final ListView list = (ListView) page.findViewById(R.id.HFreeListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		assertEquals("很精彩", ((TextView) row(page, 2).findViewById(R.id.comment_read_content)).getText().toString());
		row(page, 3).findViewById(R.id.reply_icon).performClick();
		send("同意");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View r = list.getAdapter().getView(3, null, list);
				return ((android.view.ViewGroup) r.findViewById(R.id.commentView)).getChildCount() == 1;
			}
		});
		View reply = ((android.view.ViewGroup) row(page, 3).findViewById(R.id.commentView)).getChildAt(0);
		assertEquals("回复 member ：同意", ((TextView) reply.findViewById(R.id.comment_read_content)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
	}

	static void send(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText input = (EditText) popup.getContentView().findViewById(R.id.input_comment);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		step();
	}

	/** Details with the synopsis and stills; more stills open the gallery; landscape details. */
	@Test
	public void detailsAndStills() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		View info = row(page(m, 2), 0);
		assertEquals("剧情： 一部科幻电影", ((TextView) info.findViewById(R.id.video_content)).getText().toString());
		info.findViewById(R.id.postermore).performClick();
		Intent gallery = shadowOf(m).getNextStartedActivity();
		assertEquals(107, gallery.getIntExtra("type", 0));
		List<String> urls = gallery.getBundleExtra("datas").getStringArrayList("urls");
		assertEquals(60, urls.size());
		assertTrue(urls.get(0).endsWith("iframe/1001/270.jpg"));
		landscapeMenu(m, 2);
		Fragment detail = m.getSupportFragmentManager().findFragmentByTag("5");
		assertTrue(((TextView) ((android.view.ViewGroup) detail.getView()).getChildAt(0)).getText().toString()
				.startsWith("星际旅程"));
	}

	/** A recommendation of the same kind loads in place, from the tab and from the landscape list. */
	@Test
	public void recommendations() throws Exception {
		final VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		row(page(m, 3), 2).performClick();
		waitPlaying(m, "1002");
		landscapeMenu(m, 1);
		clickItem(m, "3", 0);
		waitPlaying(m, "1001");
	}

	/** Favourite and back. */
	@Test
	public void favourite() throws Exception {
		final VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1002", null);
		m.favoriteTextView.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return m.isFavorite && get("favorite/get_list?accesstoken=" + Config.access_token).contains("\"1002\"");
			}
		});
		assertEquals(m.getString(R.string.icon_detail_favorite_selected), m.favoriteTextView.getText().toString());
		m.favoriteTextView.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !m.isFavorite;
			}
		});
	}

	/** The film is put in the download list. */
	@Test
	public void download() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		m.downloadTextView.performClick();
		final VideoView_Movie a = m;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText(a, "LocalDownloadManager") != null;
			}
		});
		assertEquals("已加入缓存：星际旅程", dialogText(m, "LocalDownloadManager"));
	}

	/** The film is pushed to the set-top box at its position. */
	@Test
	public void pushToTheBox() throws Exception {
		VideoView_Movie m = play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		m.pushScreenButton.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("stub/box").contains("\"videoid\":1001");
			}
		});
	}
}
