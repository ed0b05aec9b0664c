/*
 * Drives the parental-control screens against the server that StubServerTest runs: the member
 * list, a member's rule page, channel locks, and viewing periods that are added, switched off and
 * deleted. Each test logs in as admin, builds an activity with Robolectric, acts on its views, and
 * then polls with waitFor until the asynchronous reply shows in the UI or on the server. Server
 * state is read back through getAsUser. Member 50000005 is the account that most tests change.
 */
package com.melsadex.join.homed.mobile.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.http.AsyncHttpClient;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.SetFragmentTest;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

public class ParentalControlTest extends StubServerTest {

	/**
	 * Adds the access token from Config, using "&" when the path already has a query and "?"
	 * otherwise; "media/channel/get_list?userid=50000005" becomes
	 * "...?userid=50000005&accesstoken=...". Config.access_token is set by the logIn call at the
	 * start of each test.
	 */
	static String getAsUser(String path) throws Exception {
		return StubServerTest.get(path + (path.contains("?") ? "&" : "?") + "accesstoken=" + Config.access_token);
	}

	/**
	 * The extras userid and "member" are what MemberRuleActivity shows; the period tests reuse
	 * this intent and swap only its target class with setClass.
	 */
	static Intent rule(String userid) {
		return new Intent(RuntimeEnvironment.getApplication(), MemberRuleActivity.class).putExtra("userid", userid).putExtra("username", "member");
	}

