package com.melsadex.join.homed.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import com.melsadex.join.stub.server.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app against the stand-in server, started in-process on free ports and set in the
 * preferences that the app reads its server addresses from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
	protected static StubServer server;
	private static HttpServer other;

	/**
	 * A server of its own for each test, so that a late reply to an earlier test's session (its
	 * token is gone, and the app logs out on such a reply) cannot reach this one.
	 */
	@Before
	public void pointAppAtServer() throws Exception {
		server = new StubServer();
		server.start(0, 0);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putString("server_slave", server.getBaseUrl())
				.putString("server_access", server.getBaseUrl())
				.putString("ws_url", server.getWsUrl())
				.putString("update_host", server.getUpdateHost()).commit();
		Config.initSetPreferences(app);
		// Frames are drawn only as the clock moves (see step), so that an endless animation (the
		// scan spinner) does not keep the main looper busy for ever.
		ShadowChoreographer.setPaused(true);
		// Robolectric keeps static fields from test to test: the app's singletons are dropped, so
		// that each test's application starts them afresh, as a new process does.
		WebSocketManager.getInstance(app).abortWebsocket();
		for (Class<?> c : new Class<?>[] { WebSocketManager.class, SendMessage.class, DownloadTaskManager.class, LocalDownloadManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		if (other != null) {
			other.stop(0);
			other = null;
		}
	}

	/** A second server that answers every request with this body, a reply the stand-in never gives; returns its base URL. */
	public static String answering(final String body) throws Exception {
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] b = body.getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		other.start();
		return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
	}

	/** Runs the main looper for the next 20 ms: what is due, a frame, and replies posted to it. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Replies come back through the main looper: runs it until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			step();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** The stand-in server's reply to this path, fetched directly (not through the app). */
	public static String get(String path) throws Exception {
		Scanner in = new Scanner(new URL(server.getBaseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			return in.hasNext() ? in.next() : "";
		} finally {
			in.close();
		}
	}

	/** Logs in through LoginActivity, as the user does (every stand-in user's password is 123456). */
	public static void logIn(String user) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_account)).setText(user);
		((EditText) login.findViewById(R.id.input_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The text of the MessageDialog shown under this tag, or null while there is none. */
	public static String dialogText(FragmentActivity activity, String tag) {
		step();
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (dialog == null || dialog.getView() == null) {
			return null;
		}
		return ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString();
	}

	/** Clicks a button (0 to 2, left to right) of the MessageDialog shown under this tag. */
	public static void clickDialogButton(FragmentActivity activity, String tag, int index) {
		int[] ids = { R.id.dialog_button_a, R.id.dialog_button_b, R.id.dialog_button_c };
		activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(ids[index]).performClick();
		step();
	}
}
