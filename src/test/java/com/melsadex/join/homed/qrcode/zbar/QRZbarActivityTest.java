/*
 * Checks that scanning a set-top box's code lists that box's users and that picking one hands the
 * chosen name to the log-in screen.
 */
package com.melsadex.join.homed.qrcode.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class QRZbarActivityTest extends StubServerTest {

	/** The set-top box's code lists its users, and picking one opens the log-in with that name. */
	@Test
	public void scanBoxAndPickUser() throws Exception {
		// The camera stand-in sees the code on the home's set-top box.
		RuntimeEnvironment.getApplication().getSharedPreferences("camera_stand_in", Context.MODE_PRIVATE)
				.edit().putString("code", "STB0000000001").commit();
		final QRZbarActivity a = Robolectric.buildActivity(QRZbarActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is looked up on every poll and checked for null, because the user list
				// appears only after the server replies.
				ListView list = (ListView) a.findViewById(R.id.codeuser_list);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		ListView list = (ListView) a.findViewById(R.id.codeuser_list);
		// Row 1 of the two is the user named "member".
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("member", next.getStringExtra("username"));
		// The scanner closes itself once a user is picked.
		assertTrue(a.isFinishing());
	}
}
