/*
 * Runs AutoUpdateHelper.checkForUpdate twice on the application, changing update_host in the "set"
 * preferences between runs. With no server at the host, the check ends in a toast and
 * UpdateActivity offers no update. With the test server, it posts one notification whose intent
 * opens UpdateActivity. The enabled button there enqueues a DownloadManager request for the apk,
 * and its id is kept in the "AppUpdate" preferences.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;

import com.melsadex.join.homed.mobile.update.AutoUpdateHelper;
import com.melsadex.join.homed.mobile.update.UpdateHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class UpdateActivityTest extends StubServerTest {

	/** An unreachable host (a closed port here) leaves the app up to date; a newer version is announced and fetched from the notification. */
	@Test
	public void updateTheApp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("update_host", "http://127.0.0.1:1/android/").commit();
		AutoUpdateHelper.checkForUpdate(app);
		// The check answers through the main looper, so waitFor steps it until the toast appears,
		// failing after ten seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "更新地址无法访问".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Button button = (Button) Robolectric.buildActivity(UpdateActivity.class).setup().get().findViewById(R.id.update_button);
		assertEquals("已是最新版", button.getText().toString());
		assertFalse(button.isEnabled());

		app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("update_host", server.getUpdateHost()).commit();
		// a fresh start: the update check of 设置 never ran
		Field prop = UpdateHelper.class.getDeclaredField("prop");
		prop.setAccessible(true);
		// prop is private and static, so it is reached by reflection, and set takes null as the
		// object for a static field.
		prop.set(null, null);
		AutoUpdateHelper.checkForUpdate(app);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly one notification, the update announcement read below.
				return shadowOf(nm).size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("当前版本1.0，发现新版本1.1，点击更新", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent gives the intent inside the notification's PendingIntent, so the activity
		// starts as a tap on the notification would start it.
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(server.getUpdateHost() + "website/index.htm", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		button = (Button) a.findViewById(R.id.update_button);
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals("已经开始下载...", ShadowToast.getTextOfLatestToast());
		// The id stored by the click finds the request that DownloadManager holds.
		long id = app.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE).getLong("download_id", -1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(server.getUpdateHost() + "homed-mobile.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
	}
}