	/** Members other than the super user lead to their rules page, and it to the two rule screens. */
	@Test
	public void chooseMember() throws Exception {
		logIn("admin");
		final MemberListActivity a = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		// The list is filled from a server reply after setup, so the adapter is still null at
		// first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Only one row is expected, and the rest of the test shows that its id is 50000005.
		assertEquals(1, list.getAdapter().getCount());
		// A row built by getView and clicked starts the rules activity, and getNextStartedActivity
		// takes that intent off the queue.
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("50000005", next.getStringExtra("userid"));
		// The captured intent is fed back in, so the rules screen gets the same extras that the
		// app passed to it.
		MemberRuleActivity r = Robolectric.buildActivity(MemberRuleActivity.class, next).setup().get();
		assertEquals("member", ((TextView) r.findViewById(R.id.title_text)).getText().toString());
		r.findViewById(R.id.rule_channel).performClick();
		assertEquals(AddChannelActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// The channel screen's intent was taken off the queue just before this, so the next
		// started intent is the period screen's, and it must carry the same userid.
		r.findViewById(R.id.rule_period).performClick();
		assertEquals("50000005", shadowOf(r).getNextStartedActivity().getStringExtra("userid"));
	}

	/** A channel's switch locks it for the member and unlocks it again. */
	@Test
	public void lockChannel() throws Exception {
		logIn("admin");
		// AddChannelActivity reads its type tree from MobileApplication.sApp.root, so the test
		// fills it with the server's first type before it builds the activity.
		MobileApplication.sApp.root = new Gson().fromJson(getAsUser("homed/programtype/get_list"), TypeListObject.class).getType_list().get(0);
		AddChannelActivity a = Robolectric.buildActivity(AddChannelActivity.class, new Intent().putExtra("userid", "50000005")).setup().get();
		step();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The last page in the pager holds the list whose first row is tapped.
				return ((ListView) pager.getChildAt(pager.getChildCount() - 1)).getAdapter() != null;
			}
		});
		ListView list = (ListView) pager.getChildAt(pager.getChildCount() - 1);
		View row = list.getAdapter().getView(0, null, list);
		// The first tap locks the channel, which shows as "is_lock":1 in the member's channel
		// list.
		SetFragmentTest.tap(row.findViewById(R.id.slide_switch));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return getAsUser("media/channel/get_list?userid=50000005").contains("\"is_lock\":1");
			}
		});
		// The same row view is tapped again, so the switch flips back, and the wait ends only when
		// no channel in the list reports a lock.
		SetFragmentTest.tap(row.findViewById(R.id.slide_switch));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !getAsUser("media/channel/get_list?userid=50000005").contains("\"is_lock\":1");
			}
		});
	}

	/** A channel locked before another one was locked still shows locked, and its switch unlocks it. */
	@Test
	public void firstLockSurvivesASecond() throws Exception {
		logIn("admin");
		MobileApplication.sApp.root = new Gson().fromJson(getAsUser("homed/programtype/get_list"), TypeListObject.class).getType_list().get(0);
		AddChannelActivity a = Robolectric.buildActivity(AddChannelActivity.class, new Intent().putExtra("userid", "50000005")).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both pages must have laid-out children because the test taps real rows
				// (getChildAt) rather than views built by getView, so a rebind shows on the views
				// that are on screen.
				return pager.getChildCount() == 2 && ((ListView) pager.getChildAt(0)).getChildCount() > 0 && ((ListView) pager.getChildAt(1)).getChildCount() > 0;
			}
		});
		final ListView first = (ListView) pager.getChildAt(0);
		final String id = ((ChannelListObject.ChannelListItem) first.getAdapter().getItem(0)).getChnl_id();
		// One-element arrays let the anonymous classes below read and change these values.
		final boolean[] rebound = new boolean[1];
		final String[] lock = { "1" };
		// onChanged fires when the first page's adapter is notified, which the test takes as the
		// sign that a lock reply has rebound that page.
		first.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				rebound[0] = true;
			}
		});
		// A lock reply has rebound the first page, and the server holds the first channel's lock state.
		Callable<Boolean> handled = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// isLayoutRequested being false means the rebound rows have been laid out again,
				// so getChildAt(0) reflects the new data.
				return rebound[0] && !first.isLayoutRequested() && getAsUser("media/channel/get_info?chnlid=" + id).contains("\"is_lock\":" + lock[0]);
			}
		};
		SetFragmentTest.tap(first.getChildAt(0).findViewById(R.id.slide_switch));
		waitFor(handled);
		// Resetting the flag makes the next wait need a fresh rebind; lock[0] is still "1", so the
		// first channel must stay locked on the server while a second one is locked.
		rebound[0] = false;
		SetFragmentTest.tap(((ListView) pager.getChildAt(1)).getChildAt(0).findViewById(R.id.slide_switch));
		waitFor(handled);
		// isOpen is read by reflection from the switch on the first page's row after the rebind
		// caused by locking the other channel.
		assertTrue((Boolean) ReflectionHelpers.getField(first.getChildAt(0).findViewById(R.id.slide_switch), "isOpen"));
		rebound[0] = false;
		// The last tap must unlock the first channel, so the wait now looks for "is_lock":0.
		lock[0] = "0";
		SetFragmentTest.tap(first.getChildAt(0).findViewById(R.id.slide_switch));
		waitFor(handled);
	}

	/** A period is added (a day must be chosen), listed, switched off and deleted. */
	@Test
	public void viewingPeriods() throws Exception {
		logIn("admin");
		// The rule intent is reused with its class swapped, so the list receives the userid and
		// username extras.
		final PeriodListActivity list = Robolectric.buildActivity(PeriodListActivity.class, rule("50000005").setClass(RuntimeEnvironment.getApplication(), PeriodListActivity.class)).setup().get();
		step();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return getAsUser("account/user/get_global_right?userid=50000005").contains("1440");
			}
		});
		Thread.sleep(200);
		step();
		list.findViewById(R.id.period_add).performClick();
		// The add screen is built from the intent that the add button started, with whatever
		// extras the list passed to it.
		final AddPeriodActivity add = Robolectric.buildActivity(AddPeriodActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.edit_repeat).performClick();
		// The repeat picker opens in a popup window, so its list is found through the app's latest
		// popup and not through the activity.
		ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		days.getAdapter().getView(0, null, days).performClick();
		add.findViewById(R.id.toolbar_right).performClick();
		// Tapping only row 0 does not count as a chosen day, and the save is refused with this
		// toast.
		assertEquals("请选择重复", ShadowToast.getTextOfLatestToast());
		days.getAdapter().getView(3, null, days).performClick();
		((WheelView) add.findViewById(R.id.wheelview1)).setSelection(8);
		((WheelView) add.findViewById(R.id.wheelview3)).setSelection(9);
		// Wheel selections 8 and 9 must reach the server as starttime 480 and endtime 540, which
		// are 8×60 and 9×60; the second wait below checks for them.
		add.findViewById(R.id.toolbar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return getAsUser("account/user/get_global_right?userid=50000005").contains("\"starttime\":480,\"endtime\":540");
			}
		});

		// A new list screen built from the same intent loads its rows from the server, not from
		// the first screen's state.
		final PeriodListActivity again = Robolectric.buildActivity(PeriodListActivity.class, list.getIntent()).setup().get();
		final ListView rows = (ListView) again.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		// populateItems makes the ListView create its child rows, so getChildAt(0) is not null.
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(0);
		assertEquals("周三", ((TextView) row.findViewById(R.id.describe)).getText().toString().trim());
		// The item is kept so that the wait below can tell a refetched item, which is a different
		// object, from the old one.
		final Object shown = rows.getAdapter().getItem(0);
		SetFragmentTest.tap(row.findViewById(R.id.slide_switch));
		// The list is fetched again once the server has the period off, and the row is bound to the new item.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !getAsUser("account/user/get_global_right?userid=50000005").contains("\"starttime\":480")
						&& rows.getAdapter().getItem(0) != shown && !rows.isLayoutRequested();
			}
		});
		// The delete button is taken from the rebound row, and the wait ends when the adapter is
		// empty.
		rows.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 0;
			}
		});
	}

	/** After one of three periods is deleted, the other two rows show. */
	@Test
	public void rowsShowAfterADelete() throws Exception {
		logIn("admin");
		// request blocks until the reply arrives, so the member already has three periods on day 3
		// (480–540, 600–660 and 720–780) when the list opens.
		AsyncHttpClient.request("POST", server.getBaseUrl() + "account/user/set_global_right?accesstoken=" + Config.access_token,
				new StringEntity("{\"userid\":50000005,\"worktime\":[{\"days\":3,\"totaltime\":1440,\"workperiod\":"
						+ "[{\"starttime\":480,\"endtime\":540},{\"starttime\":600,\"endtime\":660},{\"starttime\":720,\"endtime\":780}]}]}", "UTF-8"),
				"text/html");
		PeriodListActivity a = Robolectric.buildActivity(PeriodListActivity.class, rule("50000005").setClass(RuntimeEnvironment.getApplication(), PeriodListActivity.class)).setup().get();
		final ListView rows = (ListView) a.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The child count must match as well, so that getChildAt(0) below is a laid-out
				// row.
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 3 && rows.getChildCount() == 3;
			}
		});
		rows.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2;
			}
		});
		// Each remaining row's swipe view must be visible after the list is rebound with one item
		// fewer.
		for (int i = 0; i < 2; i++) {
			assertTrue(rows.getChildAt(i).findViewById(R.id.swipe).isShown());
		}
	}

	/** A period that the server refuses leaves the form open, with a message. */
	@Test
	public void refusedPeriodKeepsTheForm() throws Exception {
		logIn("admin");
		// The form receives a member id used nowhere else in these tests and an empty
		// GlobalRightObject, and the test expects the server to refuse the save.
		AddPeriodActivity add = Robolectric.buildActivity(AddPeriodActivity.class,
				new Intent().putExtra("userid", "50000099").putExtra("globalObject", new GlobalRightObject())).setup().get();
		add.findViewById(R.id.toolbar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure toast the activity must still be open.
		assertTrue(!add.isFinishing());
	}

	/** With no worktime on the server, the periods switched off on the phone show. */
	@Test
	public void offPeriodsShowWithoutWorktime() throws Exception {
		logIn("admin");
		// With an empty worktime list on the server, only the local table below can supply a row.
		AsyncHttpClient.request("POST", server.getBaseUrl() + "account/user/set_global_right?accesstoken=" + Config.access_token,
				new StringEntity("{\"userid\":50000005,\"worktime\":[]}", "UTF-8"), "text/html");
		// A row is written straight into the local period table for the same member: start 480,
		// end 540, weekday "3".
		ContentValues off = new ContentValues();
		off.put("user_id", "50000005");
		off.put("start_time", 480);
		off.put("end_time", 540);
		off.put("weekday", "3");
		new PeriodDB(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("period", null, off);
		PeriodListActivity a = Robolectric.buildActivity(PeriodListActivity.class, rule("50000005").setClass(RuntimeEnvironment.getApplication(), PeriodListActivity.class)).setup().get();
		final ListView rows = (ListView) a.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
	}
}
