/*
 * Hosts the message and family-member fragments through SetFragmentTest.host against the stub
 * server. The message test deletes one sample, then all, and checks that onResume brings all four
 * back. The member tests cover a session already ended on the server, a refresh answered with an
 * empty list, and a flow where admin adds a member, opens a member's page and its rules and
 * renames them; a member login then finds the add button hidden. Each screen a tap starts is built
 * by hand from the intent Robolectric recorded.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.parent.MemberRuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class MemberFragmentTest extends StubServerTest {

	/** Sample messages are deleted one by one or all, and come back on the next visit. */
	@Test
	public void readAndTidyMessages() throws Exception {
		MessageListFragment f = new MessageListFragment();
		BaseActivity a = SetFragmentTest.host(f);
		final ListView list = (ListView) a.findViewById(R.id.message_listview);
		// The four rows are sample messages, present without any login.
		assertEquals(4, list.getAdapter().getCount());
		// populateItems lays out the rows so that getChildAt(0) exists.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		// The toolbar's right button clears all. The count is read at once, with no wait.
		a.findViewById(R.id.toolbar_right).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Calling onResume directly stands in for the next visit.
		f.onResume();
		assertEquals(4, list.getAdapter().getCount());
	}

	/** After the session ended on the server, the logout handles the reply and 家庭成员 is not handed it. */
	@Test
	public void endedSessionIsLeftToTheLogout() throws Exception {
		logIn("admin");
		get("account/logout?accesstoken=" + Config.access_token);
		BaseActivity a = SetFragmentTest.host(new MemberFragment());
		// The session was ended on the server before the fragment loaded. The wait ends once the
		// app has logged itself out.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Config.islogin == 0;
			}
		});
		// Sleeping and then stepping gives a late member-list reply time to run on the main looper
		// before the list is checked.
		Thread.sleep(200);
		step();
		ListView list = (ListView) a.findViewById(R.id.member_list);
		// The adapter may never have been set, or may be empty; both mean no member rows.
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
	}

	/** Logs in as admin and shows 家庭成员 once it lists the home's two members. */
	private static BaseActivity adminsMembers() throws Exception {
		logIn("admin");
		BaseActivity a = SetFragmentTest.host(new MemberFragment());
		final ListView list = (ListView) a.findViewById(R.id.member_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		return a;
	}

	/** A refresh that finds no members leaves no rows of the earlier list. */
	@Test
	public void emptyRefreshLeavesNoRows() throws Exception {
		BaseActivity a = adminsMembers();
		final ListView list = (ListView) a.findViewById(R.id.member_list);
		// answering serves this fixed reply, ret 0 with an empty user_list, to the next requests.
		Config.SERVER_ACCESS = answering("{\"ret\":0,\"home_id\":4,\"user_list\":[]}");
		((MemberFragment) a.getSupportFragmentManager().getFragments().get(0)).onResume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
	}

	/** The super user adds a member, opens their page and renames them; a member can add none. */
	@Test
	public void manageFamilyMembers() throws Exception {
		BaseActivity a = adminsMembers();
		final ListView list = (ListView) a.findViewById(R.id.member_list);
		// The add button starts ChangeInfoActivity; it is built from the intent the host recorded.
		a.findViewById(R.id.member_add).performClick();
		final ChangeInfoActivity add = Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.input1)).setText("grandpa");
		((EditText) add.findViewById(R.id.input2)).setText("888888");
		((EditText) add.findViewById(R.id.input3)).setText("888888");
		// The two password fields match, and the screen finishing marks the add as done.
		add.findViewById(R.id.change_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		((MemberFragment) a.getSupportFragmentManager().getFragments().get(0)).onResume();
		// The third member shows once onResume has reloaded the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});

		// Position 1 is the second row, whose page must show the user name member.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, page).setup();
		final UserInfoActivity u = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) u.findViewById(R.id.user_info)).getText().toString().contains("用户名：member");
			}
		});
		u.findViewById(R.id.user_rule).performClick();
		assertEquals(MemberRuleActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
		u.findViewById(R.id.user_nickname).performClick();
		final ChangeInfoActivity nick = Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
		((EditText) nick.findViewById(R.id.input1)).setText("小家人");
		nick.findViewById(R.id.change_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nick.isFinishing();
			}
		});
		// Pausing and then resuming the page makes it reload and show the new nickname in its
		// title.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小家人".equals(((TextView) u.findViewById(R.id.title_text)).getText().toString());
			}
		});

		logIn("member");
		BaseActivity m = SetFragmentTest.host(new MemberFragment());
		// A member sees the add button as INVISIBLE, so they cannot add anyone.
		assertEquals(View.INVISIBLE, m.findViewById(R.id.member_add).getVisibility());
	}
}
