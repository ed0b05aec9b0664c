/*
 * Drives the account screen under Robolectric against the server that StubServerTest runs. Each
 * test logs a user in, builds MyCenterActivity and waits until its userInfo is set before touching
 * any row. Rows come from row, which asks the list's adapter for a view by position, so clicks
 * reach the adapter's handlers without the list being laid out. Outcomes are checked on the
 * activity's userInfo, on the intents and dialogs it raises, or on the server's side through info
 * and stubUser. Results arrive later, so the tests poll with waitFor until the expected state
 * shows up.
 */
package com.melsadex.join.homed.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.widget.WheelView;
import com.melsadex.join.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

public class MyCenterActivityTest extends StubServerTest {

	/**
	 * Logs in first, since viewProfile shows the screen finishing when nobody is logged in, then
	 * waits for userInfo so callers can read rows built from the profile.
	 */
	static MyCenterActivity open(String user) throws Exception {
		logIn(user);
		final MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo != null;
			}
		});
		return a;
	}

	/** The row at this position as the list draws it, with its click handlers. */
	static android.view.View row(MyCenterActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.mycenter_list);
		// Null as convertView asks for a view of its own rather than a recycled one.
		return list.getAdapter().getView(position, null, list);
	}

	static String info() throws Exception {
		// The profile of whoever is logged in now, as raw text for contains checks, fetched with
		// the current Config.access_token.
		return get("account/user/get_info?accesstoken=" + Config.access_token);
	}

	/** The stand-in server's record of this user, with what the requests left in it. */
	@SuppressWarnings("unchecked")
	static JsonObject stubUser(String userid) throws Exception {
		// Reflection because users is a private field of StubServer; the cast takes it as a map
		// from user id to JsonObject record.
		Field users = StubServer.class.getDeclaredField("users");
		users.setAccessible(true);
		return ((Map<String, JsonObject>) users.get(server)).get(userid);
	}

	/** The profile comes from the server; logged out, the screen closes. */
	@Test
	public void viewProfile() throws Exception {
		MyCenterActivity a = open("admin");
		// For the admin account, row 3 carries the nickname and row 0 the user name.
		assertEquals("管理员", ((TextView) row(a, 3).findViewById(R.id.mycenter_info)).getText().toString());
		assertEquals("admin", ((TextView) row(a, 0).findViewById(R.id.mycenter_username)).getText().toString());
		a.findViewById(R.id.title_back).performClick();
		// Login state is cleared both in Config and in the 'homed' preferences before a second
		// screen is built, which finishes at once.
		Config.islogin = 0;
		RuntimeEnvironment.getApplication().getSharedPreferences("homed", Context.MODE_PRIVATE).edit().putInt("login", 0).commit();
		assertTrue(Robolectric.buildActivity(MyCenterActivity.class).setup().get().isFinishing());
	}

	/** Gallery pick, crop, upload, cut and the new icon set on the account. */
	@Test
	public void changeAvatar() throws Exception {
		MyCenterActivity a = open("admin");
		// The icon in row 0 opens a popup window, and its gallery item starts the pick intent.
		row(a, 0).findViewById(R.id.mycenter_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picture_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a content uri as the pick result makes the screen start the crop intent next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped bitmap comes back under the 'data' extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		// Done once the profile returned by the server contains '/upload/cut', so the upload and
		// the cut both reached it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return info().contains("/upload/cut");
			}
		});
	}

	/** A wheel pick is sent as its index plus one. */
	@Test
	public void editGender() throws Exception {
		final MyCenterActivity a = open("admin");
		row(a, 4).findViewById(R.id.click_region).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_view)).setSelection(1);
		// Wheel index 1 goes out as gender 2 (1 + 1), which the poll below reads back from
		// userInfo.
		d.findViewById(R.id.dialog_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo.getGender() == 2;
			}
		});
		// Row 12 opens a screen whose 'type' extra is the stored gender, so the new value 2 is
		// already in use there.
		row(a, 12).findViewById(R.id.click_region).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
	}

	/** Bind the QQ account, unbind it after the confirmation, and bind it again. */
	@Test
	public void bindAndUnbindQQ() throws Exception {
		final MyCenterActivity a = open("admin");
		// Row 14 toggles: unbound, a click binds at once; bound, it first asks for confirmation.
		row(a, 14).findViewById(R.id.click_region).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo.getQq_bind_flag() == 1;
			}
		});
		// The nickname the screen sends is its static nick_name, read back from the server record
		// keyed '50000004' under '_qq_nickname'.
		assertEquals(MyCenterActivity.nick_name, stubUser("50000004").get("_qq_nickname").getAsString());
		row(a, 14).findViewById(R.id.click_region).performClick();
		assertEquals("确定解除QQ账号绑定吗？", dialogText(a, "cancel qq bind"));
		// Button 0 of the 'cancel qq bind' dialog goes on with the unbinding.
		clickDialogButton(a, "cancel qq bind", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo.getQq_bind_flag() == 0;
			}
		});
		// bound again
		row(a, 14).findViewById(R.id.click_region).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo.getQq_bind_flag() == 1;
			}
		});
	}

	/** Unbinding the QQ account that the user logged in with leads to the login in a cleared task. */
	@Test
	public void unbindQQOfAQQLogIn() throws Exception {
		final MyCenterActivity a = open("admin");
		row(a, 14).findViewById(R.id.click_region).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo.getQq_bind_flag() == 1;
			}
		});
		// Storing 2 under 'login' is what makes this session count as a QQ log-in, so the
		// unbinding must end it.
		a.getSharedPreferences("homed", Context.MODE_PRIVATE).edit().putInt("login", 2).commit();
		row(a, 14).findViewById(R.id.click_region).performClick();
		clickDialogButton(a, "cancel qq bind", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Exact equality, so these two flags and no others: the login starts a new task with the
		// old back stack cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
	}

	/** A profile with no home in it is shown. */
	@Test
	public void profileWithoutAHome() throws Exception {
		logIn("admin");
		// Config.SERVER_ACCESS is pointed at a fixed answer, so the profile request gets this body
		// with an empty home_list.
		Config.SERVER_ACCESS = answering("{\"ret\":0,\"user_name\":\"admin\",\"nick_name\":\"管理员\",\"telephone\":\"0\",\"home_list\":[]}");
		final MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.userInfo != null;
			}
		});
		step();
		assertEquals("管理员", ((TextView) row(a, 3).findViewById(R.id.mycenter_info)).getText().toString());
	}

	/** Log out after the confirmation. */
	@Test
	public void logOut() throws Exception {
		MyCenterActivity a = open("admin");
		// Kept because the check below needs the token as it was before the logout.
		final String token = Config.access_token;
		row(a, 0).findViewById(R.id.logout).performClick();
		clickDialogButton(a, "out", 0);
		// Finishing and the 'login' value of 0 are both in place right after the confirmation,
		// with no wait.
		assertTrue(a.isFinishing());
		assertEquals(0, a.getSharedPreferences("homed", Context.MODE_PRIVATE).getInt("login", -1));
		// The old token is polled until the server's answer contains '9021'.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("account/user/get_info?accesstoken=" + token).contains("9021");
			}
		});
	}

	/** A member leaves the family; the super user has no such row. */
	@Test
	public void leaveFamily() throws Exception {
		// Logged in as 'member', whose list has a leave button in row 17.
		final MyCenterActivity a = open("member");
		row(a, 17).findViewById(R.id.cancel_relevance).performClick();
		clickDialogButton(a, "cancel relevance", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// The profile fetched afterwards contains 'member的家'.
		assertTrue(info().contains("member的家"));
	}
}
