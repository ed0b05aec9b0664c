package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.IconTextView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The start and the five tabs, each reached as the user reaches it. */
public class MainActivityTest extends StubServerTest {

	/** Starts the app as the user does: the splash loads the type tree, then hands over. */
	public static MainActivity main() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		step();
		return m;
	}

	/** Taps the tab's button and returns the tab's view once it shows this text. */
	public static View tab(MainActivity m, int index, String text) throws Exception {
		m.textViews.get(index).performClick();
		View v = m.fragments.get(index).getView();
		find(v, text);
		return v;
	}

	/** The view showing this text, waiting for it to come. */
	static View find(final View root, final String text) throws Exception {
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (found[0] = search(root, text)) != null;
			}
		});
		return found[0];
	}

	static View search(View v, String text) {
		if (v instanceof ListView) {
			shadowOf((ListView) v).populateItems();
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = search(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text, as the view or row around it takes the tap. */
	static void click(View root, String text) throws Exception {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		step();
	}

	/** The next screen started, of this class. */
	static Intent started(final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (i.getComponent().getClassName().equals(screen.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Logs in and waits until the phone's message socket is online. */
	static void logInOnline(String user) throws Exception {
		logIn(user);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("account/device/get_list?accesstoken=" + Config.access_token).contains("\"device_type\":3");
			}
		});
	}

	/** The splash loads the type tree (without 应用) and hands over to MainActivity, on tab 2; logged out, no account warning. */
	@Test
	public void startIntoTheFiveTabs() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		assertNull(MobileApplication.getTypeChildren(Config.TYPE_APPLICATION));
		assertNotNull(MobileApplication.getTypeChildren(104));
		Intent i = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		step();
		String[] names = { "节目", "发现", "推荐", "电视", "我的" };
		for (int t = 0; t < 5; t++) {
			assertEquals(names[t], m.textViews.get(t).getTextView().getText().toString());
			assertEquals(t == 2, m.fragments.get(t).isVisible());
		}
		find(m.fragments.get(2).getView(), "城市地铁新线开通");
		// logged out, the app's default identity gets ordinary replies: no account warning
		m.textViews.get(3).performClick();
		for (int n = 0; n < 25; n++) {
			step();
			Thread.sleep(20);
		}
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(UserResponseProxy.NOTIFICATION_ERROR_LOGIN));
	}

	/** The splash waits for the type tree's reply, however late, and goes on when it fails. */
	@Test
	public void splashWaitsForTheTypeTree() throws Exception {
		ServerSocket silent = new ServerSocket(0);
		Config.SERVER_SLAVE = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int n = 0; n < 5; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertFalse(splash.isFinishing());
		silent.close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
	}

	/** Back during the splash opens no main screen afterwards. */
	@Test
	public void backLeavesTheSplash() throws Exception {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		for (int n = 0; n < 50; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** A tab's button shows its fragment and hides the last one; tapping the current tab does nothing. */
	@Test
	public void switchTabs() throws Exception {
		MainActivity m = main();
		IconTextView tv = m.textViews.get(3);
		tv.performClick();
		step();
		assertTrue(m.fragments.get(3).isVisible());
		assertFalse(m.fragments.get(2).isVisible());
		assertTrue(tv.isSelected());
		assertFalse(m.textViews.get(2).isSelected());
		tv.performClick();
		step();
		assertTrue(m.fragments.get(3).isVisible());
		assertTrue(tv.isSelected());
	}

	/** Eight cells (seven categories and 全部分类) open the category's screen. */
	@Test
	public void browseByCategory() throws Exception {
		View v = tab(main(), 0, "全部分类");
		assertNull(search(v, "排行"));
		click(v, "全部分类");
		started(TypeSortActivity.class);
		click(v, "频道");
		assertEquals(101, started(ChannelTypeActivity.class).getIntExtra("label", 0));
		click(v, "电影");
		Intent i = started(ProgramActivity.class);
		assertEquals(104, i.getIntExtra("label", 0));
		assertEquals(0, i.getIntExtra("type", -1));
	}

	/** A failed load shows the retry view, and tapping it loads the categories. */
	@Test
	public void categoriesRetryAfterFailedLoad() throws Exception {
		String slave = Config.SERVER_SLAVE;
		Config.SERVER_SLAVE = "http://127.0.0.1:9/";
		HomeProgramFragment f = (HomeProgramFragment) Robolectric.buildActivity(MainActivity.class).setup().get().fragments.get(0);
		final View retry = f.refreshView;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return retry.getVisibility() == View.VISIBLE;
			}
		});
		Config.SERVER_SLAVE = slave;
		retry.performClick();
		find(f.getView(), "全部分类");
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** The top five look-back series by score with badges 1-3; a row plays it, the header opens the rankings. */
	@Test
	public void topRanking() throws Exception {
		View v = tab(main(), 0, "山海情");
		View first = find(v, "1");
		assertEquals(View.VISIBLE, first.getVisibility());
		find(v, "本地新闻");
		assertNull(search(v, "星际旅程"));
		click(v, "山海情");
		Intent i = started(VideoView_Movie.class);
		assertEquals(3, i.getIntExtra("type", 0));
		assertEquals("4002", i.getStringExtra("series_id"));
		click(v, "排行榜");
		started(RankListActivity.class);
	}

	/** Touching the search box opens the search. */
	@Test
	public void startSearch() throws Exception {
		View v = tab(main(), 0, "全部分类");
		v.findViewById(R.id.toolbar_editText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		started(SearchActivity.class);
	}

	/** Logged out the title button scans; with phone and box online it is the remote. */
	@Test
	public void scanOrRemote() throws Exception {
		View v = tab(main(), 0, "扫一扫");
		v.findViewById(R.id.view_remote).performClick();
		started(QRZbarActivity.class);

		logInOnline("admin");
		v = tab(main(), 0, "遥控器");
		v.findViewById(R.id.view_remote).performClick();
		assertEquals(1, started(ProgramActivity.class).getIntExtra("type", 0));
	}

	/** 拉屏 asks the box what it plays and opens that channel; logged out it asks to log in. */
	@Test
	public void pullTheTvProgramme() throws Exception {
		MainActivity m = main();
		click(tab(m, 1, "拉屏"), "拉屏");
		assertNotNull(dialogText(m, "loginDialog"));

		logInOnline("admin");
		click(m.fragments.get(1).getView(), "拉屏");
		assertEquals("201", started(VideoView_TV.class).getStringExtra("channelid"));
	}

	/** 随身看 opens the downloads, with no finished one named. */
	@Test
	public void openDownloads() throws Exception {
		logIn("member");
		View v = tab(main(), 1, "随身看");
		click(v, "随身看");
		assertEquals(103, started(MyHomeActivity.class).getIntExtra("type", 0));
	}

	/** 扫一扫 opens the scanner. */
	@Test
	public void scanFromFindTab() throws Exception {
		click(tab(main(), 1, "扫一扫"), "扫一扫");
		started(QRZbarActivity.class);
	}

	/** 排行榜 opens the rankings. */
	@Test
	public void rankingsFromFindTab() throws Exception {
		click(tab(main(), 1, "排行榜"), "排行榜");
		started(RankListActivity.class);
	}

	/** Logged out the tab offers the log-in; logged in, the avatar opens my profile. */
	@Test
	public void logInOrOpenMyProfile() throws Exception {
		MainActivity m = main();
		View v = tab(m, 4, "登录 / 注册");
		assertEquals(View.GONE, v.findViewById(R.id.roundImageView).getVisibility());
		click(v, "登录 / 注册");
		started(LoginActivity.class);

		logIn("admin");
		tab(m, 3, "今日电视");
		tab(m, 4, "设置");
		assertEquals(View.GONE, v.findViewById(R.id.login).getVisibility());
		v.findViewById(R.id.roundImageView).performClick();
		started(MyCenterActivity.class);
	}

	/** The six cells open my-home sections; 家庭成员 asks to log in first. */
	@Test
	public void openMyHomeSections() throws Exception {
		MainActivity m = main();
		View v = tab(m, 4, "设置");
		click(v, "家庭成员");
		assertNotNull(dialogText(m, "loginDialog"));
		String[] cells = { "历史记录", "我的收藏", "我的预约", "我的消息", "设置" };
		int[] types = { 101, 102, 104, 106, 110 };
		for (int i = 0; i < cells.length; i++) {
			click(v, cells[i]);
			assertEquals(types[i], started(MyHomeActivity.class).getIntExtra("type", 0));
		}
		logIn("admin");
		click(v, "家庭成员");
		assertEquals(105, started(MyHomeActivity.class).getIntExtra("type", 0));
	}
}
