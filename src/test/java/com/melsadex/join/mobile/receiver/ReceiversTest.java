/*
 * Checks two of the app's broadcast-driven notices: the mobile-data warning on a connectivity
 * change, which is removed after a few seconds, and the forced log-out when the server no longer
 * accepts the session. The network tests change the active network on the ConnectivityManager
 * shadow and send the change broadcast only to the app's own package.
 */
package com.melsadex.join.mobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

public class ReceiversTest extends StubServerTest {

	/**
	 * Reads the notification's main text from its extras and fails with an exception if the text
	 * is missing.
	 */
	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** On a mobile network a notice shows for about five seconds; on Wi-Fi none. */
	@Test
	public void networkChangeNotice() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putBoolean("pushmessage", true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
		step();
		// No notification is posted while the active network is Wi-Fi.
		assertEquals(0, shadowOf(nm).size());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
		step();
		assertEquals("您当前使用非WIFI网络，会消耗大量的流量", text(shadowOf(nm).getAllNotifications().get(0)));
		// Six idled seconds take the main looper past the notice's lifetime, so the notice must be
		// gone.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, shadowOf(nm).size());
	}

	/** A reply with 9021 logs the user out and offers a new login. */
	@Test
	public void sentBackToLogIn() throws Exception {
		logIn("admin");
		// the session ends on the server, as when the account logs in elsewhere
		new java.net.URL(server.getBaseUrl() + "account/logout?accesstoken=" + Config.access_token).openStream().close();
		Robolectric.buildActivity(MyCenterActivity.class).setup();
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您的帐号异常，请重新登录 ", text(n));
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Both the "login" flag in the "homed" preferences and Config.islogin are reset to 0 by
		// the forced log-out.
		assertEquals(0, app.getSharedPreferences("homed", Context.MODE_PRIVATE).getInt("login", 0));
		assertEquals(0, Config.islogin);
	}
}
