/*
 * Logs in, saves two favourites on the server by direct requests, and hands the fetched list to
 * SortListViewActivity as its "response" extra. The test then drives the drag list with raw
 * touches and clicks, and checks the dialog, the row's scroll, the adapter count and the server's
 * list.
 */
package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.FavoriteListObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SortListViewActivityTest extends StubServerTest {

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x is 10 px in from the list's right edge, and y picks the row.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() - 10, y, 0));
	}

	/** A row's icon slides out its delete, which removes the favourite; reordering is refused; 完成 leaves. */
	@Test
	public void deleteInEditMode() throws Exception {
		logIn("admin");
		get("favorite/set?accesstoken=" + Config.access_token + "&id=1001");
		get("favorite/set?accesstoken=" + Config.access_token + "&id=1002");
		// %7C is a URL-encoded "|", so the types requested are 1, 2 and 4.
		Intent i = new Intent().putExtra("response", new Gson().fromJson(
				get("favorite/get_list?accesstoken=" + Config.access_token + "&type=1%7C2%7C4"), FavoriteListObject.class));
		final SortListViewActivity a = Robolectric.buildActivity(SortListViewActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.draglistview);
		// populateItems lays out the list's children, so getChildAt can return rows.
		shadowOf(list).populateItems();

		View row = list.getChildAt(1);
		touch(list, MotionEvent.ACTION_DOWN, row.getTop() + 5);
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(0).getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(0).getTop() + 5);
		assertEquals("暂不支持排序", dialogText(a, "tipDialog"));

		row.findViewById(R.id.icon).performClick();
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.listview_sure_delete).performClick();
		// Two favourites, less the deleted one, leave one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, row.getScrollX());
		// The delete reaches the server only after this point, so the test polls the server's list
		// until the removed title is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !get("favorite/get_list?accesstoken=" + Config.access_token).contains("星际旅程");
			}
		});
		a.findViewById(R.id.title_right).performClick();
		assertTrue(a.isFinishing());
		assertFalse(SortListViewActivity.isDeleting);
	}
}
