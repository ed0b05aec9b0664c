/*
 * Exercises LoginActivity against the stub server. The helper type fills in the account and
 * password fields and taps login, and waitForInfo waits for a given login_info message. Successful
 * logins are checked in the "homed" preferences (the login kind, userid and super-user flag) and
 * in dbHelper's users table. The QQ test binds the openid saved in the "qq_sign_in_stand_in"
 * preferences by calling the server directly, then logs in through QQ again.
 */
package com.melsadex.join.homed.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class LoginActivityTest extends StubServerTest {

	private static SharedPreferences homed() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("homed", Context.MODE_PRIVATE);
	}

	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity a, String user, String password) {
		((EditText) a.findViewById(R.id.input_account)).setText(user);
		((EditText) a.findViewById(R.id.input_password)).setText(password);
		// Each call ends with a tap on login, so every call is a complete login attempt.
		a.findViewById(R.id.login).performClick();
	}

	private static void waitForInfo(final LoginActivity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(R.id.login_info)).getText().toString());
			}
		});
	}

	/** Name and password, with the empty-name and wrong-password checks. */
	@Test
	public void logInWithNameAndPassword() throws Exception {
		final LoginActivity a = open();
		type(a, "", "123456");
		// The empty name is caught right away, with no server round trip, so no wait is needed.
		assertEquals("用户名不能为空！", ((TextView) a.findViewById(R.id.login_info)).getText().toString());
		type(a, "admin", "654321");
		waitForInfo(a, "密码输入错误！");
		assertTrue(a.findViewById(R.id.login_info).isShown());
		assertFalse(a.isFinishing());

		type(a, "admin", "123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// A name-and-password login stores login kind 1, admin's userid 50000004 and the
		// super-user flag 1.
		assertEquals(1, homed().getInt("login", 0));
		assertEquals("50000004", homed().getString("userid", null));
		assertEquals(1, homed().getInt("is_super_user", 0));
		assertEquals("admin", dbHelper.getInstance(a).getUser("50000004").getUsername());
		// The users table has no row that holds the plain password.
		assertEquals(0, DatabaseUtils.longForQuery(dbHelper.getInstance(a).getReadableDatabase(),
				"select count(*) from users where password = ?", new String[] { "123456" }));
	}

	/** After a login that got no reply, the next one's message shows. */
	@Test
	public void messageShowsAfterNoReply() throws Exception {
		final LoginActivity a = open();
		// Port 1 on the local host gives no reply, so the first attempt ends in the
		// connection-failure dialog.
		Config.SERVER_ACCESS = "http://127.0.0.1:1/";
		type(a, "admin", "654321");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "无法连接服务器, 请检查网络！".equals(dialogText(a, "tipDialog"));
			}
		});
		// Restoring the server's base address lets the second attempt reach the server, whose
		// refusal must then show in login_info.
		Config.SERVER_ACCESS = server.getBaseUrl();
		type(a, "admin", "654321");
		waitForInfo(a, "密码输入错误！");
		assertTrue(a.findViewById(R.id.login_info).isShown());
	}

	/** The last account is offered, and a remembered one is deleted from the drop-down. */
	@Test
	public void pickAndDeleteRememberedAccount() throws Exception {
		final LoginActivity first = open();
		type(first, "member", "123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		LoginActivity a = open();
		// After member's login, a new login screen fills in the last account.
		assertEquals("member", ((EditText) a.findViewById(R.id.input_account)).getText().toString());

		a.findViewById(R.id.account_history).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		// populateItems lays out the rows of the drop-down list, so that its first row exists as a
		// child view.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.icon_delete).performClick();
		// Running the main looper lets the confirmation dialog that the delete click posted show
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(a, "clearonehistory").contains("member"));
		clickDialogButton(a, "clearonehistory", 2);
		// The confirmed deletion removes member's row, userid 50000005, from the users table.
		assertNull(dbHelper.getInstance(a).getUser("50000005"));
	}

	/** QQ log-in is refused while the QQ account is bound to no account, then works once bound. */
	@Test
	public void logInWithQQ() throws Exception {
		final LoginActivity a = open();
		a.findViewById(R.id.login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该账号未绑定homed账号，请先绑定！".equals(dialogText(a, "tipDialog"));
			}
		});
		assertFalse(a.isFinishing());

		String openid = RuntimeEnvironment.getApplication().getSharedPreferences("qq_sign_in_stand_in", Context.MODE_PRIVATE)
				.getString("openid", null);
		// The access token is cut out of the server's login reply by the capture group, and it is
		// used to bind the openid to member.
		String token = get("account/login?accounttype=2&account=member&isforce=1&devicetype=3&deviceno="
				+ DeviceUtils.getDeviceId(a) + "&pwd="
				+ OperationUtils.getMD5("123456")).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		get("account/user/thirdparty_bind?accesstoken=" + token + "&openid=" + openid);

		final LoginActivity b = open();
		b.findViewById(R.id.login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isFinishing();
			}
		});
		// A QQ login stores login kind 2, and it logs in as the account the openid is bound to,
		// member.
		assertEquals(2, homed().getInt("login", 0));
		assertEquals("50000005", homed().getString("userid", null));
	}
}
