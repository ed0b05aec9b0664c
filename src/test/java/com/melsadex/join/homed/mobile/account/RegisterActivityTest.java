/*
 * Walks RegisterActivity through one registration against the test server, then logs in with the
 * new account on LoginActivity. Each outcome is read from the dialog tagged 'tipDialog', which
 * button 1 closes. The steps share one activity and must run in this order: no agreement, a taken
 * name, then a free one.
 */
package com.melsadex.join.homed.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class RegisterActivityTest extends StubServerTest {

	/** The agreement must be ticked, a taken name is refused, a new Chinese one is registered and logs in. */
	@Test
	public void register() throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_username)).setText("admin");
		((EditText) a.findViewById(R.id.register_password)).setText("secret");
		// First try without ticking the agreement, so the screen refuses before any request.
		a.findViewById(R.id.register).performClick();
		assertEquals("同意注册协议才能完成注册！", dialogText(a, "tipDialog"));
		clickDialogButton(a, "tipDialog", 1);

		// 'admin' already exists on the server, so with the agreement ticked the reply is that the
		// name is taken.
		a.findViewById(R.id.register_agree).performClick();
		a.findViewById(R.id.register).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名已被使用，请重新输入！".equals(dialogText(a, "tipDialog"));
			}
		});
		clickDialogButton(a, "tipDialog", 1);

		((EditText) a.findViewById(R.id.register_username)).setText("天晴");
		// Same password with a new name; on success the screen finishes with RESULT_OK and hands
		// the name back under 'username'.
		a.findViewById(R.id.register).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "注册成功".equals(dialogText(a, "tipDialog"));
			}
		});
		clickDialogButton(a, "tipDialog", 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("天晴", shadowOf(a).getResultIntent().getStringExtra("username"));

		// The new account must be accepted by the login screen, which finishes once logged in.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_account)).setText("天晴");
		((EditText) login.findViewById(R.id.input_password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
