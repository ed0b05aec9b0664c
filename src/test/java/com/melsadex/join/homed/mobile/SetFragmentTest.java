/*
 * Exercises SetFragment, hosted alone in a BaseActivity, against the test server. Each test opens
 * a fresh fragment, reaches settings by fixed row positions in R.id.set_list, and acts on them
 * with taps, clicks or the wheel dialog. It then checks the "set" preferences, Config, a row's
 * info text, a MessageDialog or the next started activity. Adding or moving a row shifts every
 * later position.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.update.UpdateHelper;
import com.melsadex.join.homed.mobile.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class SetFragmentTest extends StubServerTest {

	/** Shows a fragment full screen, as the app's container screens do. */
	public static BaseActivity host(Fragment f) {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// commitNow attaches the fragment and builds its view before host returns, so callers can
		// look up R.id.set_list at once; a plain commit would wait for the main looper.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return a;
	}

	/** A tap as the finger gives it: down and up at one place. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Both events share the down time t, and the up comes 50 ms later at the same point (5, 5)
		// in the view's own coordinates, so the view sees one short press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static View row(BaseActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.set_list);
		// A null convertView makes the adapter build a new row on each call, so a row read after a
		// change shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Picks an item of the wheel dialog that the row opens and confirms it. */
	static void pick(BaseActivity a, int position, int item) {
		row(a, position).findViewById(R.id.click_region).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_view)).setSelection(item);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	static BaseActivity open() {
		return host(SetFragment.createFragment(org.robolectric.RuntimeEnvironment.getApplication()));
	}

	/** The switches are kept in the set preferences. */
	@Test
	public void setSwitches() {
		BaseActivity a = open();
		SharedPreferences set = a.getSharedPreferences("set", Context.MODE_PRIVATE);
		boolean push = set.getBoolean("pushmessage", false);
		tap(row(a, 0).findViewById(R.id.set_button));
		tap(row(a, 3).findViewById(R.id.set_button));
		assertTrue(set.getBoolean("jumpstart", false));
		assertEquals(!push, set.getBoolean("pushmessage", false));
	}

	/** Wheel values; "每次提醒" resets isRemind and the server version reloads Config. */
	@Test
	public void chooseOptions() {
		BaseActivity a = open();
		SharedPreferences set = a.getSharedPreferences("set", Context.MODE_PRIVATE);
		// isRemind is set to true first, so its false value afterwards can only come from picking
		// item 1 on row 1.
		set.edit().putBoolean("isRemind", true).commit();
		pick(a, 1, 1);
		assertEquals(1, set.getInt("nonwifiremind", -1));
		assertEquals(false, set.getBoolean("isRemind", true));
		pick(a, 10, 1);
		assertEquals(33, Config.Server_Version);
		assertEquals("调试集群", ((TextView) row(a, 10).findViewById(R.id.setitem_info)).getText().toString());
		set.edit().putInt("serverVersion", 35).commit();
	}

	/** The cache is cleared after the confirmation. */
	@Test
	public void clearCache() {
		BaseActivity a = open();
		row(a, 7).findViewById(R.id.click_region).performClick();
		assertEquals("缓存可以方便您离线浏览，确定要清空吗？", dialogText(a, "clearcache"));
		// Index 2 is the rightmost button; here it confirms, as the cache then reads 0KB.
		clickDialogButton(a, "clearcache", 2);
		assertEquals("0KB", ((TextView) row(a, 7).findViewById(R.id.setitem_info)).getText().toString());
	}

	/** The version row, the check on resume and the update screen. */
	@Test
	public void checkForUpdate() throws Exception {
		BaseActivity a = open();
		assertEquals("当前版本:v1.0", ((TextView) row(a, 9).findViewById(R.id.setitem_info)).getText().toString());
		// The row is clicked only once UpdateHelper reports a result, which waitFor drives by
		// stepping the main looper for up to ten seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UpdateHelper.getResult();
			}
		});
		row(a, 9).findViewById(R.id.click_region).performClick();
		assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The link rows open their pages, parental control among them. */
	@Test
	public void openPages() {
		BaseActivity a = open();
		// rows and types are read in pairs: row 16 must start ChangeInfoActivity with type 6, row
		// 17 with 7, and so on, up to row 13 with 10. getNextStartedActivity removes the intent it
		// returns, so each pass sees only its own click.
		int[] rows = { 16, 17, 18, 19, 13 }, types = { 6, 7, 8, 9, 10 };
		for (int i = 0; i < rows.length; i++) {
			row(a, rows[i]).findViewById(R.id.click_region).performClick();
			android.content.Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra("type", -1));
		}
		row(a, 14).findViewById(R.id.click_region).performClick();
		assertEquals(MemberListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
